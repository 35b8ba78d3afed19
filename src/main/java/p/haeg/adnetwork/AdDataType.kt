/*
 * Ad markup kinds, each with a numeric id; UNKNOWN uses -1.
 */
package p.haeg.adnetwork

enum class AdDataType(val id: Int) {
    UNKNOWN(-1), JSON(1), VAST(2), MRAID(3);
}
