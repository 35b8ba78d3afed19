/*
 * Edge treatment that starts the path at a point scaled by corner size and interpolation, then
 * draws one line placed by the angle.
 */
package shape.corner;

public class TriangleEdgeTreatment extends EdgeTreatment {
    float depth = -1f;

    public TriangleEdgeTreatment() {
    }

    @Override
    public void drawEdgeSegment(ShapePath shapePath, float angle, float interpolation, float firstCornerSize) {
        shapePath.startAt(0, firstCornerSize * interpolation, 180, 180 - angle);
        // sin(90 - angle) equals cos(angle); e.g. angle 30, size 10, interpolation 1 gives (5,
        // about 8.66).
        double centerX = Math.sin(Math.toRadians(angle)) * firstCornerSize * interpolation;
        double centerY = Math.sin(Math.toRadians(90 - angle)) * firstCornerSize * interpolation;
        shapePath.lineTo((float) centerX, (float) centerY);
    }
}
