/*
 * Calls release on the held object at execution, after casting it from Any to Releasable.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.Releasable
import io.bidmachine.rendering.internal.Task

class ReleaseTaskC(private val releasable: Any) : Task {
    override fun execute() {
        (releasable as Releasable).release()
    }
}
