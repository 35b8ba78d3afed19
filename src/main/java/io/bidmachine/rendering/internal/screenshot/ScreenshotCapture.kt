/*
 * Copies the pixels a view covers in its window into a new bitmap with PixelCopy. Each early
 * failure goes straight to the listener: an API level below 26, no window, a bitmap that cannot be
 * created, or a request that throws. Otherwise PixelCopyListener is given the listener and bitmap
 * and receives the copy result on the given handler.
 */
package io.bidmachine.rendering.internal.screenshot

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.view.PixelCopy
import android.view.View
import android.view.Window
import io.bidmachine.util.ViewUtils

internal object ScreenshotCapture {

    fun capture(
        view: View,
        handler: Handler,
        config: Bitmap.Config,
        screenshotListener: ScreenshotListener,
    ) {
        // PixelCopy of a window is only available from API 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            screenshotListener.onFailed()
            return
        }

        val bgWindow = ViewUtils.getWindow(view)
        if (bgWindow == null) {
            screenshotListener.onFailed()
            return
        }

        val bounds = ViewUtils.getBounds(view)
        val bitmap = runCatching {
            // createBitmap throws when the bounds have zero width or height or memory runs out,
            // and either case ends in onFailed with no copy requested.
            Bitmap.createBitmap(bounds.width(), bounds.height(), config)
        }.getOrElse {
            screenshotListener.onFailed()
            return
        }

        val bitmapListener = PixelCopyListener(screenshotListener, bitmap)

        // The copy completes later on the handler's thread, so only an exception thrown by the
        // request call itself is reported here.
        runCatching { PixelCopy.request(bgWindow, bounds, bitmap, bitmapListener, handler) }
            .getOrElse { screenshotListener.onFailed() }
    }

}
