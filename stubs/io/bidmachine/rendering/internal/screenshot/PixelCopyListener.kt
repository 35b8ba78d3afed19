/*
 * Stand-in for the BidMachine SDK's PixelCopy callback used by ScreenshotCapture: a finished copy hands the
 * bitmap to the screenshot listener, any other result reports a failure.
 */
package io.bidmachine.rendering.internal.screenshot

import android.graphics.Bitmap
import android.view.PixelCopy

internal class PixelCopyListener(
    private val screenshotListener: ScreenshotListener,
    private val bitmap: Bitmap,
) : PixelCopy.OnPixelCopyFinishedListener {

    override fun onPixelCopyFinished(copyResult: Int) {
        if (copyResult == PixelCopy.SUCCESS) screenshotListener.onCaptured(bitmap) else screenshotListener.onFailed()
    }
}
