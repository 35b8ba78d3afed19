/*
 * Extends DefaultAdState with a coroutine scope that is created on first access and cancelled when
 * this state is destroyed.
 */
package io.bidmachine.rendering.internal.state

import io.bidmachine.rendering.internal.CoroutineDispatchers

internal class LazyAdState(
    parent: String,
    val coroutineDispatchers: CoroutineDispatchers
) : DefaultAdState(parent) {

    /**
     * PUBLICATION lets racing threads each build a scope, and every one they build registers as an
     * observer, but only one is kept.
     */
    private val lazyScope = lazy(LazyThreadSafetyMode.PUBLICATION) {
        AdStateScope(
            adState = this,
            coroutineDispatchers = coroutineDispatchers,
        )
    }

    val scope: AdStateScope
        get() = lazyScope.value
}
