/*
 * Forwards debug and error messages unchanged to KPLogger under the caller's tag.
 */
package co.galvodex.utils

import com.cymevia.general.utils.KPLogger

/**
 * The wrapper class of KPLogger
 */
internal object Logger {

    fun d(tag: String, message: String) {
        KPLogger.d(tag, message)
    }

    fun e(tag: String, message: String) {
        KPLogger.e(tag, message)
    }

}
