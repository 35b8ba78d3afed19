/*
 * Enum of two signal states whose `toString` returns the lowercase text value, not the constant
 * name.
 */
package com.usercentrics.sdk.services.gpp

enum class SignalStatus(val value: String) {

    NOT_READY("not ready"),
    READY("ready");

    override fun toString(): String = value
}
