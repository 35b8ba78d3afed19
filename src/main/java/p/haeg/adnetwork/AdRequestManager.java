/*
 * Sends ad HTTP requests described by wrappers, either on a background executor (submit) or on the
 * caller's thread (execute). Wrappers that cannot run yet, or that need a retry, are parked in the
 * shared pendingRequests map. The scheduler task runs dispatchPending, which copies that map and
 * re-enqueues the eligible wrappers with staggered delays. Response handlers pass success or error
 * to the loader's callback, then either re-track the wrapper for a retry or finish the loader.
 * Every read or write of pendingRequests in this class holds lock.
 */
package p.haeg.adnetwork;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.MibeFen;
import com.google.android.gms.security.ProviderInstaller;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

public class AdRequestManager {

    /**
     * Keyed by each wrapper's request id. trackRequest adds a wrapper only when hasFewAttempts is
     * true, and removeRequest clears its loader before dropping it.
     */
    public static final Map<UUID, BaseAdWrapper<?>> pendingRequests = new HashMap<>();
    public static final Object lock = new Object();
    /**
     * While false, shouldSkip parks every wrapper instead of sending it. The constructor sets it
     * true, and the provider-installed callback sets it again before dispatching.
     */
    public final AtomicBoolean ready = new AtomicBoolean(false);
    public static AdRequestManager instance = null;
    /**
     * Runs dispatchPending whenever it is scheduled: one minute after construction, immediately
     * from stopAll, and 1 ms after the security provider installs.
     */
    public final SafeTask scheduler;

    public AdRequestManager() {
        // The scheduler must exist before scheduleCleanup, which schedules it.
        scheduler = new SafeTask(this::dispatchPending);
        ready.set(true);
        scheduleCleanup();
    }

    /**
     * Returns true unconditionally once the init-started flag is set. Before that, it defers to
     * the wrapper's own isReady.
     */
    public final <T> boolean canRequest(@NonNull BaseAdWrapper<T> wrapper) {
        if (MibeFenInternal.INSTANCE.getInitStartedFlag().get()) {
            return true;
        }
        if (!wrapper.isReady()) {
            return false;
        }
        return true;
    }

