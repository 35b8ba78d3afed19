/*
 * Names the stages of an ad's life, from loading and display through clicks, closing, blocking and
 * forced closing, plus app-level states such as foreground, background, low memory and
 * termination.
 */
package p.haeg.adnetwork

/**
 * Declaration order fixes each constant's ordinal, so reordering changes ordinal() and compareTo
 * results.
 */
enum class AdLifecycleEvent {
    ON_AD_LOADED,
    ON_AD_DISPLAYED,
    ON_AD_ACTIVITY_DISPLAYED,
    ON_AD_DIALOG_DISPLAYED,
    APP_ON_USER_CONSUMED,
    ON_AD_CLICKED,
    ON_AD_CLOSED,
    ON_AD_TYPE_EXTRACTED,
    ON_AD_BLOCKED,
    ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
    ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
    ON_PARAMS_READY,
    ON_PLAYER_DURATION_READY,
    ON_AD_PLAYER_DATA_READY,
    ON_AD_FORCE_CLOSE,
    BEFORE_AD_FORCE_CLOSED_TIME_LIMIT,
    BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD,
    AFTER_AD_FORCE_CLOSED,
    BEFORE_AD_BLOCKING_ON_DISPLAY,
    ON_AD_BLOCKING_ON_DISPLAY,
    ON_ALL_FEATURES_DONE,
    ON_REVENUE_EXTRACTED,
    ON_HIGH_CPM_INCIDENT,
    ON_FEATURE_DATA_PREPARED,
    APP_ON_FOREGROUND_ACTIVITY_CHANGED,
    APP_ON_FOREGROUND_ACTIVITY_STOPPED,
    APP_ON_FOREGROUND,
    APP_ON_BACKGROUND,
    APP_LOW_MEMORY_WARNING,
    APP_WILL_TERMINATE,
}
