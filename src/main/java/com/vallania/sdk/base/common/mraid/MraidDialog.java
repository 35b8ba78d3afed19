/*
 * A full-screen dialog holding a button bar above a web view that loads the given URL when the
 * dialog is built. Back, forward, reload and open in the device browser are wired to the web view,
 * forward, reload and open through listener objects that take the dialog. Page events go to an
 * MraidWebViewClient, and dismissal goes to a DialogDismissListener.
 */
package com.vallania.sdk.base.common.mraid;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vallania.sdk.base.common.webview.AdWebView;

/**
 * The SDK's in-app browser for the pages an ad opens: back, forward, reload and open in the
 * device's browser.
 */
public final class MraidDialog extends Dialog {
    public final MraidController controller;
    public final AdWebView webView;
    public final Button backButton;
    public final Button forwardButton;
    public final Button reloadButton;
    public final Button openButton;

    public MraidDialog(Activity activity, MraidController controller, String url) {
        // The full-screen theme with no title bar makes the browser cover the whole screen.
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.controller = controller;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        backButton = button(activity, bar, "Back");
        forwardButton = button(activity, bar, "Forward");
        reloadButton = button(activity, bar, "Reload");
        openButton = button(activity, bar, "Open");
        root.addView(bar);
        webView = new AdWebView(activity);
        webView.setWebViewClient(new MraidWebViewClient(this));
        // Zero height with weight 1 gives the web view all of the height the button bar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Going back is checked against history, so a tap on the first page does nothing.
        backButton.setOnClickListener(v -> {
            if (webView.canGoBack()) webView.goBack();
        });
        // Back and forward start disabled because a newly loaded page has no history in either
        // direction.
        backButton.setEnabled(false);
        forwardButton.setOnClickListener(new ForwardClickListener(this));
        forwardButton.setEnabled(false);
        reloadButton.setOnClickListener(new ReloadClickListener(this));
        openButton.setOnClickListener(new OpenUrlClickListener(this));
        setOnDismissListener(new DialogDismissListener(this));
        // The load starts last, after the client and every listener have been set.
        webView.loadUrl(url);
    }

    /**
     * Each button gets zero width and weight 1, so all four share the bar's width equally.
     */
    static Button button(Activity activity, LinearLayout bar, String text) {
        Button button = new Button(activity);
        button.setText(text);
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }
}
