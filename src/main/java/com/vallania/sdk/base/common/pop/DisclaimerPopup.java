/*
 * A popup the size of its content, showing a disclaimer's title and content as black text on
 * white. It is shown below an anchor view, and a tap outside closes it.
 */
package com.vallania.sdk.base.common.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallania.sdk.base.network.bean.Disclaimer;

/**
 * The disclaimer's full text, shown under the menu that opens it; a tap outside closes it.
 */
public final class DisclaimerPopup extends PopupWindow {
    public DisclaimerPopup(Context context, Disclaimer disclaimer) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView text = new TextView(context);
        // A null disclaimer shows empty text; otherwise the title and content go on separate
        // lines.
        text.setText(disclaimer == null ? "" : disclaimer.title + "\n" + disclaimer.content);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.WHITE);
        // The padding is 16 raw pixels, not dp.
        text.setPadding(16, 16, 16, 16);
        setContentView(text);
        setOutsideTouchable(true);
    }

    public void show(View anchor) {
        // Places the popup below the anchor, lined up with the anchor's left edge.
        showAsDropDown(anchor);
    }
}
