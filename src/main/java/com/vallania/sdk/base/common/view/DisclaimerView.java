/*
 * Shows an ad disclaimer as two small text lines, title above content, in the given colour.
 */
package com.vallania.sdk.base.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The disclaimer line of an ad screen: its title and text, in the screen's text colour.
 */
public final class DisclaimerView extends LinearLayout {
    public DisclaimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void show(View root, String content, String title, int textColor) {
        // Clearing first lets show be called again without stacking old lines.
        removeAllViews();
        // Title comes first; a null entry still adds a line, shown empty.
        for (String text : new String[]{title, content}) {
            TextView line = new TextView(getContext());
            line.setText(text);
            line.setTextColor(textColor);
            line.setTextSize(10);
            addView(line);
        }
        setVisibility(View.VISIBLE);
    }
}
