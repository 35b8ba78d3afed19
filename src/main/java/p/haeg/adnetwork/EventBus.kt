/*
 * An in-process publish and subscribe hub keyed by AdLifecycleEvent. Callbacks are stored per
 * event, and each post runs every stored callback as its own async task on the supplied scope.
 * Registering and unregistering block the calling thread on a shared mutex. Post and
 * syncEventProcessing launch coroutines that take the same mutex only to snapshot subscribers or
 * tracked jobs. Posted tasks stay tracked per event until they finish, so syncEventProcessing can
 * wait for deliveries still in flight.
 */
package p.haeg.adnetwork

import android.os.Build
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EventBus(private val coroutineScope: CoroutineScope) {

    /**
     * Each event maps to a set, so registering the same lambda instance twice keeps one entry, and
     * removal matches by lambda equality.
     */
    private val subscribers = ConcurrentHashMap<AdLifecycleEvent, MutableSet<(Any?) -> Unit>>()
    private val mutex = Mutex()
    /**
     * Holds the posted tasks for each event that are still running; syncEventProcessing joins
     * whatever is listed for the events it is given.
     */
    private val jobs = ConcurrentHashMap<AdLifecycleEvent, MutableList<Job>>()

    /**
     * A null params object or a null callback is ignored. The cast is unchecked, so a callback
     * expecting another type fails only when it is invoked.
     */
    fun register(data: EventBusParams<*>?) {
        data?.callback?.let {
            @Suppress("UNCHECKED_CAST")
            collect(data.event, it as (Any?) -> Unit)
        }
    }

    fun unregister(data: EventBusParams<*>?) {
        data?.let {
            @Suppress("UNCHECKED_CAST")
            unregister(data.event, data.callback as ((Any?) -> Unit)?)
            // Clearing comes after removal because unregister reads data.callback; clearing first
            // would pass null and skip the removal.
            data.clearCallback()
        }
    }

    fun registerAll(data: List<EventBusParams<*>>) {
        data.forEach {
            it.callback?.let { cb ->
                @Suppress("UNCHECKED_CAST")
                collect(it.event, cb as (Any?) -> Unit)
            }
        }
    }

    fun unregisterAll(data: List<EventBusParams<*>>) {
        data.forEach {
            @Suppress("UNCHECKED_CAST")
            unregister(it.event, it.callback as ((Any?) -> Unit)?)
            it.clearCallback()
        }
    }

    fun <T> collect(event: AdLifecycleEvent, callback: ((T)?) -> Unit) {
        // runBlocking holds the calling thread until the mutex is acquired and the set is updated.
        runBlocking {
            mutex.withLock {
                JsonUtils2.runCatchingLogged {
                    @Suppress("UNCHECKED_CAST")
                    callback as (Any?) -> Unit
                }?.let { safeCallback ->
                    subscribers
                        .getOrPut(event) {
                            // ConcurrentHashMap.newKeySet needs API 24 (N); older devices get a
                            // synchronized wrapper instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ConcurrentHashMap.newKeySet<(Any?) -> Unit>()
                            } else {
                                Collections.synchronizedSet(mutableSetOf<(Any?) -> Unit>())
                            }
                        }
                        .add(safeCallback)
                }
            }
        }
    }

    fun <T> unregister(event: AdLifecycleEvent, callback: (((T)?) -> Unit)?) {
        // A null callback returns at once, without taking the lock.
        if (callback == null)
            return
        runBlocking {
            mutex.withLock {
                @Suppress("UNCHECKED_CAST")
                subscribers[event]?.remove(callback as (Any?) -> Unit)
            }
        }
    }

    fun post(event: AdLifecycleEvent, data: Any?) = post(event, data) { }

    fun post(event: AdLifecycleEvent, data: Any?, callback: () -> Unit) {
        coroutineScope.launch {
            // If the scope is already cancelled, this throws, so neither the subscribers nor the
            // completion callback run.
            ensureActive()
            postInternal(this, event, data, callback)
        }
    }

    private suspend fun postInternal(
        scope: CoroutineScope,
        event: AdLifecycleEvent,
        data: Any?,
        callback: () -> Unit
    ) {
        val deferredList = LinkedList<Deferred<Unit>>()
        mutex.withLock {
            val eventSubscribers = subscribers[event]
            // With no subscribers, the callback runs while the mutex is still held; returning from
            // withLock releases it.
            if (eventSubscribers.isNullOrEmpty()) {
                callback()
                return
            }
            // A snapshot, so adds or removes made during delivery do not affect this post.
            val subscribersList =
                eventSubscribers.toList()
            for (sub in subscribersList) {
                createAsyncAndAddSafelyInList(scope, sub, data, deferredList)
            }
            // Tracked before the mutex is released, so a syncEventProcessing snapshot taken later
            // already includes these tasks.
            trackJobs(event, deferredList)
        }

        // The list is empty only when no async task could be created.
        if (deferredList.isEmpty()) {
            callback()
            return
        }

        // With three subscribers, the callback waits until all three Deferreds finish.
        deferredList.awaitAll()
        callback()
    }

    private fun createAsyncAndAddSafelyInList(
        scope: CoroutineScope,
        callback: (Any?) -> Unit,
        data: Any?,
        taskList: MutableList<Deferred<Unit>>
    ) {
        JsonUtils2.runCatchingLogged {
            // The scope is the launched post coroutine, so these tasks are its children and
            // cancelling it cancels them.
            scope.async {
                ensureActive()
                invokeSafely(callback, data)
            }
        }?.let {
            taskList.add(it)
        }
    }

    private fun trackJobs(event: AdLifecycleEvent, deferredList: List<Deferred<Unit>>) {
        val eventJobs = jobs.getOrPut(event) { Collections.synchronizedList(LinkedList()) }
        // A job stops being tracked as soon as it completes.
        deferredList.forEach { deferred ->
            eventJobs.add(deferred)
            // This also fires on cancellation, so jobs cancelled by cancelJobs drop out too.
            deferred.invokeOnCompletion {
                eventJobs.remove(deferred)
            }
        }
    }

    private fun invokeSafely(eventFunc: (Any?) -> Unit, anyData: Any?) {
        JsonUtils2.runCatchingLogged {
            eventFunc(anyData)
        }
    }

    /**
     * An empty array runs the callback synchronously on the caller's thread; otherwise it runs
     * later on the scope.
     */
    fun syncEventProcessing(events: Array<AdLifecycleEvent>, callback: () -> Unit) {
        if (events.isEmpty()) {
            callback()
            return
        }

        coroutineScope.launch {
            ensureActive()
            val jobsToAwait = LinkedList<Job>()
            mutex.withLock {
                events.forEach { event ->
                    jobs[event]?.let { eventJobs ->
                        jobsToAwait.addAll(eventJobs)
                    }
                }
            }

            if (jobsToAwait.isEmpty()) {
                callback()
            } else {
                ensureActive()
                // joinAll only waits for completion; a cancelled or failed job still counts as
                // done, so the callback runs.
                jobsToAwait.joinAll()
                callback()
            }
        }
    }

    fun cancelJobs() {
        jobs.forEach { (_, eventJobs) ->
            // Copied under the list's lock: completing jobs remove themselves from it on other
            // threads.
            synchronized(eventJobs) { eventJobs.toList() }.forEach { it.cancel() }
            eventJobs.clear()
        }
        jobs.clear()
    }

    fun clearSubscribers() {
        subscribers.forEach { (_, callbacks) -> callbacks.clear() }
        subscribers.clear()
    }

    /**
     * runCatching discards any exception, but if clearSubscribers throws, cancelJobs is skipped.
     */
    fun releaseResources() {
        runBlocking {
            mutex.withLock {
                runCatching {
                    clearSubscribers()
                    cancelJobs()
                }
            }
        }
    }
}
