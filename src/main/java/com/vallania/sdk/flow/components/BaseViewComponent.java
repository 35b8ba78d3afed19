package com.vallania.sdk.flow.components;

/**
 * A scene component that puts a view on screen.
 */
public abstract class BaseViewComponent extends BaseComponent {
    /** The ad activity's back key; true when the component handled it. */
    public boolean onBackPressed() {
        // By default the back key is left to the activity.
        return false;
    }
}
