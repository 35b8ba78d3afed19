/*
 * Sets the held bitmap on the held image view, then makes the view visible; both are Android view
 * calls, so it belongs on the thread that owns the view.
 */
package com.vallania.sdk.flow.callback;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public final class ShowBitmapRunnable implements Runnable {
    public final ImageView imageView;
    public final Bitmap bitmap;

    public ShowBitmapRunnable(ImageView imageView, Bitmap bitmap) {
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    }
}
