/*
 * Receives a ready signal plus enabled and visible state changes.
 */
package io.bidmachine.rendering.utils;

public interface StateListener {

    void onReady();

    void setEnabled(boolean enabled);

    void setVisible(boolean visible);
}
