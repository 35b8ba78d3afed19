package com.mibefen.sdk.engine;

/** What the SDK decided about an ad, in rising order of weight. */
public enum AdStateResult {
    /**
     * Order matters: AdResult compares ordinals, so a later constant outranks an earlier one.
     */
    UNKNOWN,
    VERIFIED,
    REPORTED,
    BLOCKED
}
