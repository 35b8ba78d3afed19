/*
 * Stand-in for the BidMachine SDK's io.bidmachine.util.ViewUtils, with the two members that ScreenshotCapture
 * calls: the window that shows a view, and the view's bounds in that window.
 */
package io.bidmachine.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

public final class ViewUtils {

    public static Window getWindow(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? ((Activity) context).getWindow() : null;
    }

    public static Rect getBounds(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
