/*
 * Looks up a named target and, if it is an instance of type, sets the target's isEnabled property
 * to visible on the main thread. A missing target or wrong type is reported to the controller and
 * ends the run.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.Task
import io.bidmachine.rendering.utils.MainThreadExecutor
import io.bidmachine.rendering.utils.StateListener
import kotlinx.coroutines.CoroutineScope

class VisibilityLookupCoroutine(
    private val controller: RenderController,
    private val name: String,
    private val method: String,
    private val type: Class<*>,
    private val expected: String,
    private val visible: Boolean
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        val target = controller.find(name)
        if (target == null) {
            controller.reportMissing(method, name)
            return
        }
        if (!type.isInstance(target)) {
            controller.reportWrongType(method, name, expected)
            return
        }

        if (type.isInstance(target)) {
            // The value written is isEnabled, not setVisible, so visible = false disables the
            // listener rather than hiding it.
            MainThreadExecutor.post(object : Task {
                override fun execute() {
                    (target as StateListener).isEnabled = visible
                }
            })
        }
    }
}
