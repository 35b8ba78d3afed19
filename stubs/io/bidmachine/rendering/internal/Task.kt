/*
 * Stand-in for the BidMachine SDK's io.bidmachine.rendering.internal.Task, with the member that the
 * controller tasks implement.
 */
package io.bidmachine.rendering.internal

interface Task {
    fun execute()
}
