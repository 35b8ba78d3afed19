/*
 * Wraps a HashSet so items can be added, bulk-added, cleared and snapshotted under one lock.
 * Because lock is static, every AdPayload2 instance shares it, so writes to different instances
 * also wait on each other.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class AdPayload2<T> {
    public static final Object lock = new Object();
    public final HashSet<T> items = new HashSet<>();

    public void add(@NonNull T item) {
        synchronized (lock) {
            this.items.add(item);
        }
    }

    public void addAll(@NonNull Set<T> itemsSet) {
        synchronized (lock) {
            this.items.addAll(itemsSet);
        }
    }

    public boolean contains(@NonNull T item) {
        return this.items.contains(item);
    }

    public void clear() {
        synchronized (lock) {
            this.items.clear();
        }
    }

    public Set<T> copy() {
        try {
            synchronized (lock) {
                // clone gives a shallow copy, so a caller can iterate the snapshot while other
                // threads keep changing items.
                return (Set<T>) this.items.clone();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            return new HashSet<>();
        }
    }
}
