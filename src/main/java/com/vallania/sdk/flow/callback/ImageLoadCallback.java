/*
 * Loads a result File into an ImageView and falls back to a default drawable resource instead of
 * hiding the view. onResult decodes an existing File and calls showBitmap; a missing File or an
 * exception goes to showDefaultImage, as does a null bitmap inside showBitmap. Both display paths
 * first check that the Activity and the view are still reachable and that the Activity is not
 * finishing or destroyed. They then switch to the UI thread with runOnUiThread and make the view
 * VISIBLE before setting its content.
 */
package com.vallania.sdk.flow.callback;

import android.app.Activity;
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
public final class ImageLoadCallback implements ApiResultCallback {
    /**
     * Weak references keep a pending load from holding the Activity or the view. Either of them may
     * be cleared before the result arrives.
     */
    public final WeakReference<Activity> activityRef;
    public final WeakReference<ImageView> viewRef; // 指向图片控件的弱引用
    public final WeakReference<Integer> defaultImageResRef; // 默认图片
    /**
     * Strong hold on the same boxed Integer that defaultImageResRef points to, so that weak
     * reference stays set for as long as this callback is reachable.
     */
    private final Integer defaultImageRes;

    public ImageLoadCallback(Activity activity, ImageView view, int defaultResId) {
        this.activityRef = new WeakReference<>(activity);
        this.viewRef = new WeakReference<>(view);
        this.defaultImageRes = defaultResId;
        // Wraps the very object stored above, not a new box, which keeps the weak reference from
        // being cleared.
        this.defaultImageResRef = new WeakReference<>(this.defaultImageRes);
    }

    @Override
    public void onResult(Object result) {
        try {
            if (result instanceof File && ((File) result).exists()) {
                File imgFile = (File) result;
                Bitmap bitmap = ImageUtils.decodeFile(imgFile);
                showBitmap(bitmap, imgFile);
            } else {
                showDefaultImage();
            }
        } catch (Exception e) {
            showDefaultImage();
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
            Activity activity = activityRef.get();
            ImageView imageView = viewRef.get();
            // Checked before the null-bitmap branch, so when the Activity is gone a decode failure
            // is neither logged nor replaced by the default image.
            if(activity == null || imageView == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            if(bitmap == null) {
                if(iconFile != null) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> Failed to decode image: " + iconFile.getPath());
                }
                showDefaultImage();
            } else {
                // Visibility and bitmap are changed in one UI-thread task, so they take effect
                // together.
                activity.runOnUiThread(() -> {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                });
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> resolveBitMap Failed: ", e));
        }
    }

    /**
     * 显示兜底方案
     */
    public void showDefaultImage() {
        try {
            Activity activity = activityRef.get();
            ImageView imageView = viewRef.get();
            if(activity == null || imageView == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            activity.runOnUiThread(() -> {
                imageView.setVisibility(View.VISIBLE);
                Integer defaultImageRsId = defaultImageResRef.get();
                // A null id is skipped, leaving the view visible with whatever it showed before.
                if(defaultImageRsId != null) {
                    imageView.setImageResource(defaultImageRsId);
                }
            });
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> showDefaultImage Failed: ", e));
        }
    }
}
