/*
 * Looks up a named target and, if it is an instance of type, posts onTime(time) to it on the main
 * thread. A missing target or wrong type is reported under method and ends the run before anything
 * is posted.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.Task
import io.bidmachine.rendering.internal.TimeReceiver
import io.bidmachine.rendering.utils.MainThreadExecutor
import kotlinx.coroutines.CoroutineScope

class TimeLookupCoroutine(
    private val controller: RenderController,
    private val name: String,
    private val method: String,
    private val type: Class<*>,
    private val expected: String,
    private val time: Long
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
            // time is fixed at construction, so repeated runs send the same value, for example
            // 3000 every time.
            MainThreadExecutor.post(object : Task {
                override fun execute() {
                    (target as TimeReceiver).onTime(time)
                }
            })
        }
    }
}
