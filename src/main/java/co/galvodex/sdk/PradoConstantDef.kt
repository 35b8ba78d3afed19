/*
 * Holds the SDK version and partner name, plus mutable extension info.
 */
package co.galvodex.sdk

object PradoConstantDef {
    var EXTENSION_VERSION: String = "none"
    var EXTENSION_TYPE: String = "none"
    const val SDK_VERSION = "10.1.1"
    const val OM_PARTNER_NAME = "pradoco"
}
