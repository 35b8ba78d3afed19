/*
 * Corner size that ignores the bounds and reports the value given at construction; equality and
 * hashing depend on that value alone.
 */
package shape.corner;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * Specifies a fixed size for a corner of a shape.
 */
public final class FixedCornerSize implements CornerSize {
    private final float size;

    public FixedCornerSize(float size) {
        this.size = size;
    }

    @Override
    public float size(RectF bounds) {
        // The bounds argument is never read, so the result does not scale with the shape's size.
        return size;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FixedCornerSize)) {
            return false;
        }
        FixedCornerSize that = (FixedCornerSize) object;
        return size == that.size;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {size});
    }
}
