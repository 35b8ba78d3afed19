/*
 * Looks up a named target through the controller and, if it is an instance of type, posts its
 * onClose call to the main thread. A missing target or a class mismatch is reported to the
 * controller under method, and the run ends without posting anything.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.CloseReceiver
import io.bidmachine.rendering.internal.Task
import io.bidmachine.rendering.utils.MainThreadExecutor
import kotlinx.coroutines.CoroutineScope

class CloseLookupCoroutine(
    private val controller: RenderController,
    private val name: String,
    private val method: String,
    private val type: Class<*>,
    private val expected: String
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        val target = controller.find(name)
        if (target == null) {
            controller.reportMissing(method, name)
            return
        }
        // isInstance also accepts subclasses and implementers; expected is only the type name
        // written into the report.
        if (!type.isInstance(target)) {
            controller.reportWrongType(method, name, expected)
            return
        }

        if (type.isInstance(target)) {
            // The lookup runs in the calling coroutine, and only the onClose call moves to the
            // main thread.
            MainThreadExecutor.post(object : Task {
                override fun execute() {
                    (target as CloseReceiver).onClose()
                }
            })
        }
    }
}
