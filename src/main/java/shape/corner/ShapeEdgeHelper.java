package shape.corner;

/**
 * Draws a plain straight edge on a ShapePath.
 */
public class ShapeEdgeHelper {
    /**
     * Draw a straight edge
     */
    public void drawStraightEdge(
            float length,
            float center,
            float interpolation,
            ShapePath shapePath) {
        // Only length is used; the line ends at (length, 0) whatever center or interpolation are.
        shapePath.lineTo(length, 0);
    }

    /**
     * Always returns false.
     */
    boolean isCorner() {
        return false;
    }
}
