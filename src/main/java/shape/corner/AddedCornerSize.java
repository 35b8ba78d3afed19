/*
 * Wraps another CornerSize and shifts its computed size by a constant offset, clamping the result
 * at zero. The constructor collapses nested wrappers, so the stored inner size is never itself an
 * AddedCornerSize, and equality and hashing compare this flattened form.
 */
package shape.corner;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * A corner size that adds a fixed offset to another corner size, never going below zero.
 */
public final class AddedCornerSize implements CornerSize {
    private final CornerSize inner;
    private final float offset;

    public AddedCornerSize(float offset, CornerSize inner) {
        // Flatten nested wrappers, summing their offsets.
        while (inner instanceof AddedCornerSize) {
            // Example: new AddedCornerSize(2, new AddedCornerSize(3, c)) ends with offset 5 and
            // inner c, so size() makes one call on c.
            offset += ((AddedCornerSize) inner).offset;
            inner = ((AddedCornerSize) inner).inner;
        }
        this.inner = inner;
        this.offset = offset;
    }

    @Override
    public float size(RectF bounds) {
        // Example: an inner size of 4 with offset -6 gives max(0, -2) = 0, while offset 3 gives 7.
        return Math.max(0, inner.size(bounds) + offset);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AddedCornerSize)) {
            return false;
        }
        AddedCornerSize that = (AddedCornerSize) object;
        return inner.equals(that.inner) && offset == that.offset;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {inner, offset});
    }
}
