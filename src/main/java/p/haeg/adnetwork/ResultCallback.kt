/*
 * Single-method callback receiving a nullable ConfigStatus, usable as a lambda.
 */
package p.haeg.adnetwork

fun interface ResultCallback {
    fun onResult(result: ConfigStatus?)
}
