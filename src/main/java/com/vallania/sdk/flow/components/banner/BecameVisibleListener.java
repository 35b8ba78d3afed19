/*
 * Callback fired once when a tracked banner view first counts as visible.
 */
package com.vallania.sdk.flow.components.banner;

public interface BecameVisibleListener {
    void onBecameVisible();
}
