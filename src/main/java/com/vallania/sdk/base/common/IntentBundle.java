/*
 * Holds an Intent together with an untyped list of items, with no logic of its own.
 */
package com.vallania.sdk.base.common;

import android.content.Intent;

import java.util.ArrayList;

public final class IntentBundle {

    public final Intent intent;
    public final ArrayList items;

    public IntentBundle(Intent intent, ArrayList items) {
        this.intent = intent;
        this.items = items;
    }
}
