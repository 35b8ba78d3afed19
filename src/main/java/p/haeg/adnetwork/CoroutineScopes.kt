/*
 * Builds scopes from a SupervisorJob, the context from N_2.a() and a shared exception handler.
 * lazyScope is created once and reused, while scope and defaultScope return a new scope on every
 * read.
 */
package p.haeg.adnetwork

import B5.N_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

internal object CoroutineScopes {

    val lazyScope: CoroutineScope by lazy { createScope() }

    val scope: CoroutineScope
        get() {
            return createScope()
        }

    val defaultScope: CoroutineScope
        get() {
            return createScope()
        }

    private fun createScope() =
        CoroutineScope(SupervisorJob() + N_2.a() + JsonUtils2.exceptionHandler)

    fun cancelScope(scope: CoroutineScope?) {
        if (scope?.isActive == true) {
            scope.cancel()
        }
    }

}
