/*
 * Marks a cancellation as a CancellationException subtype, with no message or cause.
 */
package p.haeg.adnetwork

import java.util.concurrent.CancellationException

internal class ScopeCancellationException : CancellationException()
