/*
 * Stand-in for the BidMachine SDK's io.bidmachine.rendering.model.RequestType, named as a parameter type by
 * rendering/utils/RequestFactory; the tree uses none of its values.
 */
package io.bidmachine.rendering.model;

public enum RequestType {
}
