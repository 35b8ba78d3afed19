/*
 * Hosts a full-screen, title-less ad screen whose content is an empty FrameLayout for other code
 * to fill. The id read from the launching Intent ties the instance to AdActivityRegistry and to
 * lifecycle broadcasts. onCreate registers it under that id, and each lifecycle callback sends a
 * matching action through sendLifecycleBroadcast together with the shared broadcastExtras map.
 * onDestroy broadcasts before removing the registry entry. Back presses go to viewComponent when
 * one is attached.
 */
package com.vallania.sdk.flow.components;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.BaseBroadcastReceiver;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.concurrent.ConcurrentHashMap;

public class AdActivity extends Activity {
    public FrameLayout contentLayout;
    /**
     * Receives Back presses from onKeyDown when not null; nothing in this class sets it.
     */
    public BaseViewComponent viewComponent;
    public long broadcastId = -1;
    /**
     * Passed as extras with every lifecycle broadcast; nothing here clears it, so a stored
     * configuration stays in the map for each later broadcast.
     */
    public final ConcurrentHashMap<String, Object> broadcastExtras = new ConcurrentHashMap<>();
    public volatile boolean isReady = false;
    /** Set once an end card has been shown on this activity. */
    public boolean endCardShown;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdActivity] onCreate");
            if (savedInstanceState != null) {
                // A recreated instance is finished, but setup below still runs, so it is
                // registered and sends the created action before it closes.
                finish();
            }
            // 禁用标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置为全屏
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            contentLayout = new FrameLayout(this);
            // The content view is set only after requestWindowFeature, because the framework
            // rejects window features requested once content has been added.
            setContentView(contentLayout);

            //取出广播观察的id
            try{
                broadcastId = getIntent().getLongExtra("broadcastIdentifier", -1);
            }catch (Throwable throwable) {
                // Any failure reading the extra falls back to -1, the same value a missing extra
                // gives.
                broadcastId = -1;
            }

            // Registered even with id -1. An activity with an equal id replaces the earlier entry,
            // and onDestroy of either instance removes the key.
            AdActivityRegistry.activities.put(broadcastId, this);
            sendLifecycleBroadcast("com.maticoo.action.adactivity.created");
        }catch(Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdActivity",
                    BannerLogFormatter.format("[AdActivity] onCreate to execute  failed :", e));
        }
    }

    /**
     * 发送生命周期广播事件给外层监听
     * @param action 广播事件
     */
    public final void sendLifecycleBroadcast(String action) {
        try{
            // Ids of zero or below, including the -1 fallback, send nothing, so such an activity
            // reports no lifecycle events.
            if (broadcastId > 0) {
                BaseBroadcastReceiver.broadcastAction(AdActivity.this, broadcastId, action, broadcastExtras);
            }
        }catch(Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdActivity",
                    BannerLogFormatter.format("[AdActivity] broadcast to execute  failed :", e));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try{
            // The new configuration is stored under this key before the broadcast, so the extras
            // map passed along carries it.
            broadcastExtras.put("ad_activity_configuration", newConfig);
            sendLifecycleBroadcast("com.maticoo.action.adactivity.configurationChanged");
        }catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdActivity",
                    BannerLogFormatter.format("[AdActivity] onConfigurationChanged to execute  failed :", e));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        sendLifecycleBroadcast("com.maticoo.action.adactivity.started");
    }

    @Override
    public final void onResume() {
        super.onResume();
        sendLifecycleBroadcast("com.maticoo.action.adactivity.resumed");
    }

    @Override
    public final void onPause() {
        super.onPause();
        sendLifecycleBroadcast("com.maticoo.action.adactivity.paused");
    }

    @Override
    public final void onStop() {
        super.onStop();
        sendLifecycleBroadcast("com.maticoo.action.adactivity.stopped");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try{
            // The broadcast goes out first, while the registry still maps the id to this activity.
            sendLifecycleBroadcast("com.maticoo.action.adactivity.destroyed");
            AdActivityRegistry.activities.remove(broadcastId);
        }catch(Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdActivity",
                    BannerLogFormatter.format("[AdActivity] onDestroy to execute  failed :", e));
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a view component attached, it handles Back first; Back then counts as handled only
        // while the component is enabled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            try{
                if(viewComponent != null){
                    viewComponent.onBackPressed();
                    return viewComponent.isEnabled();
                }
            }catch(Exception e){
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdActivity",
                        BannerLogFormatter.format("[AdActivity] onKeyDown to execute  failed :", e));
            }
        }
        // Other keys fall through to default handling here, as do Back with no component and Back
        // after a component error.
        return super.onKeyDown(keyCode, event);
    }
}
