package com.vallania.sdk.base.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.setting.model.config.SdkConfig;

/**
 * How a click URL is opened: about: pages are ignored, the SDK's own scheme is handled inside it,
 * store and app links (and web pages, with the native browser agent) go to the device, and a
 * fallback opens the default URL.
 */
public enum BrowserRedirectRule {
    /**
     * Matches no URI; it is only reached by name.
     */
    NOOP {
        @Override
        public boolean matches(Uri uri) {
            return false;
        }

        @Override
        public void handle(Context context, Uri uri, UrlHandler handler) {
        }
    },
    /**
     * about: URLs match and are dropped, since handle does nothing.
     */
    IGNORE_ABOUT_SCHEME {
        @Override
        public boolean matches(Uri uri) {
            return "about".equalsIgnoreCase(uri.getScheme());
        }

        @Override
        public void handle(Context context, Uri uri, UrlHandler handler) {
        }
    },
    HANDLE_MATICOO_SCHEME {
        @Override
        public boolean matches(Uri uri) {
            return "maticoo".equalsIgnoreCase(uri.getScheme());
        }

        @Override
        public void handle(Context context, Uri uri, UrlHandler handler) {
            String target = uri.getQueryParameter("url");
            // Without a url query parameter the click does nothing.
            if (!TextUtils.isEmpty(target)) {
                handler.openUrl(context, target, handler.params);
            }
        }
    },
    /**
     * Never matches; it is the fallback and is only reached by name.
     */
    OPEN_DEFAULT_URL {
        @Override
        public boolean matches(Uri uri) {
            return false;
        }

        @Override
        public void handle(Context context, Uri uri, UrlHandler handler) {
            // With no params, or no defaultUrl in them, nothing opens.
            Object url = handler.params == null ? null : handler.params.get("defaultUrl");
            if (url != null) {
                // The default URL goes to the device without checking OPEN_NATIVE_BROWSER's
                // matches.
                OPEN_NATIVE_BROWSER.handle(context, Uri.parse(url.toString()), handler);
            }
        }
    },
    OPEN_NATIVE_BROWSER {
        /** App and store links, and web pages when the browser agent is the device's browser. */
        @Override
        public boolean matches(Uri uri) {
            String scheme = uri.getScheme();
            if ("market".equalsIgnoreCase(scheme) || "intent".equalsIgnoreCase(scheme)) return true;
            boolean web = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
            // A host in DEFAULT_NO_REDIRECT_HOSTS goes to the device whatever the browser agent
            // is.
            return web && (SdkConfig.DEFAULT_NO_REDIRECT_HOSTS.contains(uri.getHost())
                    || VallaNiaAds.getBrowserAgent() == VallaNiaAds.BrowserAgent.NATIVE);
        }

        @Override
        public void handle(Context context, Uri uri, UrlHandler handler) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the activity start from a non-Activity context such as the
            // application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With no app for the URI, startActivity throws ActivityNotFoundException to the
            // caller.
            context.startActivity(intent);
        }
    };

    public abstract boolean matches(Uri uri);

    public abstract void handle(Context context, Uri uri, UrlHandler handler);
}
