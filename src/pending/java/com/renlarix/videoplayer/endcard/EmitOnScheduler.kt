/*
 * Invoking an EmitOnScheduler with a collector schedules a task on its scheduler, and that task
 * reads the parent's flow and passes each string to the collector.
 */
package com.renlarix.videoplayer.endcard

import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.concurrency.runOnScheduler
import com.renlarix.sdk.rx.Flow
import com.renlarix.sdk.rx.FlowCollector

/**
 * Re-emits the values of [flow] to the collector, running the collection on [scheduler].
 */
class EmitOnScheduler(
    val flow: Flow<String>,
    val scheduler: Schedulers
) : Function1<FlowCollector<String>, Unit> {

    class EmitOnSchedulerTask(
        var parent: EmitOnScheduler,
        var flowCollector: FlowCollector<String>
    ) : Function0<Unit> {

        override fun invoke() {
            // Each value given to this lambda goes to the collector unchanged.
            parent.flow.down {
                flowCollector.emit(it)
            }
        }
    }

    override fun invoke(flowCollector: FlowCollector<String>) {
        // The flow is read only when the scheduler runs this task.
        runOnScheduler(scheduler, EmitOnSchedulerTask(this, flowCollector))
    }
}
