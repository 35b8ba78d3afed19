/*
 * Performs one HTTP GET or POST on a TaskScheduler and reports the outcome through
 * ResponseCallback. A Builder collects the URL, method, headers, parser and callback. start or
 * startOn cancels any tracked fetch and then submits a FetchTask that calls performRequest.
 * performRequest adds query parameters to the URL, opens a connection that follows redirects by
 * hand, and turns a 200 into the parser's result and a 204 into null. Any other code or exception
 * becomes a RequestError. executor and currentTask hold the fetch in flight so that cancel can
 * reach it.
 */
package io.bidmachine.rendering.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.safedk.android.internal.partials.BidMachineNetworkBridge;

import io.bidmachine.rendering.model.RequestError;
import io.bidmachine.util.ConnectionUtils;
import io.bidmachine.util.network.ConnectionHelper;
import io.bidmachine.util.taskmanager.TaskScheduler;
import io.bidmachine.util.taskmanager.coroutine.CoroutineTaskScheduler;
import io.bidmachine.rendering.utils.taskmanager.CancellableTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpRequest {

    /**
     * Coroutine-backed scheduler used by start, with a single instance shared by every
     * HttpRequest.
     */
    private static final TaskScheduler DEFAULT_EXECUTOR = new CoroutineTaskScheduler();

    private final String url;
    private final HttpMethod method;
    /**
     * Raw maps whose entries are cast to String when applied, so a non-String entry throws
     * ClassCastException, which performRequest reports through onError.
     */
    private final Map headers;
    private final Map queryParams;
    /**
     * Values in milliseconds; null or negative leaves the connection's default in place.
     */
    private final Integer connectTimeout;
    private final Integer readTimeout;
    private final ResponseParser responseParser;
    private final ResponseCallback callback;

    /**
     * Set by startOn and cleared by cancel, which reads them to flag the fetch in flight.
     */
    private TaskScheduler executor;
    private CancellableTask currentTask;

    public HttpRequest(String url, HttpMethod method, Map headers, Map queryParams, Integer connectTimeout, Integer readTimeout, RequestOptions options, RequestExtras extras, ResponseParser responseParser, ResponseCallback callback) {
        this.url = url;
        this.method = method;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.responseParser = responseParser;
        this.headers = headers;
        this.queryParams = queryParams;
        this.callback = callback;
    }

    /**
     * Reading the response code sends the request. On a redirect status with a non-empty, valid
     * Location, this hop is disconnected and the method recurses, so 301 then 302 then 200 returns
     * the final 200 connection. A redirect without a usable Location is returned as is, and
     * performRequest reports it, for example as "Server response code - 302 " followed by the
     * server's message.
     */
    @NonNull
    private HttpURLConnection openConnection(@NonNull String target) throws IOException {
        URL url = new URL(target);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Redirects are followed manually so that each Location is validated and the same
            // method, headers and timeouts are applied to every hop.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestMethod(method.getValue());

            Set<Map.Entry> headers = this.headers.entrySet();
            for (Map.Entry header : headers) {
                connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
            }
            if (connectTimeout != null && connectTimeout >= 0) {
                connection.setConnectTimeout(connectTimeout);
            }
            if (readTimeout != null && readTimeout >= 0) {
                connection.setReadTimeout(readTimeout);
            }

            switch (BidMachineNetworkBridge.httpUrlConnectionGetResponseCode(connection)) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case 303: // SEE_OTHER
                case 305: // USE_PROXY
                case 307: // TEMPORARY_REDIRECT
                case 308: // PERMANENT_REDIRECT
                    String location = connection.getHeaderField("Location");
                    if (!TextUtils.isEmpty(location) && ConnectionUtils.isValidUrl(location)) {
                        ConnectionHelper.disconnect(connection);
                        return openConnection(location);
                    }
                    break;
            }
        } catch (Throwable throwable) {
            ConnectionHelper.disconnect(connection);
            throw throwable;
        }
        return connection;
    }

    /**
     * Forgets the scheduler and task, so a later cancel no longer touches an old task.
     */
    private void clearState() {
        executor = null;
        currentTask = null;
    }

    /**
     * Runs on the scheduler's thread from performRequest, or on the caller's thread when startOn's
     * execute throws. With no callback set, the error is dropped.
     */
    private void notifyError(@NonNull RequestError requestError) {
        if (callback != null) {
            callback.onError(requestError);
        }
    }

    private void notifySuccess(Object result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * For example, a 200 with StringResponseParser yields the UTF-8 body, a 200 with no parser or
     * a 204 yields null, and a 404 yields an error text built from the code and message.
     */
    private void performRequest() {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(ConnectionHelper.buildUrl(url, queryParams));
            int responseCode = BidMachineNetworkBridge.httpUrlConnectionGetResponseCode(connection);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (responseParser == null) {
                    notifySuccess(null);
                } else {
                    // A throw from the parser, or from onSuccess itself, is caught here and turned
                    // into onError.
                    try {
                        notifySuccess(responseParser.parse(connection));
                    } catch (Throwable throwable) {
                        notifyError(RequestError.fromThrowable(throwable));
                    }
                }
            } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                notifySuccess(null);
            } else {
                notifyError(new RequestError("Server response code - " + responseCode + " " + connection.getResponseMessage()));
            }
        } catch (Throwable throwable) {
            notifyError(RequestError.fromThrowable(throwable));
        } finally {
            // Runs whatever the outcome, so the connection is handed for disconnect after every
            // callback.
            ConnectionHelper.disconnect(connection);
        }
    }

    /**
     * The fields are copied to locals so each is read once. CancellableTask checks its flag only
     * when run starts, so once performRequest has begun, cancelling does not stop it or its
     * callback.
     */
    public void cancel() {
        TaskScheduler executor = this.executor;
        CancellableTask currentTask = this.currentTask;
        if (executor != null && currentTask != null) {
            executor.cancel(currentTask);
        }
        clearState();
    }

    public void start() {
        startOn(DEFAULT_EXECUTOR);
    }

    /**
     * Cancels any earlier fetch first, so calling this twice restarts the request with only the
     * newest task tracked. If execute throws, the error reaches the callback on this thread.
     */
    public void startOn(@NonNull TaskScheduler startOn) {
        cancel();
        executor = startOn;
        FetchTask task = new FetchTask();
        currentTask = task;
        try {
            startOn.execute(task);
        } catch (Throwable throwable) {
            notifyError(RequestError.fromThrowable(throwable));
        }
    }

    /**
     * Each constant holds the verb string passed to setRequestMethod.
     */
    public enum HttpMethod {
        Get("GET"),
        Post("POST");

        private final String value;

        HttpMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Starts with empty header and query maps and null timeouts. build passes these same map
     * objects to HttpRequest, so headers added after build also reach requests already built.
     */
    public static class Builder {
        private final String url;
        private final HttpMethod method;
        private final Map headers;
        private final Map queryParams;
        private Integer connectTimeout;
        private Integer readTimeout;
        private ResponseParser responseParser;
        private ResponseCallback callback;

        public Builder(String url, HttpMethod method) {
            this.url = url;
            this.method = method;
            headers = new HashMap<>();
            queryParams = new HashMap<>();
        }

        /**
         * A null or empty user agent is skipped, which keeps any User-Agent header set earlier.
         */
        public Builder setUserAgent(@Nullable String userAgent) {
            if (!TextUtils.isEmpty(userAgent)) {
                header("User-Agent", userAgent);
            }
            return this;
        }

        /**
         * Putting a name again replaces its value. The map is case-sensitive, so "User-Agent" and
         * "user-agent" would both be sent.
         */
        public Builder header(@NonNull String name, @NonNull String value) {
            headers.put(name, value);
            return this;
        }

        public Builder setResponseParser(ResponseParser responseParser) {
            this.responseParser = responseParser;
            return this;
        }

        public Builder setCallback(ResponseCallback callback) {
            this.callback = callback;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(url, method, headers, queryParams, connectTimeout, readTimeout, null, null, responseParser, callback);
        }

        /**
         * Starts on the shared default scheduler and returns the request so the caller can cancel
         * it.
         */
        public HttpRequest buildAndStart() {
            HttpRequest request = build();
            request.start();
            return request;
        }
    }

    /**
     * onSuccess receives the parser's result, or null for a 204 or when no parser is set.
     */
    public interface ResponseCallback {

        void onSuccess(Object result);

        void onError(@NonNull RequestError message);
    }

    /**
     * Called only after a 200; any throw is reported through onError.
     */
    public interface ResponseParser {

        @Nullable
        Object parse(URLConnection connection) throws IOException;
    }

    /**
     * Turns the raw body into the result; BytesResponseParser passes it a byte[].
     */
    public interface BodyConverter {

        Object convert(Object value);
    }

    public interface RequestOptions {
    }

    public interface RequestExtras {
    }

    /**
     * Reads the whole body into memory through StreamUtils.copy in 1024-byte chunks, then converts
     * it. The finally block flushes and closes both streams even when reading or converting fails.
     */
    public abstract static class BytesResponseParser implements ResponseParser, BodyConverter {

        @Nullable
        @Override
        public Object parse(@NonNull URLConnection connection) throws IOException {
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                inputStream = BidMachineNetworkBridge.urlConnectionGetInputStream(connection);
                outputStream = new ByteArrayOutputStream();
                StreamUtils.copy(inputStream, outputStream);
                return convert(outputStream.toByteArray());
            } finally {
                ConnectionUtils.flush(outputStream);
                ConnectionUtils.close(outputStream);
                ConnectionUtils.close(inputStream);
            }
        }
    }

    /**
     * Always decodes as UTF-8, whatever charset the response declares; bytes 0x68 0x69 become
     * "hi".
     */
    public static class StringResponseParser extends BytesResponseParser {

        @Nullable
        @Override
        public Object convert(@Nullable Object object) {
            // The cast expects the byte[] that parse passes; any other type throws
            // ClassCastException.
            return decode((byte[]) object);
        }

        public String decode(byte[] body) {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * Inner class so that it can call this request's performRequest. Extending CancellableTask
     * lets cancel skip it before it starts.
     */
    private class FetchTask extends CancellableTask {

        @Override
        public void doRun() {
            performRequest();
        }
    }
}
