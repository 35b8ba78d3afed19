/*
 * Hides the given StateListener by calling setVisible(false) when executed; TargetLookupCoroutine
 * passes it to applyPause.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.Task
import io.bidmachine.rendering.utils.StateListener

internal class PauseStateApplyTask internal constructor(private val listener: StateListener) : Task {
    override fun execute() {
        listener.setVisible(false)
    }
}
