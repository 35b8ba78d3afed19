/*
 * Cancellation exception whose message puts fixed text before the given reason.
 */
package com.usercentrics.sdk.errors

import java.util.concurrent.CancellationException

class InitializationCancelledCancellationException(reason: String) :
    CancellationException("SDK initialization was cancelled: $reason")
