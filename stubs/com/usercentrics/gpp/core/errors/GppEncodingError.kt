/*
 * Stand-in for the Usercentrics GPP library's com.usercentrics.gpp.core.errors.GppEncodingError, the error
 * that GppSection.encode() declares.
 */
package com.usercentrics.gpp.core.errors

class GppEncodingError(message: String) : Exception(message)