    public <T> void submit(@NonNull BaseAdWrapper<T> wrapper) {
        // A skipped wrapper is not lost: shouldSkip has already handed it to trackRequest.
        if (shouldSkip(wrapper))
            return;

        try {
            Pair<HttpRequestTask<T>, ReflectionCallback<ApiResponse<T>>> request = buildRequest(wrapper);
            // The callback paired with the task routes the response to handleResponse on
            // completion.
            TaskExecutor.getInstance().getExecutor().execute(request.first, request.second, ThreadType.BACKGROUND);
        } catch (Exception e) {
            // Failures while building or dispatching are logged and reported here rather than
            // thrown, unlike execute, which propagates them.
            ErrorLogger.log(e);
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorCode.SDK_EXCEPTION, "exception", null);
        }
    }

    /**
     * Runs the request synchronously on the calling thread.
     */
    public <T> void execute(@NonNull BaseAdWrapper<T> wrapper) throws Exception {
        if (shouldSkip(wrapper))
            return;

        Pair<HttpRequestTask<T>, ReflectionCallback<ApiResponse<T>>> request = buildRequest(wrapper);
        SyncRequestRunner.execute(request.first, request.second);
    }

    /**
     * Both refusal paths call trackRequest, so dispatchPending can retry the wrapper later, as
     * long as hasFewAttempts allows it to be stored.
     */
    public final <T> boolean shouldSkip(@NonNull BaseAdWrapper<T> wrapper) {
        if (!ready.get()) {
            trackRequest(wrapper);
            return true;
        }
        if (!canRequest(wrapper)) {
            trackRequest(wrapper);
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public final void initProvider(Context context) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException ignored) {
        }

        // Asks Play services to install or update the security provider asynchronously. On success
        // it marks the manager ready and schedules a dispatch of parked requests 1 ms later; on
        // failure nothing changes.
        ProviderInstaller.installIfNeededAsync(context.getApplicationContext(),
                new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                        ready.set(true);
                        TaskExecutor.getInstance().getExecutor().schedule(scheduler, null, 1, TimeUnit.MILLISECONDS, false, ThreadType.BACKGROUND);
                    }

                    @Override
                    public void onProviderInstallFailed(int errorCode, Intent intent) {
                    }
                }
        );
    }

    /**
     * The loader is read once and captured by the callback, so the response is handled against the
     * same loader the task sent, even if getLoader builds a new one on each call.
     */
    public final <T> Pair<HttpRequestTask<T>, ReflectionCallback<ApiResponse<T>>> buildRequest(@NonNull BaseAdWrapper<T> wrapper) {
        HttpRequest<T> loader = wrapper.getLoader();
        HttpRequestTask<T> request = new HttpRequestTask<>(loader, wrapper.getAdClass());

        ReflectionCallback<ApiResponse<T>> callback =
                (ApiResponse<T> response) -> handleResponse(wrapper, loader, response);
        return new Pair<>(request, callback);
    }


    /**
     * Creates the single manager on first use. Construction also schedules the first cleanup
     * dispatch.
     */
    public static AdRequestManager getInstance() {
        if (instance == null) {
            synchronized (AdRequestManager.class) {
                if (instance == null) {
                    instance = new AdRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Releases each parked wrapper but leaves it in the map, then schedules an immediate
     * dispatchPending pass.
     */
    public void stopAll() {
        synchronized (lock) {
            Iterator<Map.Entry<UUID, BaseAdWrapper<?>>> it = pendingRequests.entrySet().iterator();
            while (it.hasNext()) {
                it.next().getValue().release();
            }
        }

        TaskExecutor.getInstance().getExecutor().schedule(scheduler, (o) -> {
        }, 0, TimeUnit.MILLISECONDS, false, ThreadType.BACKGROUND);
    }

    public final void scheduleCleanup() {
        TaskExecutor.getInstance().getExecutor().schedule(scheduler, (o) -> {
        }, 1, TimeUnit.MINUTES, true, ThreadType.BACKGROUND);
    }

    private void dispatchPending() {
        // The map is copied under lock so enqueueing runs without holding it, because response
        // handlers take the same lock through trackRequest and removeRequest.
        Map<UUID, BaseAdWrapper<?>> toRetry = new HashMap<>();

        synchronized (lock) {
            if (pendingRequests.isEmpty()) {
                return;
            }
            toRetry = new HashMap<>(pendingRequests);
        }

        // Nothing is re-sent unless ClassAvailability reports the feature enabled for this context
        // and package name.
        if (ClassAvailability.isEnabledFor(
                MibeFen.getContext(),
                GlobalParams.INSTANCE.getPackageName())) {
            // retries are spread out 250 ms apart
            int inc = 0;
            for (Map.Entry<UUID, BaseAdWrapper<?>> entry : toRetry.entrySet()) {
                if (entry.getValue().canRetry() && canRequest(entry.getValue())) {
                    // Only wrappers that pass both checks advance the offset, so three eligible
                    // wrappers go out at 500, 750 and 1000 ms. Passing finishNow as false makes
                    // the delayed handler finish the loader itself.
                    enqueue(entry.getValue(), 500 + inc, TimeUnit.MILLISECONDS, false);
                    inc += 250;
                }
            }
        }
    }

    /**
     * Handles responses from submit and execute. A null response always counts an attempt,
     * re-tracks the wrapper and reports error code 10000. Success finishes and clears the loader,
     * and neither outcome removes the wrapper from pendingRequests.
     */
    private <T> void handleResponse(BaseAdWrapper<T> wrapper, HttpRequest<T> loader, ApiResponse<T> response) {
        if (response == null) {
            wrapper.incrementRetry();
            trackRequest(wrapper);
            loader.getCallback().onError(loader.getTag(), 10000, "From some reason no Http Response");
        } else if (response.isSuccess()) {
            loader.getCallback().onSuccess(response.getBody(), loader.getTag(), response.getModel());
            loader.finish();
            wrapper.clearLoader();
        } else {
            loader.getCallback().onError(loader.getTag(), response.getStatusCode(), response.getBody());
            // Retries only when the server did not refuse the request itself and attempts remain; any
            // other failure ends the loader.
            if (!response.isBadRequest() && wrapper.canRetry()) {
                wrapper.incrementRetry();
                trackRequest(wrapper);
            } else {
                loader.finish();
                wrapper.clearLoader();
            }
        }
    }

    /**
     * Schedules one delayed send. finishNow is passed both to the executor and to
     * handleDelayedResponse, which skips finishing the loader when it is true.
     */
    public <T> void enqueue(@NonNull BaseAdWrapper<T> wrapper, long delay, @NonNull TimeUnit unit, boolean finishNow) {
        HttpRequest<T> loader = wrapper.getLoader();
        HttpRequestTask<T> request = new HttpRequestTask<>(loader, wrapper.getAdClass());

        ReflectionCallback<ApiResponse<T>> callback =
                (ApiResponse<T> response) -> handleDelayedResponse(wrapper, loader, finishNow, response);

        TaskExecutor.getInstance().getExecutor().schedule(request, callback, delay, unit, finishNow, ThreadType.BACKGROUND);
    }

    /**
     * Handles retried requests and, unlike handleResponse, removes the wrapper from
     * pendingRequests on success and on a final failure. For a null response, the attempt is
     * counted first and removal happens only once canRetry turns false.
     */
    private <T> void handleDelayedResponse(BaseAdWrapper<T> wrapper, HttpRequest<T> loader, boolean finishNow, ApiResponse<T> response) {
        if (response == null) {
            wrapper.incrementRetry();
            if (!wrapper.canRetry()) {
                removeRequest(wrapper.getRequestId());
            }
            loader.getCallback().onError(loader.getTag(), 10000, "From some reason no Http Response");
            if (!finishNow) {
                loader.finish();
                wrapper.clearLoader();
            }
        } else if (response.isSuccess()) {
            removeRequest(wrapper.getRequestId());
            loader.getCallback().onSuccess(response.getBody(), loader.getTag(), response.getModel());
            if (!finishNow) {
                loader.finish();
                wrapper.clearLoader();
            }
        } else {
            loader.getCallback().onError(loader.getTag(), response.getStatusCode(), response.getBody());
            if (!response.isBadRequest() && wrapper.canRetry()) {
                wrapper.incrementRetry();
                trackRequest(wrapper);
            } else {
                if (!finishNow) {
                    loader.finish();
                    wrapper.clearLoader();
                }
                removeRequest(wrapper.getRequestId());
            }
        }
    }

    /**
     * A null id is ignored. The stored wrapper's loader is cleared before the entry is removed.
     */
    public final void removeRequest(@Nullable UUID id) {
        if (id != null) {
            synchronized (lock) {
                if (pendingRequests.containsKey(id)) {
                    pendingRequests.get(id).clearLoader();
                    pendingRequests.remove(id);
                }
            }
        }
    }

    /**
     * Wrappers failing hasFewAttempts are not stored. put replaces any entry with the same request
     * id, so re-tracking a wrapper never duplicates it.
     */
    public final <T> void trackRequest(@NonNull BaseAdWrapper<T> wrapper) {
        synchronized (lock) {
            if (wrapper.hasFewAttempts()) {
                pendingRequests.put(wrapper.getRequestId(), wrapper);
            }
        }
    }
}
