package p.haeg.adnetwork;

import java.util.ArrayList;

/**
 * A list that SharedPrefs keeps as JSON (gson) under a key, such as a cached field path.
 */
public class CachedFieldList<T> extends ArrayList<T> {
}
