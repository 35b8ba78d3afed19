/*
 * Tracks a concurrent set of keys with oldest-first eviction. The map holds membership with
 * empty-string values, and the queue keeps first-insertion order.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BoundedCache<K> {
    public final int maxSize;
    public final ConcurrentHashMap<K, String> map;
    public final ConcurrentLinkedQueue<K> order;

    public BoundedCache(int maxSize) {
        this.maxSize = maxSize;
        this.map = new ConcurrentHashMap<>();
        this.order = new ConcurrentLinkedQueue<>();
    }

    public boolean contains(@Nullable K key) {
        return key != null && map.containsKey(key);
    }

    public void addAll(@Nullable K[] keyArr) {
        // A null or empty array is a no-op.
        if (keyArr == null || keyArr.length < 1) {
            return;
        }
        for (K k : keyArr) {
            add(k);
        }
    }

    public void add(@Nullable K key) {
        if (key == null) {
            return;
        }
        try {
            // put returns null only for a new key, so re-adding a key neither queues it again nor
            // refreshes its age.
            var old = map.put(key, "");
            if (old == null) {
                order.add(key);
            }
            evictOldest();
        } catch (Exception ignored) {

        }
    }

    public void remove(@Nullable K key) {
        if (key == null) {
            return;
        }
        try {
            map.remove(key);
            // Removing from the queue is a linear scan over all queued keys.
            order.remove(key);
        } catch (Exception ignored) {

        }
    }

    public final void evictOldest() {
        // Evicts at most one key per call. With maxSize 2, adding a, b and c makes the size 3, so
        // a is polled and removed from the map.
        if (map.size() > maxSize) {
            K oldest = order.poll();
            if (oldest != null) {
                map.remove(oldest);
            }
        }
    }

    public void clear() {
        map.clear();
        order.clear();
    }
}
