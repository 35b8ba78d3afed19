/*
 * Stand-in for the BidMachine SDK's screenshot listener: onFailed as ScreenshotCapture calls it, and the
 * captured bitmap that PixelCopyListener hands on.
 */
package io.bidmachine.rendering.internal.screenshot

import android.graphics.Bitmap

internal interface ScreenshotListener {
    fun onCaptured(bitmap: Bitmap)

    fun onFailed()
}
