/*
 * Looks up a named target and, if it is an instance of type, posts onProgress(position, duration,
 * fraction) to it on the main thread. A missing target or wrong type is reported through the
 * controller and ends the run.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ProgressReceiver
import io.bidmachine.rendering.internal.Task
import io.bidmachine.rendering.utils.MainThreadExecutor
import kotlinx.coroutines.CoroutineScope

class ProgressLookupCoroutine(
    private val controller: RenderController,
    private val name: String,
    private val method: String,
    private val type: Class<*>,
    private val expected: String,
    private val position: Long,
    private val duration: Long,
    private val fraction: Float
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
            // The three values are passed as given. Nothing here checks that fraction matches
            // position/duration: for example, 500 and 1000 with 0.9 is delivered unchanged.
            MainThreadExecutor.post(object : Task {
                override fun execute() {
                    (target as ProgressReceiver).onProgress(position, duration, fraction)
                }
            })
        }
    }
}
