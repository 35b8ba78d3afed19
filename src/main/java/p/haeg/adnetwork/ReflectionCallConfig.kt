/*
 * Holds what one reflection-based extraction needs: where to run it and deliver its result, which
 * object and class to search with which md value and function name, and an optional callback that
 * receives the found WebView. The secondary constructor takes a strong source reference and fills
 * both dispatchers from N_2.a().
 */
package p.haeg.adnetwork

import B5.N_2
import android.webkit.WebView
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

internal class ReflectionCallConfig(
    val scope: CoroutineScope,
    val extractorDispatcher: CoroutineDispatcher,
    val callbackDispatcher: CoroutineDispatcher,
    val reflectionId: ReflectionId,
    val from: WeakReference<Any>,
    val md: Int,
    val jsWrapperFlow: AdSessionController?,
    val adNetworkClass: Class<*>,
    val functionName: String,
    val resultCallback: ((WebView?) -> Unit)?,
) {
    /**
     * The source is wrapped in a WeakReference here, so the config never keeps the caller's object
     * alive.
     */
    constructor(
        coroutineScope: CoroutineScope,
        reflectionId: ReflectionId,
        from: Any,
        md: Int,
        jsWrapperFlow: AdSessionController?,
        adNetworkClass: Class<*>,
        functionName: String,
        resultCallback: ((WebView?) -> Unit)? = null,
    ) : this(
        coroutineScope,
        N_2.a(),
        N_2.a(),
        reflectionId,
        WeakReference(from),
        md,
        jsWrapperFlow,
        adNetworkClass,
        functionName,
        resultCallback
        )

}
