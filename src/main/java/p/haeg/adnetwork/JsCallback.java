/*
 * Wraps a ValueCallback so it fires at most once: the first value goes to the delegate, exceptions
 * are logged and reported, out-of-memory errors are only logged, and the delegate is dropped
 * afterwards so later values are ignored.
 */
package p.haeg.adnetwork;

import android.webkit.ValueCallback;

import androidx.annotation.Nullable;

public class JsCallback<T> implements ValueCallback<T> {

    public ValueCallback<T> delegate;

    public JsCallback(@Nullable ValueCallback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onReceiveValue(T param) {
        try {
            if (delegate != null) {
                delegate.onReceiveValue(param);
            }
        } catch (Exception throwable) {
            ErrorLogger.log(throwable);
            CrashReporter.INSTANCE.report(throwable, "saved_exception", ErrorCode.SDK_EXCEPTION, "exception", null);
        } catch (OutOfMemoryError memoryError) {
            ErrorLogger.log(memoryError);
        } finally {
            delegate = null;
        }
    }

}
