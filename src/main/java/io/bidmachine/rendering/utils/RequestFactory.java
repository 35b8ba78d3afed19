/*
 * Builds a NetworkTask from a base URL, request type, content type, headers, user agent and a
 * process function.
 */
package io.bidmachine.rendering.utils;

import io.bidmachine.rendering.model.RequestType;
import io.bidmachine.util.network.NetworkTask;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface RequestFactory {

    NetworkTask createRequest(
            String baseUrl,
            RequestType requestType,
            String contentType,
            List headers,
            String userAgent,
            Function1 process);
}
