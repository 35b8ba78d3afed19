package com.vallania.sdk.base.common.util;

import android.app.Activity;
import android.graphics.Rect;

public final class StatusBarHelper {
    private StatusBarHelper() {}

    /** The height of the status bar above the activity's content, in pixels. */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame's top is the space the status bar takes. A negative value is clamped
        // to 0.
        return Math.max(0, frame.top);
    }
}
