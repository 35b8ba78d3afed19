/*
 * Stand-in for the BidMachine SDK's io.bidmachine.util.CancellableRunnable: a task whose cancelled flag
 * the executors set (the member that rendering/utils/taskmanager calls).
 */
package io.bidmachine.util;

public interface CancellableRunnable {

    void setCancelled(boolean cancelled);
}
