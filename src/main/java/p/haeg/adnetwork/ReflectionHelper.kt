package p.haeg.adnetwork

import java.lang.ref.Reference
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds an object of a given class inside an ad object, looking through its fields (and the
 * elements of collections, arrays and maps) down to a given depth. The field path found for a
 * ReflectionId is cached, so the next search for that id follows it directly; UNCACHEABLE
 * searches are never cached.
 */
object ReflectionHelper {
    /**
     * The cached field path for each id. It is shared across threads, hence the concurrent map,
     * and only clear() empties it.
     */
    private val paths = ConcurrentHashMap<ReflectionId, List<Field>>()

    @JvmStatic
    fun clear() = paths.clear()

    /**
     * The order is the root itself, then the cached path, then a full search. A cached path that
     * no longer leads to the class falls back to a search, and the new path overwrites the old
     * one.
     */
    @JvmStatic
    fun <T> extract(reflectionId: ReflectionId, clazz: Class<T>, from: Any?, depth: Int): T? {
        // A Reference given as input is read through; a cleared one returns null.
        val root = unwrap(from) ?: return null
        if (clazz.isInstance(root)) return clazz.cast(root)
        paths[reflectionId]?.let { path -> follow(root, path)?.let { if (clazz.isInstance(it)) return clazz.cast(it) } }
        val found = search(root, depth) { clazz.isInstance(it) } ?: return null
        val path = found.second
        // Only all-field paths are cached. A null path, which goes through a container, or an
        // empty one cannot be replayed.
        if (reflectionId != ReflectionId.UNCACHEABLE && !path.isNullOrEmpty()) paths[reflectionId] = path
        return clazz.cast(found.first)
    }

    /** As extract, with the depth as the config gives it (a missing depth searches the object itself). */
    @JvmStatic
    fun <T> extract(reflectionId: ReflectionId, clazz: Class<T>, from: Any?, depth: Number?): T? =
        extract(reflectionId, clazz, from, depth?.toInt() ?: 0)

    /** A search that has no id of its own, so its path is never cached. */
    @JvmStatic
    fun <T> extract(clazz: Class<T>, from: Any?, depth: Number?): T? =
        extract(ReflectionId.UNCACHEABLE, clazz, from, depth?.toInt() ?: 0)

    /** As extract; a found object is also handed to the callback. */
    @JvmStatic
    fun <T> extract(reflectionId: ReflectionId, clazz: Class<T>, from: Any?, depth: Int, callback: (Any?) -> Unit): T? =
        extract(reflectionId, clazz, from, depth)?.also { callback(it) }

    /**
     * methodDescriptor is passed on unchanged as the search depth.
     */
    @JvmStatic
    fun <T> findObject(reflectionId: ReflectionId, resultClass: Class<T>, instance: Any?, methodDescriptor: Int): T? =
        extract(reflectionId, resultClass, instance, methodDescriptor)

    /** The first object within the depth whose class name contains [fragment] (a mediation's network adapter). */
    @JvmStatic
    fun findByClassName(from: Any?, fragment: String, depth: Int): ReflectionResult<Any>? {
        val root = unwrap(from) ?: return null
        return search(root, depth) { it.javaClass.name.contains(fragment) }?.let { ReflectionResult(it.first, null) }
    }

    /** The first map within the depth that has a key containing [keyPart] (a mediation's per-instance map). */
    @JvmStatic
    fun findMapWithKey(from: Any?, keyPart: String, depth: Int): ReflectionResult<Map<*, *>>? {
        val root = unwrap(from) ?: return null
        return search(root, depth) { it is Map<*, *> && it.keys.any { key -> key.toString().contains(keyPart) } }
            ?.let { ReflectionResult(it.first as Map<*, *>, keyPart) }
    }

    /** As extract (never cached), with the object whose field holds the found one (null when it sits in a container). */
    @JvmStatic
    fun <T> extractWithOwner(clazz: Class<T>, from: Any?, depth: Int): Pair<T, Any?>? {
        val root = unwrap(from) ?: return null
        val found = search(root, depth) { clazz.isInstance(it) } ?: return null
        // The owner is found by replaying the path without its last field. With a null or empty
        // path the owner is null.
        val owner = found.second?.takeIf { it.isNotEmpty() }?.let { follow(root, it.dropLast(1)) }
        return clazz.cast(found.first) to owner
    }

    /**
     * Breadth-first search; returns the match and the field path to it, or a null path when the
     * way passes through the elements of a container (such a path cannot be replayed).
     */
    internal fun search(root: Any, depth: Int, matches: (Any) -> Boolean): Pair<Any, List<Field>?>? {
        // Visited objects are tracked by identity, not equals, so cycles end and equal but
        // distinct objects are still walked.
        val seen = IdentityHashMap<Any, Boolean>()
        var level: List<Pair<Any, List<Field>?>> = listOf(root to emptyList())
        // A negative depth counts as 0. Depth 0 matches nothing, because the root is never
        // matched. Depth 1 checks the root's direct fields and elements, depth 2 theirs too.
        repeat(depth.coerceAtLeast(0) + 1) {
            val next = ArrayList<Pair<Any, List<Field>?>>()
            for ((node, path) in level) {
                if (seen.put(node, true) != null) continue
                // The root is never a match here; callers that want it check it themselves.
                if (node !== root && matches(node)) return node to path
                // A child reached through a container gets a null path, and so does everything
                // below it.
                children(node).forEach { (child, field) -> next += child to (if (field != null && path != null) path + field else null) }
            }
            level = next
        }
        return null
    }

