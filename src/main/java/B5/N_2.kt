package B5

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The SDK's coroutine dispatchers: a() for work, b() for I/O, c() for the main thread. */
object N_2 {
    @JvmStatic
    fun a(): CoroutineDispatcher = Dispatchers.Default

    @JvmStatic
    fun b(): CoroutineDispatcher = Dispatchers.IO

    /**
     * Dispatchers.Main needs a main dispatcher on the classpath, or using it throws.
     */
    @JvmStatic
    fun c(): CoroutineDispatcher = Dispatchers.Main
}
