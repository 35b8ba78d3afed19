/*
 * Gets the application Context of the current process by calling ActivityThread.currentApplication
 * through reflection, for callers that hold no Context.
 */
package com.vallania.sdk.base.common.util;

import android.app.Application;
import android.content.Context;

/**
 * Finds the application Context of the running process when none was handed in.
 */
public final class ApplicationUtil {
    private static final ApplicationUtil INSTANCE = new ApplicationUtil();

    public static ApplicationUtil getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        try {
            // Reflection reaches the framework method; any failure, such as the class or method
            // being absent, returns null instead of throwing.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            // currentApplication can return null before the application object exists, so null is
            // passed on.
            return app == null ? null : app.getApplicationContext();
        } catch (Exception e) {
            return null;
        }
    }
}
