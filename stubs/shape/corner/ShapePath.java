/*
 * Stand-in for Material Components' ShapePath (repackaged here as shape.corner), with the members that the
 * edge treatments call: it draws the edge into an android.graphics.Path.
 */
package shape.corner;

import android.graphics.Path;

public class ShapePath {
    public final Path path = new Path();
    public float shadowStartAngle;
    public float shadowEndAngle;

    /**
     * Draws straight into an android.graphics.Path, unlike Material's ShapePath.
     */
    public void startAt(float x, float y, float shadowStartAngle, float shadowEndAngle) {
        path.reset();
        path.moveTo(x, y);
        this.shadowStartAngle = shadowStartAngle;
        this.shadowEndAngle = shadowEndAngle;
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
    }
}