    /** The object itself or the first one within the depth (breadth-first) with a public method of the name, or null. */
    @JvmStatic
    fun findObjectWithMethod(name: String, from: Any?, depth: Int): Any? {
        val root = unwrap(from) ?: return null
        val matches = { o: Any -> o.javaClass.methods.any { it.name == name } }
        return if (matches(root)) root else search(root, depth, matches)?.first
    }

    /** Every object of the class found within the depth (breadth-first), or an empty list. */
    @JvmStatic
    fun <T> getObjectsOrEmpty(clazz: Class<T>, from: Any?, depth: Int): List<T> {
        val root = unwrap(from) ?: return emptyList()
        val found = ArrayList<T>()
        // The predicate always returns false, so the whole depth is walked and every instance is
        // collected in visiting order.
        search(root, depth) { if (clazz.isInstance(it)) found += clazz.cast(it); false }
        return found
    }

    /** The value of the first field named [name] within the depth (breadth-first), or null. */
    @JvmStatic
    fun getValue(name: String?, from: Any?, depth: Number?): Any? {
        val root = unwrap(from) ?: return null
        if (name.isNullOrEmpty()) return null
        val seen = IdentityHashMap<Any, Boolean>()
        var level = listOf(root)
        // Unlike search, depth 0 already reads the root's own fields, and each extra level goes
        // one step deeper.
        repeat((depth?.toInt() ?: 0).coerceAtLeast(0) + 1) {
            val next = ArrayList<Any>()
            for (node in level) {
                if (seen.put(node, true) != null) continue
                for ((child, field) in children(node)) if (field?.name == name) return child else next += child
            }
            level = next
        }
        return null
    }

    /**
     * Containers yield their non-null elements (map values, not keys) with no field, and leaves
     * yield nothing. A field whose read throws is skipped.
     */
    private fun children(node: Any): List<Pair<Any, Field?>> = when (node) {
        is Collection<*> -> node.filterNotNull().map { it to null }
        is Map<*, *> -> node.values.filterNotNull().map { it to null }
        is Array<*> -> node.filterNotNull().map { it to null }
        is Reference<*> -> listOfNotNull(node.get()?.let { it to null })
        else -> if (isLeaf(node)) emptyList() else fields(node.javaClass).mapNotNull { field ->
            try {
                field.get(node)?.let { it to field }
            } catch (e: Exception) {
                null
            }
        }
    }

    private fun follow(root: Any, path: List<Field>): Any? = try {
        // A null on the way or a failing read gives null, and extract then searches afresh.
        path.fold(root as Any?) { node, field -> node?.let { field.get(it) } }
    } catch (e: Exception) {
        null
    }

    private fun unwrap(from: Any?): Any? = if (from is Reference<*>) from.get() else from

    private fun isLeaf(node: Any): Boolean =
        node is String || node is Number || node is Boolean || node is Char || node is Class<*> || node.javaClass.isPrimitive

    /** Instance fields of the class and its superclasses, made accessible. */
    @JvmStatic
    fun fields(clazz: Class<*>): List<Field> {
        val result = ArrayList<Field>()
        var current: Class<*>? = clazz
        // Fields of Object are never listed. Static and primitive-typed fields are dropped, since
        // they cannot hold an object to find.
        while (current != null && current != Any::class.java) {
            current.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }.forEach {
                try {
                    it.isAccessible = true
                    result += it
                } catch (e: Exception) {
                    // Fields the runtime refuses to open are skipped.
                }
            }
            current = current.superclass
        }
        return result
    }
}

/** The value under [key] in the first map found within the depth (breadth-first) that holds the key, or null. */
fun ReflectionHelper.findByKey(reflectionId: ReflectionId, from: Any?, key: String?, depth: Number?): ReflectionResult<Any?>? {
    val root = (if (from is java.lang.ref.Reference<*>) from.get() else from) ?: return null
    if (key.isNullOrEmpty()) return null
    // The root map is checked first, because search never matches the root.
    val map = (if (root is Map<*, *> && root.containsKey(key)) root else search(root, depth?.toInt() ?: 0) { it is Map<*, *> && it.containsKey(key) }?.first) as? Map<*, *>
    return map?.let { ReflectionResult(it[key], key) }
}

/** The first object within the depth (breadth-first, the object itself first) whose class name contains [name], or null. */
fun ReflectionHelper.findReflectionResult(from: Any?, name: String, depth: Number?): ReflectionResult<Any?>? {
    val root = (if (from is java.lang.ref.Reference<*>) from.get() else from) ?: return null
    // The root's own class name is checked first, because search never matches the root.
    val found = if (root.javaClass.name.contains(name)) root else search(root, depth?.toInt() ?: 0) { it.javaClass.name.contains(name) }?.first
    return found?.let { ReflectionResult(it, name) }
}
