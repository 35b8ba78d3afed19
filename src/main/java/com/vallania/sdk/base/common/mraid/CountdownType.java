/*
 * Names the two directions a countdown tick can move progress: COUNT counts up and COUNT_BACK
 * counts down.
 */
package com.vallania.sdk.base.common.mraid;

public enum CountdownType {
    COUNT,
    COUNT_BACK
}
