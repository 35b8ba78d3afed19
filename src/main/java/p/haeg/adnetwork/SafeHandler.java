/*
 * A Handler that runs on the main looper or on the calling thread's looper. It catches Exceptions
 * and OutOfMemoryError thrown while dispatching, handling or queuing messages and reports them
 * through CrashReporter, so they do not propagate to the thread.
 */
package p.haeg.adnetwork;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

public class SafeHandler extends Handler {

    public SafeHandler(ThreadType threadType) {
        // For any ThreadType other than MAIN, the constructing thread must already have a looper.
        super(threadType == ThreadType.MAIN ? Looper.getMainLooper() : Looper.myLooper());
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorCode.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        try {
            super.handleMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorCode.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public boolean sendMessageAtTime(@NonNull Message msg, long uptimeMillis) {
        try {
            return super.sendMessageAtTime(msg, uptimeMillis);
        } catch (Exception | OutOfMemoryError e) {
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorCode.SDK_EXCEPTION, "exception", null);
        }
        // A send that threw reports false, as Handler does for a message that was not queued.
        return false;
    }


}
