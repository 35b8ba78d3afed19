/*
 * Stand-in for the BidMachine SDK's io.bidmachine.util.network.NetworkTask, the return type of
 * rendering/utils/RequestFactory; the tree calls none of its members.
 */
package io.bidmachine.util.network;

public abstract class NetworkTask {
}
