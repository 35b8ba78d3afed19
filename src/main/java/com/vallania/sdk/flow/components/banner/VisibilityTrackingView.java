/*
 * FrameLayout that fires a one-time "became visible" callback. On attach it registers a
 * VisibilityPreDrawListener, so every pre-draw pass calls handleOnPreDraw. That method asks
 * isViewVisible whether the view is shown, attached and has a visible-area ratio at or above the
 * visibilityThreshold setting. The first time the check passes, it latches visible, notifies
 * onBecameVisibleListener and unregisters the listener; detaching also unregisters. Nothing in
 * this class resets visible, so a later re-attach registers again but each pass returns at once.
 * destroy hands teardown to a BannerBaseComponent stored as the maticoo tag, or else tracks a
 * destroy event itself.
 */
package com.vallania.sdk.flow.components.banner;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingsHolder;
import com.vallania.sdk.flow.components.BannerBaseComponent;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public final class VisibilityTrackingView extends FrameLayout {

    /**
     * Non-null while tracking is registered; startVisibilityTracking uses it as a guard so
     * attaching twice does not add a second listener.
     */
    public VisibilityPreDrawListener preDrawListener;
    public BecameVisibleListener onBecameVisibleListener;
    public Object maticooTag;

    /**
     * Latch set on the first successful check, so the callback fires at most once.
     */
    public boolean visible = false;

    public void setMaticooTag(Object maticooTag) {
        this.maticooTag = maticooTag;
    }

    public Object getMaticooTag() {
        return this.maticooTag;
    }

    public VisibilityTrackingView(Context context) {
        super(context);
    }

    public void setOnBecameVisibleListener(BecameVisibleListener listener) {
        this.onBecameVisibleListener = listener;
    }

    public final void handleOnPreDraw() {
        try {
            // After the latch is set, later pre-draw passes only log.
            if (visible) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] handleOnPreDraw - triggered visible callback");
                return;
            }

            boolean isViewVisible = this.isViewVisible();
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] handleOnPreDraw - isViewVisible = " + isViewVisible);
            if (isViewVisible) {
                visible = true;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] View became visible");
                if (onBecameVisibleListener != null) {
                    // The callback runs before unregistering. If it throws, the catch skips
                    // stopVisibilityTracking, but visible is already true, so later passes still
                    // return early.
                    onBecameVisibleListener.onBecameVisible();
                }
                stopVisibilityTracking();
            }
        }catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [VisibilityTrackingView] handleOnPreDraw, exception = ", e));
        }
    }

    public final boolean isViewVisible() {
        try {
            // isShown is false when this view or any ancestor is not VISIBLE.
            if (!this.isShown()) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] isViewVisible - view is not shown, return false");
                return false;
            }

            if (!this.isAttachedToWindow()) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] isViewVisible - view is not attach to window, return false");
                return false;
            }

            // Compared with a ratio between 0 and 1. With a threshold of 0.5, a 300x250 view
            // (75000 px) showing 300x125 (37500 px) gives 0.5 and passes.
            double visibilityThreshold = AdTypeSettingsHolder.instance.getSettings().visibilityThreshold;

            // 如果设置的visibilityThreshold为<=0, 该功能等同于关闭， 直接返回true.
            if (visibilityThreshold <= 0) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] isViewVisible - view visible check disabled, return true");
                return true;
            }

            float visibleRatio = calVisibleRate();
            boolean result = visibleRatio >= visibilityThreshold;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] isViewVisible - view visibleRatio = " + visibleRatio + "   setting visibilityThreshold = " + visibilityThreshold);
            return result;

        }catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [VisibilityTrackingView] isViewVisible, exception = ", e));
        }
        // An exception counts as not visible, and the next pre-draw pass tries again.
        return false;
    }

    // 计算当前view的可见面积比
    public final float calVisibleRate(){
        try{
            // 获取当前view的绝对坐标 visibleRect
            Rect visibleRect = new Rect();
            // Returns false when the view is fully clipped or off screen, and fills visibleRect in
            // window coordinates otherwise.
            boolean hasVisibleRect = this.getGlobalVisibleRect(visibleRect);
            if(!hasVisibleRect){
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] calVisibleRate, not hasVisibleRect, return 0");
                return 0;
            }

            int viewArea = this.getWidth() * this.getHeight();
            // Width or height is zero before layout; returning 0 here avoids dividing by zero.
            if(viewArea == 0) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] calVisibleRate, viewArea is 0, return 0");
                return 0;
            }

            int visibleArea = visibleRect.width() * visibleRect.height();
            // For example, a 320x50 view (16000 px) with a 320x25 visible rect (8000 px) gives
            // 0.5.
            float visibleRatio = (float) visibleArea / (float) viewArea;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] calVisibleRate, visibleRatio = " + visibleRatio);
            return visibleRatio;
        }
        catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [VisibilityTrackingView] calVisibleRate, exception = ", e));
        }

        return 0;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach; the guard inside keeps registration single.
        startVisibilityTracking();
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] onAttachedToWindow - started tracking");
    }

    private void startVisibilityTracking() {
        try {
            if (this.preDrawListener != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"    >> [VisibilityTrackingView] startVisibilityTracking - checking in progress");
                return;
            }

            ViewTreeObserver observer = getViewTreeObserver();
            // A dead observer skips registration, and the next attach retries with a fresh
            // observer.
            if (!observer.isAlive()){
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] startVisibilityTracking - observer is not alive, return");
                return;
            }

            this.preDrawListener = new VisibilityPreDrawListener(this);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] startVisibilityTracking - start checking");
            observer.addOnPreDrawListener(this.preDrawListener);
        }
        catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,  BannerLogFormatter.format("    >> [VisibilityTrackingView] stopVisibilityTracking, exception = ", e));
        }

    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVisibilityTracking();
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VisibilityTrackingView] onDetachedFromWindow - stopped tracking");
    }

    public final void stopVisibilityTracking() {
        try {
            if (this.preDrawListener != null) {
                ViewTreeObserver observer = getViewTreeObserver();
                // If the observer has died, removal is skipped but the field is still cleared, so
                // a later attach can register again.
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this.preDrawListener);
                }
                preDrawListener = null;
            }
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,  BannerLogFormatter.format("    >> [VisibilityTrackingView] stopVisibilityTracking, exception = ", e));
        }
    }

    public final void destroy(String destroyFrom){
        Object tag = getMaticooTag();
        // The tag is cleared before use, so a second call finds null and only tracks an event.
        setMaticooTag(null);

        if(tag instanceof BannerBaseComponent){
            // Child views are removed before the component's own destroy runs.
            this.removeAllViews();
            ((BannerBaseComponent)tag).destroy(destroyFrom);
        }else{
            try {
                // No flow context exists on this path, so the event carries null and only the
                // destroy_from extra.
                TrackManager.getInstance().track(new TrackEventData(null, "banner_destroy").putExtra("destroy_from", destroyFrom));
            }catch (Exception ex){
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [BannerTrackerHelper] trackDestroy Failed: ", ex));
            }
        }
    }
}
