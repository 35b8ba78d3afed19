package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A thread-safe set of values (the URLs seen or checked for one ad), shared between the WebView's
 * JavaScript callbacks and the checks.
 */
public class Payload<T> {

    private final Set<T> items = Collections.synchronizedSet(new LinkedHashSet<>());

    /** A copy, so callers may change it freely. */
    @NonNull
    public Set<T> values() {
        synchronized (items) {
            return new LinkedHashSet<>(items);
        }
    }

    public boolean contains(T value) {
        return items.contains(value);
    }

    public boolean add(T value) {
        return items.add(value);
    }

    public void addAll(@NonNull Collection<? extends T> values) {
        items.addAll(values);
    }

    public void clear() {
        items.clear();
    }
}
