/*
 * Process-wide key-value and file store. One SharedPreferences file, its shared editor, a files
 * directory and a database helper live in static fields, set when getInstance(Context) first
 * builds the instance through LocalStorageBuilder. getInstance() and getDatabaseHelper return
 * those fields as they are, so getInstance(Context) must be called first. Typed puts write through
 * the single editor and apply asynchronously, except putStringSync, which commits; maps, objects
 * and cached lists are stored as JSON strings through Gson. saveFileFlag and readLocalFile keep
 * data in files under filesPath, and use a boolean key to decide when a failed read is reported.
 */
package p.haeg.adnetwork;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SharedPrefs {

    /**
     * These fields are static and every constructor call overwrites them, so all instances share
     * the prefs and editor of the most recent context.
     */
    public static SharedPrefs instance = null;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static String filesPath;
    public static AdDatabaseHelper storageInfo;

    @SuppressLint("CommitPrefEdits")
    public SharedPrefs(@NonNull Context ctx) {
        String LOCALSTORAGENAMEKEY = "com_geoedge_storage";
        prefs = ctx.getSharedPreferences(LOCALSTORAGENAMEKEY, Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Files go to a fixed subdirectory of the app's internal files directory.
        filesPath = ctx.getFilesDir() + "/GEFiles";
    }

    public static SharedPrefs getInstance(@NonNull Context ctx) {
        if (instance == null) {
            // Only the first call builds the instance and the database helper; contexts passed to
            // later calls are ignored.
            instance = new LocalStorageBuilder(ctx).build();
            storageInfo = AdDatabaseHelper.getInstance(ctx);
        }

        return instance;
    }

    @NonNull
    public static AdDatabaseHelper getDatabaseHelper() {
        return storageInfo;
    }

    @NonNull
    public static SharedPrefs getInstance() {
        return instance;
    }

    public void putBoolean(@NonNull String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void putInt(@NonNull String key, int value) {
        editor.putInt(key, value).apply();
    }

    public void putLong(@NonNull String key, long value) {
        editor.putLong(key, value).apply();
    }

    public void putStringAsync(@NonNull String key, String value) {
        editor.putString(key, value).apply();
    }

    public void putStringSync(@NonNull String key, String value) {
        // commit writes synchronously and blocks until the write is done; the other puts use apply
        // and return before the write reaches disk.
        editor.putString(key, value).commit();
    }

    /**
     * Stores the value as a float; null is stored as 0.
     */
    public void putDouble(@NonNull String key, @Nullable Double value) {
        // The cast loses precision: 1.23456789 is stored as 1.2345679f and is read back through
        // getFloat.
        float val = (float) (value == null ? 0.0 : value);
        editor.putFloat(key, val).apply();
    }

    @Nullable
    public String getString(@NonNull String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(@NonNull String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public float getFloat(@NonNull String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public long getLong(@NonNull String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(@NonNull String key) {
        editor.remove(key).apply();
    }

    public void removeAll(String... keys) {
        // With no keys nothing is applied; otherwise all removals go out in a single apply.
        if (keys.length < 1) {
            return;
        }
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public <K, V> void putMap(String key, Map<K, V> objectMap, Class<K> classKey, Class<V> classValue) {
        Type typeOfMap = TypeToken.getParameterized(Map.class, classKey, classValue).getType();
        // A map that is not a HashMap is copied into one before it is serialized with the Map<K,
        // V> type.
        if (!(objectMap instanceof HashMap)) objectMap = new HashMap<>(objectMap);
        putObject(key, objectMap, typeOfMap);
    }

    public <K, V> Map<K, V> getMap(String key, Class<K> classKey, Class<V> classValue) {
        // A missing key gives an empty map, and malformed JSON is logged and also gives an empty
        // map.
        Map<K, V> objectMap = new HashMap<>();
        try {
            Gson gson = new GsonBuilder().create();
            String json = prefs.getString(key, null);
            if (json != null) {
                objectMap = gson.fromJson(json, (GsonTypeHelper.getParameterizedMapType(HashMap.class, classKey, classValue)));
            }
        } catch (JsonSyntaxException ex) {
            ErrorLogger.log(ex);
            objectMap = new HashMap<>();
        }
        return objectMap;
    }

    public <T> void putObject(@NonNull String key, T object, @NonNull Type type) {
        try {
            if (object == null) {
                // Putting a null string removes the key in SharedPreferences, so later reads see
                // the default.
                editor.putString(key, null).apply();
            } else {
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(object, type);
                putStringAsync(key, json);
            }
        } catch (JsonIOException ex) {
            ErrorLogger.log(ex);
        }
    }

    /** Stores the value under the key, and again with the time under key + "_last" and key + "_last_time". */
    public void putTimedString(@NonNull String key, String value) {
        putStringAsync(key, value);
        putStringAsync(key + "_last", value);
        putLong(key + "_last_time", System.currentTimeMillis());
    }

    public <I> void putCachedList(@NonNull String key, @NonNull CachedFieldList<I> cachedList, @NonNull Class<I> elementType) {
        try {
            // The element class gives the stored JSON its element type; a runtime failure is
            // logged and nothing is written.
            Type type = TypeToken.getParameterized(CachedFieldList.class, elementType).getType();
            putObject(key, cachedList, type);
        } catch (RuntimeException ex) {
            ErrorLogger.log(ex);
        }
    }

    @NonNull
    public <T> CachedFieldList<T> getCachedList(String key, Class<T> tClass) {
        // Starts empty, so a missing key returns an empty list, and so does any runtime failure,
        // which is logged and reported.
        CachedFieldList<T> cachedList = new CachedFieldList<>();
        try {
            try {
                Gson gson = new GsonBuilder().create();
                String json = prefs.getString(key, null);
                if (json != null) {
                    cachedList = gson.fromJson(json, (GsonTypeHelper.getParameterizedType(CachedFieldList.class, tClass)));
                }
            } catch (JsonSyntaxException | JsonIOException ex) {
                Gson gson = new GsonBuilder().create();
                String json = prefs.getString(key, null);
                if (json != null) {
                    cachedList = gson.fromJson(json, (GsonTypeHelper.getParameterizedType(CachedFieldList.class, tClass)));
                }
            }
        } catch (RuntimeException ex) {
            ErrorLogger.log(ex);
            ErrorReporter.report(ErrorCode.DEBUG, ClassAvailability.stackTraceToString(ex));
        }

        return cachedList;
    }

    public void saveFileFlag(String fileName, String data, String fileError, String updateTime) {
        // The flag and timestamp are written only when the file write succeeds; fileError and
        // updateTime name the keys they go under.
        if (FileStorage.write(filesPath, data, fileName)) {
            putBoolean(fileError, true);
            putLong(updateTime, System.currentTimeMillis());
        }
    }

    @NonNull
    public String readLocalFile(@NonNull String fileName, @NonNull String fileError) {
        try {
            return FileStorage.read(filesPath, fileName);
        } catch (Exception ex) {
            // The flag that saveFileFlag sets marks a file that was written at least once, so only
            // then is a failed read reported as corruption. Every failure is logged and returns an
            // empty string.
            if (getBoolean(fileError, false)) {
                ErrorReporter.report(ErrorCode.FILE_CORRUPTED, "Couldn't read local file: '" + filesPath + "/" + fileName + "'\n" + ex.getMessage());
            }
            ErrorLogger.log(ex);
            return "";
        }
    }

    public static class LocalStorageBuilder {
        public final WeakReference<Context> ctx;

        public LocalStorageBuilder(@NonNull Context context) {
            // Rejects null even though the parameter is annotated NonNull, and keeps only the
            // application context, weakly.
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.ctx = new WeakReference<>(context.getApplicationContext());
        }

        public SharedPrefs build() {
            return new SharedPrefs(ctx.get());
        }
    }
}
