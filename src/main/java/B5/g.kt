package B5

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launch helper: runs block in scope on dispatcher. */
object g {
    /**
     * The Job can cancel block; failures go to the scope's exception handling.
     */
    fun d(scope: CoroutineScope, dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(dispatcher, block = block)
}
