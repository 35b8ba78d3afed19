/*
 * Stores crash traces in SharedPrefs and turns them, and live SDK exceptions, into error events.
 * reportCrash sorts a failure into an app crash, which is stored as-is, or an SDK crash, which
 * goes through shouldReport. report passes a live exception through the same gate and sends it at
 * once, while sendCrashes flushes both stored crash keys. shouldReport drops IOExceptions and
 * repeats of a stored trace within a day, and sendEvent removes a key's stored text after sending
 * it.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.MibeFen;

import java.io.IOException;

public enum CrashReporter {
    INSTANCE;

    /**
     * Returns true only when the failure counts as SDK-side and passes shouldReport under
     * "saved_exception_crash"; other failures are stored under "saved_a_crash" for the next
     * sendCrashes, and the method returns false.
     */
    public boolean reportCrash(@NonNull Exception e) {

        if (!isSdkFailure(e)) {
            SharedPrefs.getInstance().putStringAsync("saved_a_crash", ClassAvailability.stackTraceToString(e));
            return false;
        } else {
            return shouldReport(e, "saved_exception_crash");
        }
    }

    public void report(@NonNull Throwable throwable, @NonNull String key, @NonNull ErrorCode errorCode, @NonNull String message, @Nullable AdParams adParams) {
        // Makes the Throwable the cause of a new Exception so that the Exception overload's gate
        // and sending apply.
        report(new Exception(throwable), key, errorCode, message, adParams);
    }

    public void report(@NonNull Exception e, @NonNull String key, @NonNull ErrorCode errorCode, @NonNull String message, @Nullable AdParams adParams) {
        if (!shouldReport(e, key)) {
            return;
        }
        sendEvent(key, errorCode, message, adParams);
    }

    public void sendCrashes(@Nullable AdParams adParams) {
        // SDK crashes go first, then app crashes; for these two codes sendEvent sends nothing when
        // the key holds no stored text.
        sendEvent("saved_exception_crash", ErrorCode.SDK_CRASH, "crash", adParams);
        sendEvent("saved_a_crash", ErrorCode.APP_CRASH, "app_crash", adParams);
    }

    /**
     * Looks only at the cause's cause. With fewer than two levels of cause the failure counts as
     * SDK-side; otherwise it is SDK-side only if some frame's class name starts with one of the
     * two package prefixes.
     */
    public final boolean isSdkFailure(@NonNull Exception e) {
        Throwable cause = e.getCause();
        if (cause != null && cause.getCause() != null) {
            StackTraceElement[] stackTrace = cause.getCause().getStackTrace();
            for (StackTraceElement element : stackTrace) {
                if (element.getClassName().startsWith("p.haeg.adnetwork") || element.getClassName().startsWith("com.mibefen")) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final boolean isIoException(Exception e) {
        return e instanceof IOException;
    }

    public final boolean shouldReport(@NonNull Exception e, @NonNull String key) {
        boolean result = true;
        if (isIoException(e)) {
            result = false;
        } else {
            // The full trace text is both what the cooldown compares and what gets stored with a
            // timestamp when the report goes ahead.
            String stringException = ClassAvailability.stackTraceToString(e);
            if (!isCooldownPassed(key, stringException)) {
                result = false;
            } else {
                SharedPrefs.getInstance().putTimedString(key, stringException);
            }
        }
        return result;
    }

    public final boolean isCooldownPassed(@NonNull String key, @NonNull String stringException) {
        // A repeat is a trace that contains the text stored under key + "_last"; only repeats must
        // wait more than 86400000 ms (one day). When no time is stored, the default 0 makes the
        // gap huge, so the check passes.
        String special = SharedPrefs.getInstance().getString(key + "_last", null);
        if (special != null && stringException.contains(special)) {
            long lastTime = SharedPrefs.getInstance().getLong(key + "_last_time", 0L);
            return (System.currentTimeMillis() - lastTime) > 86400000L;
        }
        return true;
    }

    public final void sendEvent(@NonNull String key, @NonNull ErrorCode errorCode, @NonNull String message, @Nullable AdParams adParams) {
        if (MibeFen.getContext() != null) {
            String crash = SharedPrefs.getInstance().getString(key, null);
            // crash events are only sent when a crash was stored
            if (crash != null || (errorCode != ErrorCode.SDK_CRASH && errorCode != ErrorCode.APP_CRASH)) {
                String errorMessage;
                if (errorCode == ErrorCode.SDK_EXCEPTION) {
                    MibeFenInternal mibeFen = MibeFenInternal.INSTANCE;
                    // SDK exceptions get the ad store's text placed before the message, separated
                    // by a newline.
                    errorMessage = mibeFen.getAdStore().toString() + "\n" + message;
                } else {
                    errorMessage = message;
                }
                if (adParams == null) {
                    adParams = new AdParams("", null);
                }
                // Extra info carries at most the first 5000 characters of the stored text for this
                // key.
                adParams.setExtraInfo(ClassAvailability.safeSubstring(crash, 0, 5000));
                ErrorReporter.send(key, errorCode, errorMessage, "", adParams);
                // Sent once: the next start finds nothing stored under the key.
                SharedPrefs.getInstance().remove(key);
            }
        }
    }
}
