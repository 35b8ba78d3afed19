/*
 * Runs a wrapped Runnable once. It reports any failure except IllegalStateException, then drops
 * the reference.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

public class SafeRunnable implements Runnable {

    public Runnable wrapped;

    public SafeRunnable(@NonNull Runnable runnable) {
        this.wrapped = runnable;
    }

    @Override
    public void run() {
        try {
            this.wrapped.run();
        } catch (Exception | OutOfMemoryError e) {
            if ( !(e instanceof IllegalStateException ) ) {
                CrashReporter.INSTANCE.report(e, "saved_exception", ErrorCode.SDK_EXCEPTION, "exception", null);
            }
        } finally {
            // Clearing the reference in finally frees the task. A second run() hits a
            // NullPointerException inside the try, which is caught and reported.
            this.wrapped = null;
        }
    }
}
