package com.vallania.sdk.flow.context;

import com.vallania.sdk.flow.AdEventListener;
import com.vallania.sdk.flow.AdFlowSession;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The values one ad flow session shares between its scenes.
 */
public class FlowContext {
    /**
     * ConcurrentHashMap takes no null keys or values. put therefore turns a null value into a
     * removal, and get(null) throws.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public AdFlowSession session;
    public AdEventListener eventListener;
    public CustomEventHandler customEventHandler;
    /** The configuration of the scene running now. */
    public JSONObject config;

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public Object remove(String key) {
        return values.remove(key);
    }

    /** The sound mode of the show: 1 with sound, else muted (the controller's setVideoMute). */
    public Object getSoundMode() {
        Object mode = get("sound_mode");
        // The mode is returned as stored, in any type. Its absence reads as 0, which is muted.
        return mode == null ? 0 : mode;
    }

    /** How the video plays (0 at once), as the show's settings put it. */
    public Object getVideoPlayStrategy() {
        Object strategy = get("video_play_strategy");
        // A missing strategy reads as 0, playing at once.
        return strategy == null ? 0 : strategy;
    }

    /** Runs another scene of this session's flow. */
    public void routeTo(String sceneId) {
        // Without a session the route is dropped.
        if (session != null) {
            session.routeTo(sceneId);
        }
    }
}
