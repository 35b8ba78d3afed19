/*
 * Error with a numeric code and message, constructible only inside this module.
 */
package co.galvodex.sdk

class PradoError internal constructor(val code: Int, val message: String) {

    override fun toString(): String {
        return "code::$code message::$message"
    }
}
