/*
 * Follows a chain of fields from a root object by reflection to reach a value of a wanted class,
 * optionally a String that contains a given filter. search takes the path cached for the
 * reflection id and picks one of two walkers. searchFields matches each step against the current
 * object's fields and records the matched Field on the cached entry, and searchPath, used once the
 * first entry reports being fully loaded, reads the recorded Fields directly. Both walkers descend
 * into collections, object arrays, map keys or values, child views, proxy handlers and weak or
 * atomic references by recursing with the rest of the path, and return the first hit tagged with a
 * container. A miss returns a not-found payload that holds the starting object.
 */
package p.haeg.adnetwork;

import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.utils.CachedField;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ObjectSearch {

    /**
     * Gives a not-found payload holding the given object when no path is cached, and also when
     * anything throws; in that case the exception is logged and reported under "saved_exception"
     * as an SDK exception. Otherwise the result is whatever the chosen walker returns.
     */
    @NonNull
    public static AdPayload3 search(
        @NonNull ReflectionId reflectionId,
        @NonNull Class<?> clazz,
        @NonNull Object object,
        @NonNull FieldCache fieldCache,
        String fullPath,
        boolean strict
    ) {
        try {
            // The same cached list is handed to the walkers, so Fields that searchFields records
            // on its entries stay on the cached path.
            CachedFieldList<CachedField> path = fieldCache.getPath(reflectionId);
            if (path == null || path.isEmpty()) {
                return new AdPayload3(false, reflectionId, object);
            }
            // The filter is lowercased once with Locale.US, and the walkers lowercase String
            // results the same way, so the comparison ignores case. Null or empty stays as given;
            // an empty filter matches any String, because contains("") is always true.
            String lowerCaseFullPath =
                TextUtils.isEmpty(fullPath) ?
                    fullPath :
                    fullPath.toLowerCase(Locale.US);

            // Only the first entry's loaded flag decides the route. searchPath is then called with
            // strict false, whatever the caller passed.
            if (isFullyLoaded2(path)) {
                AdPayload3 searchFields = searchPath(
                    reflectionId,
                    clazz,
                    object,
                    lowerCaseFullPath,
                    path,
                    false
                );
                return searchFields;
            }

            // Otherwise each step is resolved by matching fields, and the caller's strict flag is
            // passed to the field listing.
            AdPayload3 searchFields = searchFields(
                reflectionId,
                clazz,
                object,
                fieldCache,
                path,
                lowerCaseFullPath,
                strict
            );
            return searchFields;

        } catch (Exception e) {
            ErrorLogger.log(e);
            CrashReporter.INSTANCE.report(
                e,
                "saved_exception",
                ErrorCode.SDK_EXCEPTION,
                "exception",
                null
            );
        }
        return new AdPayload3(false, reflectionId, object);
    }

    /**
     * For each step, scans the fields that FieldAccessor lists for the current object with the
     * given strict flag, and uses the step's type to read the first matching field. The whole walk
     * sits inside a catch of Exception and OutOfMemoryError, so any failure, including a field
     * value of an unexpected type failing its cast, ends as not-found with the starting object.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static AdPayload3 searchFields(
        @NonNull ReflectionId reflectionId,
        @NonNull Class<?> clazz,
        @NonNull Object object,
        @NonNull FieldCache fieldCache,
        @NonNull CachedFieldList<CachedField> path,
        String fullPath,
        boolean strict
    ) {

        // findMe is the object the next step applies to. It starts at the root and is replaced at
        // each REGULAR step, and recursion gives each element its own walk.
        Object findMe = object;
        try {
            for (int i = 0; i < path.size(); i++) {
                // Steps run in path order, and each one scans the current object's fields from the
                // start.
                CachedField fieldToSearch = path.get(i);
                fieldLoop:
                for (Field f : FieldAccessor.getFields(findMe, strict, false)) {
                    if (!TextUtils.isEmpty(f.getName()) && fieldToSearch.isSameField(f)) {
                        // Records the matched Field on the shared entry; searchPath later reads it
                        // back through getField.
                        fieldToSearch.setField(f);
                        // A missing value clears the current object but keeps scanning the remaining fields
                        switch (fieldToSearch.getType()) {
                            case REGULAR:
                                // A MessageQueue reached at a REGULAR step ends the whole search
                                // as not-found, and the payload carries the queue instead of the
                                // starting object.
                                if (findMe instanceof MessageQueue) {
                                    return new AdPayload3(false, reflectionId, findMe);
                                }
                                // The field's value becomes the current object, and leaving the
                                // field scan moves the walk to the next step.
                                findMe = FieldAccessor.getFieldValue(findMe, f);
                                break fieldLoop;
                            case COLLECTION:
                                // Find in collections

                                Collection selectedCollection = ((Collection) FieldAccessor.getFieldValue(
                                    findMe,
                                    f
                                ));
                                // Each container case clears findMe on a null value and uses a
                                // plain break, which leaves only the switch.
                                if (selectedCollection == null) {
                                    findMe = null;
                                    break;
                                }
                                // The rest of the path, from i + 1 to the end, is copied into a
                                // new list and each element is searched with it. For example, with
                                // four entries and the collection at index 1, elements are
                                // searched with entries 2 and 3.
                                CachedFieldList<CachedField> newPathCollection = new CachedFieldList<>();
                                newPathCollection.addAll(path.subList(i + 1, path.size()));
                                for (Object collectionItem : selectedCollection) {
                                    AdPayload3 searchCollection = searchFields(
                                        reflectionId,
                                        clazz,
                                        collectionItem,
                                        fieldCache,
                                        newPathCollection,
                                        fullPath,
                                        strict
                                    );
                                    if (searchCollection.isFound()) {
                                        // The first element that yields a hit wins, and the hit is
                                        // tagged with the collection as its container.
                                        searchCollection.setContainer(selectedCollection);
                                        return searchCollection;
                                    }
                                }
                                // When no element hits, the field scan ends but findMe still holds
                                // the owner object, so the outer loop applies the next step to
                                // that owner.
                                break fieldLoop;
                            case CHILD_VIEW:
                                // Find in children
                                ViewGroup viewGroup = (ViewGroup) FieldAccessor.getFieldValue(findMe, f);
                                if (viewGroup == null) {
                                    findMe = null;
                                    break;
                                }
                                CachedFieldList<CachedField> newPath = new CachedFieldList<>();
                                newPath.addAll(path.subList(i + 1, path.size()));
                                // Children are searched in index order, and null slots are
                                // skipped.
                                for (int index = 0; index < viewGroup.getChildCount(); index++) {
                                    View view = viewGroup.getChildAt(index);
                                    if (view != null) {
                                        AdPayload3 searchChildViews = searchFields(
                                            reflectionId,
                                            clazz,
                                            view,
                                            fieldCache,
                                            newPath,
                                            fullPath,
                                            strict
                                        );
                                        if (searchChildViews.isFound()) {
                                            searchChildViews.setContainer(searchChildViews);
                                            return searchChildViews;
                                        }
                                    }
                                }
                                break fieldLoop;
                            case OBJECT_ARRAY:
                                // Only reference-type arrays pass this cast; a primitive array
                                // throws and ends the search through the outer catch.
                                Object[] objects = (Object[]) FieldAccessor.getFieldValue(findMe, f);
                                if (objects == null) {
                                    findMe = null;
                                    break;
                                }
                                CachedFieldList<CachedField> newPathArray = new CachedFieldList<>();
                                newPathArray.addAll(path.subList(i + 1, path.size()));
                                for (Object obj : objects) {
                                    AdPayload3 searchObjects = searchFields(
                                        reflectionId,
                                        clazz,
                                        obj,
                                        fieldCache,
                                        newPathArray,
                                        fullPath,
                                        strict
                                    );
                                    if (searchObjects.isFound()) {
                                        searchObjects.setContainer(searchObjects);
                                        return searchObjects;
                                    }
                                }
                                break fieldLoop;
                            case MAP_KEY:
                                // Each key is searched with the rest of the path, and a hit is
                                // tagged with the map as its container.
                                Map<Object, Object> map = (Map<Object, Object>) FieldAccessor.getFieldValue(
                                    findMe,
                                    f
                                );
                                if (map == null) {
                                    findMe = null;
                                    break;
                                }
                                CachedFieldList<CachedField> newPathMapKey = new CachedFieldList<>();
                                newPathMapKey.addAll(path.subList(i + 1, path.size()));
                                for (Map.Entry<Object, Object> entry : map.entrySet()) {
                                    AdPayload3 searchKey = searchFields(
                                        reflectionId,
                                        clazz,
                                        entry.getKey(),
                                        fieldCache,
                                        newPathMapKey,
                                        fullPath,
                                        strict
                                    );
                                    if (searchKey.isFound()) {
                                        searchKey.setContainer(map);
                                        return searchKey;
                                    }
                                }
                                break fieldLoop;
                            case MAP_VALUE:
                                // Values are visited in the map's own iteration order, so when
                                // several values would hit, that order decides which one is
                                // returned.
                                map = (Map<Object, Object>) FieldAccessor.getFieldValue(findMe, f);
                                if (map == null) {
                                    findMe = null;
                                    break;
                                }
                                CachedFieldList<CachedField> newPathMapValue = new CachedFieldList<>();
                                newPathMapValue.addAll(path.subList(i + 1, path.size()));
                                for (Map.Entry<Object, Object> entry : map.entrySet()) {
                                    AdPayload3 searchValue = searchFields(
                                        reflectionId,
                                        clazz,
                                        entry.getValue(),
                                        fieldCache,
                                        newPathMapValue,
                                        fullPath,
                                        strict
                                    );
                                    if (searchValue.isFound()) {
                                        searchValue.setContainer(map);
                                        return searchValue;
                                    }
                                }
                                break fieldLoop;
                            case PROXY:
                                // For a dynamic proxy, the walk goes on inside its
                                // InvocationHandler, the only object searched at this step. A
                                // hit's container is the object that held the proxy field.
                                Proxy proxy = (Proxy) FieldAccessor.getFieldValue(findMe, f);
                                if (proxy == null) {
                                    findMe = null;
                                    break;
                                }
                                InvocationHandler invocationHandler = Proxy.getInvocationHandler(
                                    proxy
                                );
                                CachedFieldList<CachedField> newPathProxy = new CachedFieldList<>();
                                newPathProxy.addAll(path.subList(i + 1, path.size()));
                                AdPayload3 searchProxy = searchFields(
                                    reflectionId,
                                    clazz,
                                    invocationHandler,
                                    fieldCache,
                                    newPathProxy,
                                    fullPath,
                                    strict
                                );
                                if (searchProxy.isFound()) {
                                    searchProxy.setContainer(findMe);
                                    return searchProxy;
                                }
                                break fieldLoop;
                            case WEAKREFERENCE:
                                // The value is cast to WeakReference, and a reference whose
                                // referent has been cleared is handled like a null field.
                                Reference reference = (WeakReference) FieldAccessor.getFieldValue(findMe, f);
                                if (reference == null) {
                                    findMe = null;
                                    break;
                                }
                                if (reference.get() == null) {
                                    findMe = null;
                                    break;
                                }
                                CachedFieldList<CachedField> newPathWeakReference = new CachedFieldList<>();
                                newPathWeakReference.addAll(path.subList(i + 1, path.size()));
                                AdPayload3 searchReference = searchFields(
                                    reflectionId,
                                    clazz,
                                    reference.get(),
                                    fieldCache,
                                    newPathWeakReference,
                                    fullPath,
                                    strict
                                );
                                if (searchReference.isFound()) {
                                    searchReference.setContainer(findMe);
                                    return searchReference;
                                }
                                break fieldLoop;
                            // An AtomicReference that is null or holds null is handled like a null
                            // field; otherwise its current value is searched.
                            case ATOMICREFERENCE:
                                AtomicReference atomicReference = (AtomicReference) FieldAccessor.getFieldValue(
                                    findMe,
                                    f
                                );
                                if (atomicReference == null) {
                                    findMe = null;
                                    break;
                                }
                                if (atomicReference.get() == null) {
                                    findMe = null;
                                    break;
                                }
                                CachedFieldList<CachedField> newPathAtomicReference = new CachedFieldList<>();
                                newPathAtomicReference.addAll(path.subList(i + 1, path.size()));
                                AdPayload3 searchAtomicReference = searchFields(
                                    reflectionId,
                                    clazz,
                                    atomicReference.get(),
                                    fieldCache,
                                    newPathAtomicReference,
                                    fullPath,
                                    strict
                                );
                                if (searchAtomicReference.isFound()) {
                                    searchAtomicReference.setContainer(findMe);
                                    return searchAtomicReference;
                                }
                                break fieldLoop;
                            // Step types with no case of their own end the field scan and leave
                            // findMe as it was.
                            default:
                                break fieldLoop;
                        }
                    }
                }
            }
            // Null never passes isInstance, so a walk that cleared findMe ends here as not-found.
            // A non-null value of the wanted class is the hit.
            if (clazz.isInstance(findMe)) {
                // With a filter, a String must contain it ignoring case: filter "ad" finds
                // "MyAdUnit", because "myadunit" contains "ad". A String that fails the filter
                // gives not-found with the starting object, not the String.
                if (fullPath != null && findMe instanceof String) {
                    if (((String) findMe).toLowerCase(Locale.US).contains(fullPath)) {
                        return new AdPayload3(true, reflectionId, findMe);
                    }
                    return new AdPayload3(false, reflectionId, object);
                }
                return new AdPayload3(true, reflectionId, findMe);
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
        // Reached after a miss, and after any Exception or OutOfMemoryError caught just above.
        return new AdPayload3(false, reflectionId, object);
    }

    /**
     * Follows a path whose Fields were already resolved, reading each one directly with no name
     * matching. Like searchFields, it applies the substring filter to String results.
     */
    @NonNull
    public static AdPayload3 searchPath(
        @NonNull ReflectionId reflectionId,
        @NonNull Class<?> clazz,
        @NonNull Object object,
        String fullPath,
        @NonNull CachedFieldList<CachedField> path,
        boolean strict
    ) {
        // No field scan happens here: each entry's stored Field is read straight from the current
        // object, so the walk relies on searchFields having recorded a Field for every entry.
        Object findMe = object;
        try {
            for (int i = 0; i < path.size(); i++) {
                // The walk also stops early once findMe is null, for example after a REGULAR step
                // reads a null value, and the result is then not-found.
                if (i >= path.size() || findMe == null) {
                    break;
                }
                // Set only when a field holds no value; an unmatched search keeps the current object
                boolean skipCurrent = false;
                // Each step takes both its Field and its type from the same cached entry.
                Field fieldToSearch = path.get(i).getField();
                switch (path.get(i).getType()) {
                    case REGULAR:
                        // Same rule as in searchFields: a MessageQueue ends the search and the
                        // payload carries the queue.
                        if (findMe instanceof MessageQueue) {
                            return new AdPayload3(false, reflectionId, findMe);
                        }
                        findMe = FieldAccessor.getFieldValue(findMe, fieldToSearch);
                        break;
                    case COLLECTION:
                        // Find in collections
                        Collection selectedCollection;
                        selectedCollection = (Collection) FieldAccessor.getFieldValue(findMe, fieldToSearch);
                        if (selectedCollection == null) {
                            skipCurrent = true;
                            break;
                        }
                        CachedFieldList<CachedField> newPathCollection = new CachedFieldList<>();
                        // Elements are searched with a copy of the remaining entries. Descents
                        // into collections, child views, arrays and map entries pass strict true;
                        // proxy, weak and atomic descents pass false.
                        newPathCollection.addAll(path.subList(i + 1, path.size()));
                        for (Object collectionItem : selectedCollection) {
                            AdPayload3 searchCollection;
                            searchCollection = searchPath(
                                reflectionId,
                                clazz,
                                collectionItem,
                                fullPath,
                                newPathCollection,
                                true
                            );
                            if (searchCollection.isFound()) {
                                // The first element that hits is returned, with the collection as
                                // its container.
                                searchCollection.setContainer(selectedCollection);
                                return searchCollection;
                            }
                        }
                        break;
                    case CHILD_VIEW:
                        // Find in children
                        ViewGroup viewGroup = (ViewGroup) FieldAccessor.getFieldValue(findMe, fieldToSearch);
                        if (viewGroup == null) {
                            skipCurrent = true;
                            break;
                        }
                        CachedFieldList<CachedField> viewPath = new CachedFieldList<>();
                        viewPath.addAll(path.subList(i + 1, path.size()));
                        for (int index = 0; index < viewGroup.getChildCount(); index++) {
                            View view = viewGroup.getChildAt(index);
                            if (view != null) {
                                AdPayload3 searchChildViews = searchPath(
                                    reflectionId,
                                    clazz,
                                    view,
                                    fullPath,
                                    viewPath,
                                    true
                                );
                                if (searchChildViews.isFound()) {
                                    searchChildViews.setContainer(searchChildViews);
                                    return searchChildViews;
                                }
                            }
                        }
                        break;
                    case OBJECT_ARRAY:
                        Object[] objects = (Object[]) FieldAccessor.getFieldValue(findMe, fieldToSearch);
                        if (objects == null) {
                            skipCurrent = true;
                            break;
                        }
                        CachedFieldList<CachedField> objectPath = new CachedFieldList<>();
                        objectPath.addAll(path.subList(i + 1, path.size()));
                        for (Object obj : objects) {
                            AdPayload3 searchObjects = searchPath(
                                reflectionId,
                                clazz,
                                obj,
                                fullPath,
                                objectPath,
                                true
                            );
                            if (searchObjects.isFound()) {
                                // For arrays, the container set on a hit is the array itself.
                                searchObjects.setContainer(objects);
                                return searchObjects;
                            }
                        }
                        break;
                    case MAP_KEY:
                        Map map;
                        map = (Map) FieldAccessor.getFieldValue(findMe, fieldToSearch);
                        if (map == null) {
                            skipCurrent = true;
                            break;
                        }
                        CachedFieldList<CachedField> keyPath = new CachedFieldList<>();
                        keyPath.addAll(path.subList(i + 1, path.size()));
                        // The raw Map is viewed through a double cast so its entries can be
                        // iterated as Object pairs; the cast is unchecked and cannot fail at
                        // runtime.
                        for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) (Map<?, ?>) map).entrySet()) {
                            AdPayload3 searchKey = searchPath(
                                reflectionId,
                                clazz,
                                entry.getKey(),
                                fullPath,
                                keyPath,
                                true
                            );
                            if (searchKey.isFound()) {
                                searchKey.setContainer(map);
                                return searchKey;
                            }
                        }
                        break;
                    case MAP_VALUE:
                        // Values go through the same steps as keys, in the map's iteration order.
                        Map mapObject = ((Map) FieldAccessor.getFieldValue(findMe, fieldToSearch));
                        if (mapObject == null) {
                            skipCurrent = true;
                            break;
                        }
                        CachedFieldList<CachedField> valuePath = new CachedFieldList<>();
                        valuePath.addAll(path.subList(i + 1, path.size()));
                        for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) (Map<?, ?>) mapObject).entrySet()) {
                            AdPayload3 searchValue = searchPath(
                                reflectionId,
                                clazz,
                                entry.getValue(),
                                fullPath,
                                valuePath,
                                true
                            );
                            if (searchValue.isFound()) {
                                searchValue.setContainer(mapObject);
                                return searchValue;
                            }
                        }
                        break;
                    case PROXY:
                        Proxy proxyObject = ((Proxy) FieldAccessor.getFieldValue(findMe, fieldToSearch));
                        if (proxyObject == null) {
                            skipCurrent = true;
                            break;
                        }
                        CachedFieldList<CachedField> proxyPath = new CachedFieldList<>();
                        proxyPath.addAll(path.subList(i + 1, path.size()));
                        // The proxy's InvocationHandler is searched with the remaining entries,
                        // and a hit's container is the object holding the proxy field.
                        AdPayload3 searchProxy = searchPath(
                            reflectionId,
                            clazz,
                            Proxy.getInvocationHandler(proxyObject),
                            fullPath,
                            proxyPath,
                            false
                        );
                        if (searchProxy.isFound()) {
                            searchProxy.setContainer(findMe);
                            return searchProxy;
                        }
                        break;
                    case WEAKREFERENCE:
                        WeakReference weakReferenceObject = ((WeakReference) FieldAccessor.getFieldValue(
                            findMe,
                            fieldToSearch
                        ));
                        // A null reference and a cleared referent both end the whole walk through
                        // skipCurrent.
                        if (weakReferenceObject == null || weakReferenceObject.get() == null) {
                            skipCurrent = true;
                            break;
                        }
                        CachedFieldList<CachedField> weakPath = new CachedFieldList<>();
                        weakPath.addAll(path.subList(i + 1, path.size()));
                        AdPayload3 searchReference = searchPath(
                            reflectionId,
                            clazz,
                            weakReferenceObject.get(),
                            fullPath,
                            weakPath,
                            false
                        );
                        if (searchReference.isFound()) {
                            searchReference.setContainer(findMe);
                            return searchReference;
                        }
                        break;
                    case ATOMICREFERENCE:
                        AtomicReference atomicReferenceObject = ((AtomicReference) FieldAccessor.getFieldValue(
                            findMe,
                            fieldToSearch
                        ));
                        if (
                            atomicReferenceObject == null || atomicReferenceObject.get() == null
                        ) {
                            skipCurrent = true;
                            break;
                        }
                        CachedFieldList<CachedField> newPathAtomicReference = new CachedFieldList<>();
                        newPathAtomicReference.addAll(path.subList(i + 1, path.size()));
                        AdPayload3 searchAtomicReference = searchPath(
                            reflectionId,
                            clazz,
                            atomicReferenceObject.get(),
                            fullPath,
                            newPathAtomicReference,
                            false
                        );
                        if (searchAtomicReference.isFound()) {
                            searchAtomicReference.setContainer(findMe);
                            return searchAtomicReference;
                        }
                        break;
                    default:
                        break;
                }
                // Any step that set skipCurrent clears findMe and leaves the loop, so the
                // remaining steps never run and the result is not-found.
                if (skipCurrent) {
                    findMe = null;
                    break;
                }
            }

            // The outcome follows the same rules as in searchFields: a non-null instance of clazz
            // is a hit, a String must also contain the lowercased filter, and anything else
            // returns the starting object.
            if (clazz.isInstance(findMe)) {
                if (fullPath != null && findMe instanceof String) {
                    if (((String) findMe).toLowerCase(Locale.US).contains(fullPath)) {
                        return new AdPayload3(true, reflectionId, findMe);
                    }
                    return new AdPayload3(false, reflectionId, object);
                }
                return new AdPayload3(true, reflectionId, findMe);
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
        // Reached after a miss, and after any reflection, cast or memory failure during a deep
        // walk.
        return new AdPayload3(false, reflectionId, object);
    }

    /**
     * Reads only the first entry's flag; a null or empty list never counts as fully loaded. This
     * flag is what sends search to searchPath instead of searchFields.
     */
    public static boolean isFullyLoaded2(@Nullable CachedFieldList<CachedField> fields) {
        return (fields != null)
            && !fields.isEmpty()
            && fields.get(0).isFullyLoaded();
    }
}
