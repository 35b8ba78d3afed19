/*
 * Models initialization status as three singleton states plus Failed, which carries a failure
 * reason. The singletons override toString to print their names, while Failed uses the data class
 * default.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.InitializationFailureReason

sealed class InitState {
    object Initialized : InitState() {
        override fun toString(): String {
            return "Initialized"
        }
    }
    object NotInitialized : InitState() {
        override fun toString(): String {
            return "NotInitialized"
        }
    }
    object Initializing : InitState() {
        override fun toString(): String {
            return "Initializing"
        }
    }
    data class Failed(val reason: InitializationFailureReason) : InitState()
}
