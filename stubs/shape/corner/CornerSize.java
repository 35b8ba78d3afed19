/*
 * Stand-in for Material Components' CornerSize (repackaged here as shape.corner): a corner size resolved
 * against the shape's bounds.
 */
package shape.corner;

import android.graphics.RectF;

public interface CornerSize {

    float size(RectF bounds);
}
