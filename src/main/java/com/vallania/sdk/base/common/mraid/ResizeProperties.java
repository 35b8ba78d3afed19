package com.vallania.sdk.base.common.mraid;

import org.json.JSONObject;

/**
 * The size and place an MRAID ad asks for when it resizes, in dp; customClosePosition is 1-based
 * (1 top left ... 7 bottom right).
 */
public final class ResizeProperties {
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    /**
     * The default 3 is "top-right".
     */
    public int customClosePosition = 3;
    public boolean allowOffscreen = true;

    static final String[] POSITIONS = {"top-left", "top-center", "top-right", "center", "bottom-left", "bottom-center", "bottom-right"};

    /**
     * Missing keys keep their current values. For example, "bottom-center" is at index 5 and so
     * gives 6.
     */
    public void update(JSONObject json) {
        width = json.optInt("width", width);
        height = json.optInt("height", height);
        offsetX = json.optInt("offsetX", offsetX);
        offsetY = json.optInt("offsetY", offsetY);
        allowOffscreen = json.optBoolean("allowOffscreen", allowOffscreen);
        // A missing or unknown position leaves customClosePosition unchanged.
        String position = json.optString("customClosePosition", "");
        for (int i = 0; i < POSITIONS.length; i++) {
            if (POSITIONS[i].equals(position)) customClosePosition = i + 1;
        }
    }
}
