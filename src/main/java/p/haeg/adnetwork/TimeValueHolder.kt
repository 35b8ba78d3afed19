/*
 * Holds a mutable Long value that starts at -1.
 */
package p.haeg.adnetwork

internal class TimeValueHolder {
    var value: Long = -1L
    fun reset() {
    }
}
