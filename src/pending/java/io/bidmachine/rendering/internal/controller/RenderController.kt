/*
 * Routes actions to components found by id, doing the work in Task objects that are posted to the
 * main thread. Each private suspend helper takes the same path. It looks up the component, reports
 * when none is found, and reports when the component fails a Class.isInstance check against the
 * caller's type. Otherwise it posts a Task whose perform casts the component and makes one call on
 * it. The nested Task classes hold a component as Any? and make a single call on it when perform
 * runs. Every Task starts through TaskRunner.execute and passes failures to
 * TaskFailureHandler.handle along with itself.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.iab.utils.IabEvent
import io.bidmachine.rendering.internal.Dismissible
import io.bidmachine.rendering.internal.IntReceiver
import io.bidmachine.rendering.internal.RenderEngine
import io.bidmachine.rendering.internal.StringReceiver
import io.bidmachine.rendering.internal.Task
import io.bidmachine.rendering.internal.TaskFailureHandler
import io.bidmachine.rendering.internal.TimeReceiver
import io.bidmachine.rendering.utils.MainThreadExecutor
import io.bidmachine.rendering.utils.StateListener
import io.bidmachine.util.TaskRunner

/**
 * Holds no state of its own. Each helper gets its target type and arguments on each call, and each
 * nested task keeps only the component given to its constructor.
 */
internal class RenderController {

    // Looks up the component and, when it has the expected type, runs the action on the main thread.
    private suspend fun setRenderErrors(componentId: String, actionName: String, componentType: Class<*>, typeName: String, index: Int?) {
        // The lookup runs before anything is posted, so only the work on the component reaches the
        // main thread.
        val controller = this.findComponent(componentId)
        // A null result stops here: nothing is posted and only reportMissingComponent is called.
        if (controller == null) {
            reportMissingComponent(actionName, componentId)
        } else if (componentType.isInstance(controller)) {
            // The Task captures controller and index, so perform uses this call's values whenever
            // the executor runs it.
            MainThreadExecutor.post(object : Task {
                // Passing the Task itself lets the handler see which task failed.
                override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
                override fun perform() {
                    // This cast is to StateListener whatever componentType was checked above.
                    // Callers must pass StateListener or a subtype; a checked class that does not
                    // implement StateListener makes this line throw ClassCastException.
                    val listener = controller as StateListener
                    // Only whether index is null reaches bindListener, as the third argument, and
                    // index's value is never read. The second argument is always true. The nested
                    // Task is handed to bindListener instead of being posted here.
                    bindListener(listener, true, index != null, object : Task {
                        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
                        override fun perform() {
                            // Sets the listener's state to true; when this runs depends on
                            // bindListener.
                            listener.updateState(true)
                        }
                        // Like the outer task, this one starts through TaskRunner.execute, not by
                        // calling perform directly.
                        override fun run() { TaskRunner.execute(this) }
                    })
                }
                override fun run() { TaskRunner.execute(this) }
            })
        } else {
            // Reached when a component exists but is not an instance of componentType; typeName is
            // used only for this report.
            reportTypeMismatch(actionName, componentId, typeName)
        }
    }

    /**
     * perform casts without a check, so controller must implement Dismissible; a null or other
     * value makes the cast throw when perform runs.
     */
    class DismissAdTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as Dismissible
            ctrl.dismiss()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Same body as DismissAdTask: casts to Dismissible and calls dismiss.
     */
    class HideAdTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as Dismissible
            ctrl.dismiss()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Also casts to Dismissible and calls dismiss, with the same precondition on controller.
     */
    class CloseAdTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as Dismissible
            ctrl.dismiss()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Also casts to Dismissible and calls dismiss, with the same precondition on controller.
     */
    class ResetAdTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as Dismissible
            ctrl.dismiss()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Delivers value to the component's StringReceiver.receive on the main thread, after the same
     * lookup, absence report and type check as the other helpers.
     */
    private suspend fun assignHandlerSafely(componentId: String, actionName: String, componentType: Class<*>, typeName: String, value: String) {
        val controller = this.findComponent(componentId)
        if (controller == null) {
            reportMissingComponent(actionName, componentId)
        } else if (componentType.isInstance(controller)) {
            // perform casts to StringReceiver regardless of componentType, so the checked type
            // must be StringReceiver or a subtype.
            MainThreadExecutor.post(object : Task {
                override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
                override fun perform() {
                    (controller as StringReceiver).receive(value)
                }
                override fun run() { TaskRunner.execute(this) }
            })
        } else {
            reportTypeMismatch(actionName, componentId, typeName)
        }
    }

