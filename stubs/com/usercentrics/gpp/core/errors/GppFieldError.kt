/*
 * Stand-in for the Usercentrics GPP library's com.usercentrics.gpp.core.errors.GppFieldError, the error that
 * GppSection's field accessors declare.
 */
package com.usercentrics.gpp.core.errors

class GppFieldError(message: String) : Exception(message)
