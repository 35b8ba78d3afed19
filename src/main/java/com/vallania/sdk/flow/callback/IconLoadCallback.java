/*
 * Turns an asynchronous load result into what an ImageView shows. An existing File is decoded and
 * handed to showBitmap; any other result, a failed decode or an exception hides the view through
 * hideView. The context and the view are held weakly, so either can be cleared before the result
 * arrives, and hideView then does nothing.
 */
package com.vallania.sdk.flow.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ImageUtils;
import com.vallania.sdk.flow.api.ApiResultCallback;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 图标视图加载完成后的回调处理类
 */
public final class IconLoadCallback implements ApiResultCallback {
    /**
     * Must refer to an Activity for hideView to work: the context is cast to Activity there, and
     * any other Context makes the cast throw, which is only logged.
     */
    public final WeakReference<Context> contextRef;
    public final WeakReference<ImageView> viewRef; // 指向图片控件的弱引用

    public IconLoadCallback(Context context, ImageView view) {
        this.contextRef = new WeakReference<>(context);
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void onResult(Object result) {
        try {
            // A null result, a result that is not a File, or a path that no longer exists all hide
            // the view without decoding.
            if (result instanceof File && ((File) result).exists()) {
                File imgFile = (File) result;
                Bitmap bitmap = ImageUtils.decodeFile(imgFile);
                showBitmap(bitmap, imgFile);
            } else {
                hideView();
            }
        } catch (Exception e) {
            hideView();
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> Failed to load icon_url: ", e));
        }
    }

    /**
     * 显示指定的图片
     * @param bitmap 要显示的图片
     */
    public void showBitmap(Bitmap bitmap, File iconFile) {
        try {
            ImageView imageView = viewRef.get();
            if(bitmap == null) {
                if(iconFile != null) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> Failed to decode image: " + iconFile.getPath());
                }
                hideView();
            } else {
                // Display goes to ShowBitmapRunnable through the view's own message queue, so it
                // runs on the UI thread without using the Activity.
                imageView.post(new ShowBitmapRunnable(imageView, bitmap));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> resolveBitMap Failed: ", e));
        }
    }

    /**
     * 隐藏显示图片的视图
     */
    public void hideView() {
        try {
            Activity activity = (Activity) contextRef.get();
            ImageView imageView = viewRef.get();
            // Skips hiding when either reference was cleared or the Activity is going away, so no
            // UI work is queued for a closing screen.
            if(activity == null || imageView == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> imageView.setVisibility(View.GONE));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> showDefaultImage Failed: ", e));
        }
    }
}
