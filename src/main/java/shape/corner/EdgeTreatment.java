package shape.corner;

import android.graphics.RectF;

public abstract class EdgeTreatment {
    public void drawEdge(
            ShapePath shapePath,
            float shadowAngle,
            float edgeOffset,
            RectF edgeBounds,
            CornerSize cornerSize) {
        // The corner size is resolved against edgeBounds once, then passed on, so subclasses only
        // handle the resolved float.
        drawEdgeSegment(shapePath, shadowAngle, edgeOffset, cornerSize.size(edgeBounds));
    }

    /** A reduced version of the draw method that just draws an edge without bounding rectf. */
    public abstract void drawEdgeSegment(
            ShapePath shapePath,
            float shadowAngle,
            float edgeOffset,
            float edgeCornerSize);
}
