/*
 * Looks up a named target and, if it is an instance of type, hands it on the main thread to
 * owner.applyPause as a StateListener, together with a PauseStateApplyTask that hides it. The
 * controller only performs the lookup and reports errors, and owner may be a different controller.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.Task
import io.bidmachine.rendering.utils.MainThreadExecutor
import io.bidmachine.rendering.utils.StateListener
import kotlinx.coroutines.CoroutineScope

class TargetLookupCoroutine(
    private val controller: RenderController,
    private val name: String,
    private val method: String,
    private val type: Class<*>,
    private val expected: String,
    private val owner: RenderController,
    private val flag: Int?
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
            MainThreadExecutor.post(object : Task {
                override fun execute() {
                    val listener = target as StateListener
                    // The second argument is always false. The third is true only when flag is
                    // non-null, and its value is ignored: flag = 0 gives true, and null gives
                    // false.
                    owner.applyPause(listener, false, flag != null, PauseStateApplyTask(listener))
                }
            })
        }
    }
}
