/*
 * Keeps boolean flags keyed by string in memory and stores the whole map in SharedPrefs under one
 * key. Writes are batched: a burst of changes schedules a single background save a minute later.
 */
package p.haeg.adnetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Caches boolean flags per key and persists them, saving at most once a minute.
 */
public class ClassFlagCache {

    private static final String CACHE_KEY = "cls_e";

    public Map<String, Boolean> classFlags = new HashMap<>();

    public AtomicBoolean saveScheduled = new AtomicBoolean(false);

    /**
     * With clearOnInit the stored copy is deleted and the map starts empty; otherwise a stored map
     * replaces the empty one.
     */
    public ClassFlagCache(boolean clearOnInit) {
        if (clearOnInit) {
            clearCache();
        } else {
            loadCache();
        }
    }

    public final void loadCache() {
        if (SharedPrefs.getInstance().contains(CACHE_KEY)) {
            classFlags = SharedPrefs.getInstance().getMap(CACHE_KEY, String.class, Boolean.class);
        }
    }

    /**
     * Keeps the first value seen for a key; a later call with a different flag is ignored, unlike
     * saveClass, which overwrites.
     */
    public void recordClass(String classKey, boolean enabled) {
        if (!classFlags.containsKey(classKey)) {
            saveClass(classKey, enabled);
        }
    }

    public boolean hasClass(String classKey) {
        return classFlags.containsKey(classKey);
    }

    public final void saveClass(String classKey, boolean enabled) {
        classFlags.put(classKey, enabled);
        // While a save is pending, the new entry only joins the map, and persistCache still stores
        // it because it writes the whole map when it runs. For example, three new keys within the
        // minute lead to one write.
        if (saveScheduled.get()) {
            return;
        }

        saveScheduled.set(true);
        TaskExecutor.getInstance().schedule(new SafeTask(this::persistCache), this::onSaveComplete, 1, TimeUnit.MINUTES, false, ThreadType.BACKGROUND);
    }

    private void onSaveComplete(Object o) {
        saveScheduled.set(false);
    }

    private void persistCache() {
        SharedPrefs.getInstance().putMap(CACHE_KEY, classFlags, String.class, Boolean.class);
    }

    /**
     * Requires the key to be present (see hasClass): a missing key gives null, and unboxing it
     * throws NullPointerException.
     */
    public boolean isClassEnabled(String classKey) {
        return classFlags.get(classKey);
    }

    public final void clearCache() {
        SharedPrefs.getInstance().remove(CACHE_KEY);
    }
}
