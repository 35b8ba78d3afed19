/*
 * Single-method callback that signals a stop, taking no arguments.
 */
package p.haeg.adnetwork;

public interface StopListener {
    void onStop();
}