    /**
     * Passes event to the component's dispatchEvent on the main thread; the posted Task holds a
     * reference to the same event object.
     */
    private suspend fun initializeEngine(componentId: String, actionName: String, componentType: Class<*>, typeName: String, event: IabEvent) {
        val controller = this.findComponent(componentId)
        if (controller == null) {
            reportMissingComponent(actionName, componentId)
        } else if (componentType.isInstance(controller)) {
            // perform casts to Dismissible, so the check above covers this cast only when
            // componentType is Dismissible or a subtype.
            MainThreadExecutor.post(object : Task {
                override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
                override fun perform() {
                    (controller as Dismissible).dispatchEvent(event)
                }
                override fun run() { TaskRunner.execute(this) }
            })
        } else {
            reportTypeMismatch(actionName, componentId, typeName)
        }
    }

    /**
     * Casts the held component to RenderEngine and calls render; the component must implement
     * RenderEngine or the cast throws when perform runs.
     */
    class ResumeRenderTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as RenderEngine
            ctrl.render()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Same body as ResumeRenderTask: casts to RenderEngine and calls render.
     */
    class PrepareRenderTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as RenderEngine
            ctrl.render()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Also casts to RenderEngine and calls render, with the same precondition.
     */
    class ShowRenderTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as RenderEngine
            ctrl.render()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Also casts to RenderEngine and calls render, with the same precondition.
     */
    class RefreshRenderTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as RenderEngine
            ctrl.render()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * value may be null and reaches IntReceiver.receive unchanged; no default takes its place.
     */
    private suspend fun cacheEventValue(componentId: String, actionName: String, componentType: Class<*>, typeName: String, value: Int?) {
        val controller = this.findComponent(componentId)
        if (controller == null) {
            reportMissingComponent(actionName, componentId)
        } else if (componentType.isInstance(controller)) {
            // perform casts to IntReceiver regardless of componentType, so the checked type must
            // be IntReceiver or a subtype.
            MainThreadExecutor.post(object : Task {
                override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
                override fun perform() {
                    (controller as IntReceiver).receive(value)
                }
                override fun run() { TaskRunner.execute(this) }
            })
        } else {
            reportTypeMismatch(actionName, componentId, typeName)
        }
    }

    /**
     * Takes no payload; the posted Task only calls resetState on the component as a StateListener.
     */
    private suspend fun registerCallback(componentId: String, actionName: String, componentType: Class<*>, typeName: String) {
        val controller = this.findComponent(componentId)
        if (controller == null) {
            reportMissingComponent(actionName, componentId)
        } else if (componentType.isInstance(controller)) {
            // As in the other helpers, componentType must be StateListener or a subtype for the
            // check to cover the cast in perform.
            MainThreadExecutor.post(object : Task {
                override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
                override fun perform() {
                    (controller as StateListener).resetState()
                }
                override fun run() { TaskRunner.execute(this) }
            })
        } else {
            reportTypeMismatch(actionName, componentId, typeName)
        }
    }

    /**
     * Casts the held component to TimeReceiver and calls pause; no check guards against a null or
     * non-TimeReceiver value.
     */
    class PauseTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as TimeReceiver
            ctrl.pause()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Same body as PauseTask: casts to TimeReceiver and calls pause.
     */
    class PauseRetryTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as TimeReceiver
            ctrl.pause()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Also casts to TimeReceiver and calls pause, with the same precondition.
     */
    class PauseSyncTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as TimeReceiver
            ctrl.pause()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Also casts to TimeReceiver and calls pause, with the same precondition.
     */
    class PauseDeferredTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as TimeReceiver
            ctrl.pause()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Casts the held component to TimeReceiver and calls start; the cast throws when perform runs
     * if the component does not implement it.
     */
    class StartPlaybackTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as TimeReceiver
            ctrl.start()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Same body as StartPlaybackTask: casts to TimeReceiver and calls start.
     */
    class StartPlaybackRetryTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as TimeReceiver
            ctrl.start()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Also casts to TimeReceiver and calls start, with the same precondition.
     */
    class StartPlaybackSyncTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as TimeReceiver
            ctrl.start()
        }
        override fun run() { TaskRunner.execute(this) }
    }

    /**
     * Also casts to TimeReceiver and calls start, with the same precondition.
     */
    class StartPlaybackDeferredTask(private val controller: Any?) : Task {
        override fun onError(e: Throwable) { TaskFailureHandler.handle(this, e) }
        override fun perform() {
            val ctrl = controller as TimeReceiver
            ctrl.start()
        }
        override fun run() { TaskRunner.execute(this) }
    }
}
