/*
 * Each instance keeps one configuration, one click listener and the list of its bound views. Each
 * bound view records the screen position of its last touch-down and, on a click, passes the view
 * and that position to the current listener. The listener is read at click time, so a listener set
 * after binding still hears the clicks. destroy unhooks every bound view. Every action answers
 * true when a callback is given.
 */
package com.vallania.sdk.flow.api;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The clicks on an ad's native views: "init" takes the view control configuration,
 * "setClickListener" who hears the clicks, "bindView" a view to report, "destroy" lets them go.
 */
public final class ViewControlApiProvider implements ApiProvider {

    public interface ViewControlClickListener {
        void onViewClick(View view, float x, float y);
    }

    public JSONObject config;
    public ViewControlClickListener listener;
    public final List<View> views = new ArrayList<>();

    /** Binds a view under a tag, which the click listener tells the views apart by. */
    public void registerView(String tag, String name, View view) {
        // The tag is set before binding, so it is already on the view when a click reaches the
        // listener.
        view.setTag(tag);
        execute("bindView", view, null, null, false, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void execute(String action, Object param, AdModel adModel, FlowContext context, boolean sync, ApiResultCallback callback) {
        switch (action) {
            case "init":
                // A param that is not a JSONObject resets the configuration to an empty one.
                config = param instanceof JSONObject ? (JSONObject) param : new JSONObject();
                break;
            case "setClickListener":
                listener = (ViewControlClickListener) param;
                break;
            case "bindView":
                View view = (View) param;
                views.add(view);
                // Each view gets its own two-slot array, shared by its touch and click listeners:
                // slot 0 holds the raw X and slot 1 the raw Y.
                float[] touch = new float[2];
                view.setOnTouchListener((v, e) -> {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        touch[0] = e.getRawX();
                        touch[1] = e.getRawY();
                    }
                    // Returning false leaves the touch unconsumed, so the view's own click
                    // handling still runs.
                    return false;
                });
                view.setOnClickListener(v -> {
                    // If no touch-down came first, for example a click from the keyboard or
                    // accessibility, the reported position is 0, 0.
                    if (listener != null) listener.onViewClick(v, touch[0], touch[1]);
                });
                break;
            case "destroy":
                for (View v : views) {
                    // Both listeners are cleared so these views no longer call back into this
                    // instance. The configuration stays as it was.
                    v.setOnClickListener(null);
                    v.setOnTouchListener(null);
                }
                views.clear();
                listener = null;
                break;
            default:
                break;
        }
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
