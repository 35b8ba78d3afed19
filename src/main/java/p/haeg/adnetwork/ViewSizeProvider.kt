/*
 * Exposes a view's width, height and one padding value as integers.
 */
package p.haeg.adnetwork

interface ViewSizeProvider {
    fun getWidth(): Int
    fun getHeight(): Int
    fun getPadding(): Int
}
