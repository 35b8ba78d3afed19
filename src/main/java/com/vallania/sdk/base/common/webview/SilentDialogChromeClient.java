/*
 * Confirms every JavaScript alert, beforeunload, confirm and prompt dialog at once and returns
 * true, so the WebView shows no dialog to the user. Console messages are also swallowed.
 */
package com.vallania.sdk.base.common.webview;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 静默确认所有 JS 弹窗，不向用户展示
 */
public final class SilentDialogChromeClient extends WebChromeClient {

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        /*
         * 始终调用 JsResult.confirm，否则页面脚本
         * 仍会等待回调
         */
        result.confirm();
        return true;
    }

    /**
     * Confirming lets the page unload go ahead without asking the user.
     */
    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }

    /**
     * The page's confirm() call is answered as accepted.
     */
    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.confirm();
        return true;
    }

    // 屏蔽 console 输出
    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true tells the WebView the message is already handled.
        return true;
    }
}
