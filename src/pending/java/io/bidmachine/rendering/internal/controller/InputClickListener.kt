/*
 * Turns each valid input into an onViewState call on a named target. The lookup runs in a
 * coroutine on the controller's scope and dispatcher context, and delivery is posted to the main
 * thread. After starting that work, the listener asks the controller's close receiver, if there is
 * one, to close.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.InputListener
import io.bidmachine.rendering.internal.Task
import io.bidmachine.rendering.internal.ViewStateReceiver
import io.bidmachine.rendering.utils.MainThreadExecutor
import io.bidmachine.util.InputData
import kotlinx.coroutines.launch

class InputClickListener internal constructor(
    private val controller: RenderController,
    private val name: String
) : InputListener<InputData> {
    override fun onInput(input: InputData) {
        // Invalid input launches nothing; the launched job belongs to scopeOf(), so it lives only
        // as long as that scope.
        if (input.isValid) controller.scopeOf().launch(controller.dispatchers().context()) {
            val target = controller.find(name)
            if (target == null) {
                // Failures are reported under the fixed method name onClickResolved and the
                // expected name TargetObject.
                controller.reportMissing("onClickResolved", name)
                return@launch
            }
            if (!ViewStateReceiver::class.java.isInstance(target)) {
                controller.reportWrongType("onClickResolved", name, "TargetObject")
                return@launch
            }

            if (ViewStateReceiver::class.java.isInstance(target)) {
                MainThreadExecutor.post(object : Task {
                    override fun execute() {
                        (target as ViewStateReceiver).onViewState(input.value)
                    }
                })
            }
        }
        // Runs for every input, valid or not, as soon as launch returns; it does not wait for the
        // lookup or the posted delivery.
        controller.closeReceiver()?.close()
    }
}
