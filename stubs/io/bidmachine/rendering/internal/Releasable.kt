/*
 * Stand-in for the BidMachine SDK's io.bidmachine.rendering.internal.Releasable, with the member that
 * ReleaseTaskA calls.
 */
package io.bidmachine.rendering.internal

interface Releasable {
    fun release()
}
