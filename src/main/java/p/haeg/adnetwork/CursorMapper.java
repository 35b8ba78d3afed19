/*
 * Base for turning a Cursor's current row into one object, or null.
 */
package p.haeg.adnetwork;

import android.database.Cursor;

import androidx.annotation.Nullable;

public abstract class CursorMapper<E> {
    @Nullable
    public abstract E parse(Cursor cursor);
}
