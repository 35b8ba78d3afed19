/*
 * A singleton that maps provider names to ApiProvider instances. The constructor fills the map
 * once with "IsReady", "VideoPlayer" and an inline "Storage" provider. Callers either look a
 * provider up by name or pass an ApiCallConfig. The config's expression is parsed into a provider
 * and an action, and its params and sync flag go straight to that provider with no ad model. An
 * unknown provider or a malformed expression answers null.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.FileDownloadCallback;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.flow.context.FlowContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The flow APIs by name, and the calls written as "@{Provider.action()}". "Storage.downloadFile"
 * answers the cached file of params' "file_url", downloading it first when needed.
 */
public final class ApiRegistry {
    public static final ApiRegistry INSTANCE = new ApiRegistry();
    /**
     * Matches the whole expression only. For example, "@{Storage.downloadFile()}" gives group 1
     * "Storage" and group 2 "downloadFile"; anything written inside the parentheses fails to
     * match.
     */
    private static final Pattern CALL = Pattern.compile("@\\{(\\w+)\\.(\\w+)\\(\\)\\}");

    private final Map<String, ApiProvider> providers = new ConcurrentHashMap<>();

    private ApiRegistry() {
        providers.put("IsReady", new IsReadyApiProvider());
        providers.put("VideoPlayer", new VideoPlayerApiProvider());
        providers.put("Storage", (action, param, adModel, context, sync, resultCallback) -> {
            // a download without a callback (a preload) answers nobody
            ApiResultCallback callback = resultCallback != null ? resultCallback : result -> { };
            String url = param instanceof Map ? (String) ((Map<?, ?>) param).get("file_url") : null;
            if (!"downloadFile".equals(action) || url == null) {
                callback.onResult(null);
            } else if (FileCache.isCached(100, url)) {
                callback.onResult(FileCache.getCacheFile(url));
            } else {
                FileDownloadManager.downloadFile(url, new FileDownloadCallback() {
                    @Override
                    public void onSuccess(String fileUrl, String path) {
                        callback.onResult(FileCache.getCacheFile(fileUrl));
                    }

                    @Override
                    public void onProgress(String fileUrl, int progress) {
                    }

                    @Override
                    public void onFailed(String fileUrl, String errorCode) {
                        // A failed download answers null, just like an unknown action or a missing
                        // URL, so the caller cannot tell these cases apart.
                        callback.onResult(null);
                    }
                });
            }
        });
    }

    public ApiProvider getProvider(String name) {
        return providers.get(name);
    }

    public void execute(ApiCallConfig config, FlowContext context, ApiResultCallback callback) {
        Matcher m = CALL.matcher(config.expression);
        ApiProvider provider = m.matches() ? providers.get(m.group(1)) : null;
        if (provider == null) {
            // The callback must not be null here, because this path calls it directly.
            callback.onResult(null);
            return;
        }
        provider.execute(m.group(2), config.params, null, context, config.sync, callback);
    }
}
