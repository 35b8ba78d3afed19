package com.mibefen.sdk.engine;

import androidx.annotation.Nullable;

/** Why an ad was blocked or reported; the id is the number after '#' in a block-list version. */
public enum AdBlockReason {
    /**
     * The ids must stay as they are and unique, because they are matched to the numbers in
     * block-list versions.
     */
    BLOCKLIST_TYPE_BRAND_SAFETY(1),
    BLOCKLIST_TYPE_MALICIOUS(2),
    BLOCKLIST_TYPE_PUBLISHER(3),
    BLOCKLIST_TYPE_BRAND_SAFETY_USER_DEFINED_APP(4),
    BLOCKLIST_TYPE_BRAND_SAFETY_USER_DEFINED_DOMAIN(5),
    APP_EXPERIENCE_FORCE_CLOSE_AD(6),
    APP_EXPERIENCE_CLICKS_THRESHOLD(7);

    private final int id;

    AdBlockReason(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The reason with this id, or null for an unknown id. */
    @Nullable
    public static AdBlockReason valueOf(int id) {
        // This is a linear scan, and the first id that matches wins.
        for (AdBlockReason reason : values()) {
            if (reason.id == id) return reason;
        }
        return null;
    }
}
