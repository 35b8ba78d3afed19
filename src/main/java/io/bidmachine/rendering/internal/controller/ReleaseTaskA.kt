/*
 * Releases the held object when executed, casting it to Releasable only at that point.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.Releasable
import io.bidmachine.rendering.internal.Task

/**
 * A non-Releasable argument is accepted here and fails with ClassCastException only in execute.
 */
class ReleaseTaskA(private val releasable: Any) : Task {
    override fun execute() {
        (releasable as Releasable).release()
    }
}
