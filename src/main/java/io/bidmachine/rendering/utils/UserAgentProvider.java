/*
 * Supplies a user-agent string, or null when there is none.
 */
package io.bidmachine.rendering.utils;

import androidx.annotation.Nullable;

public interface UserAgentProvider {

    @Nullable String getUserAgent();
}
