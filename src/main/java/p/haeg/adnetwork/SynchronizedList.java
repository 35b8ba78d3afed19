/*
 * Wraps an ArrayList so that add, size, get and clear each run under a lock. The lock is static,
 * so all instances of every element type share it and block one another.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SynchronizedList<T> {
    public static final Object lock = new Object();
    public final List<T> list = new ArrayList<>();

    public void add(@NonNull T u) {
        synchronized (lock) {
            list.add(u);
        }
    }

    public int size() {
        synchronized (lock) {
            return list.size();
        }
    }

    public @Nullable T get(int idx) {
        synchronized (lock) {
            // An index at or past the end returns null instead of throwing; a negative index still
            // reaches list.get, which throws.
            if (list.size() > idx) {
                return list.get(idx);
            } else {
                return null;
            }
        }
    }

    public void clear() {
        synchronized (lock) {
            list.clear();
        }
    }
}
