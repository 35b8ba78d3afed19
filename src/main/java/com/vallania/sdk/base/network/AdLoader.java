/*
 * Drives loading for one placement. The constructor picks the host and URL and builds the first
 * AdRequest. load() either sends the current request on the campaign queue or serves the next ad
 * from a received AdResponseList. AdLoaderListener writes results back into response and loading,
 * and it calls load() again on an empty page, so paging follows nextUrl until it runs out. The
 * lock guards response and request, and the volatile flags let load() ignore calls during a
 * request and report failure afterwards.
 */
package com.vallania.sdk.base.network;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iab.omid.library.zmaticoo.Omid;
import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.android.volley.AuthFailureError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public final class AdLoader {

  public final Object lock = new Object();
  public final WeakReference contextRef;
  public final AdLoaderListener responseListener;
  public final AdFormat adSpec;
  public final HashMap extras;
  public volatile boolean loading;
  /**
   * AdLoaderListener sets this on any network error, and this class never clears it, so every
   * later load() reports "ad loader failed" instead of retrying.
   */
  public volatile boolean loadFailed;
  public AdRequest request;
  public AdResponseList response;
  public AdLoadCallback listener;
  /**
   * Taken from extras under "sdk_request_id" only when that value is a String, otherwise empty. It
   * is passed to every AdRequest built here.
   */
  public String sdkRequestId;


  public AdLoader(AdFormat adFormat, String pid, Context context, String requestId, HashMap extras) {
    sdkRequestId = "";
    contextRef = new WeakReference(context);
    adSpec = adFormat;
    this.extras = extras;
    if(extras.containsKey("sdk_request_id")) {
      Object sdkId = extras.get("sdk_request_id");
      sdkRequestId = sdkId instanceof String ? (String) sdkId : "";
    }

    responseListener = new AdLoaderListener(this);
    loading = false;
    loadFailed = false;

    AppSettingManager settingManager = SettingsHolder.instance;
    // The settings refresh only runs later on an executor, so the host below comes from whatever
    // settings are current now.
    ExecutorManager.execute(new SettingUpdateTask(settingManager, false, "sdkServerHost"),
            "AppSetting_checkUpdate");

    String httpHost = CommonConstants.getHost();
    String[] https = settingManager.settings.httpsDomains;
    // The first httpsDomains entry replaces the default host only if it parses as a URL whose
    // protocol starts with "http". An entry without a scheme throws MalformedURLException, which
    // is logged, and the default host stays.
    if (https != null && https.length > 0) {
      try {
        URL url = new URL(https[0]);
        String protocol = url.getProtocol();
        if (protocol != null && protocol.startsWith("http")) {
          httpHost = https[0];
        }
      } catch (MalformedURLException e) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Invalid http domain name format, msg=" + e.getMessage());
      }
    }

    String adSourceUrl = CommonConstants.getAdLoadUrl(httpHost);
    // A non-empty requestId switches to the bidding-result URL, and buildParams also adds it as a
    // request_id query parameter.
    if(!TextUtils.isEmpty(requestId)) {
      adSourceUrl = CommonConstants.getAdBiddingResultUrl(httpHost, requestId);
    }
    request = new AdRequest(this.buildParams(adSourceUrl, pid, requestId),
            adSpec, pid, context, this.sdkRequestId, this.responseListener);
  }

  public final void load() {
    // Calls made while a request is in flight return without any callback.
    if (!loading) {
      if (loadFailed) {
        deliverError(new MaticooError("ad loader failed", 8));
      } else {
        synchronized (lock) {
          // No list yet means the first request is sent. If the Context has been collected,
          // nothing is sent and loading stays false, so a later call can try again.
          if (response == null) {
            if (RequestCacheHolder.INSTANCE.entries.get(request.placementId) != null) {
              throw new ClassCastException();
            }

            AdRequest currentRequest = request;
            Context currentContext = (Context) contextRef.get();
            if (currentContext != null) {
              String body = currentRequest.getBody() == null ? "<no body>"
                      : new String(currentRequest.getBody());
              VallaniaLog.log(VallaniaLog.AdLogEvent.REQUESTED, currentRequest.getUrl(), body);
              loading = true;
              request = currentRequest;

              Networking.getCampaignRequestQueue(currentContext)
                      .add(currentRequest);
            }
            return;
          } else {
            // Each call hands one more ad from the stored list to listener without using the
            // network. The ad is null if reading the iterator throws.
            if (response.hasNext()) {
              AdResponse adResponse = null;
              try {
                adResponse = (AdResponse) this.response.iterator.next();
              } catch (Exception ignored) {
              }
              Context context = (Context) this.contextRef.get();

              if (context != null) {
                SystemClock.uptimeMillis();
              }

              if (listener != null) {
                listener.onAdResponse(adResponse);
              }

              return;
            }

            // Once the list is used up, a non-empty nextUrl fetches the next page. That request
            // gets an empty requestId, so it carries no request_id query parameter.
            if (!TextUtils.isEmpty(response.nextUrl)) {
              AdRequest next = request;
              AdRequest req = new AdRequest(
                      buildParams(response.nextUrl, request.placementId, ""),
                      next.adFormat, next.placementId, (Context) contextRef.get(), sdkRequestId, responseListener);

              request = req;

              Context ctx = (Context) contextRef.get();
              if (ctx != null) {
                String body = req.getBody() == null ? "<no body>"
                        : new String(req.getBody());
                VallaniaLog.log(VallaniaLog.AdLogEvent.REQUESTED, req.getUrl(), body);
                loading = true;
                request = req;

                Networking.getCampaignRequestQueue(ctx)
                  .add(req);
              }
              return;
            }
          }
        }

        // Reached only when a stored list has no ads left and no nextUrl.
        deliverError(new MaticooError(2));
      }
    }

  }

  /**
   * Type checks run in order and the first match wins. A MaticooError passes unchanged. A
   * TimeoutError gets code 9 and the network time. ServerError, RedirectError and AuthFailureError
   * get code 8 with the HTTP status, or -1 when there is no response. Any other error keeps its
   * message and cause, or gets "deliver message empty". Nothing is sent when listener is null, and
   * exceptions from the listener are only logged.
   */
  public final void deliverError(VolleyError error) {
    try {
      if (listener != null) {
        com.android.volley.Response.ErrorListener errorListener = listener;
        if (error instanceof MaticooError) {
          errorListener.onErrorResponse(error);
        } else if (error instanceof TimeoutError) {
          errorListener.onErrorResponse(new MaticooError("load failed time out " + error.getNetworkTimeMs(), 9));
        } else if (error instanceof ServerError) {
          errorListener.onErrorResponse(new MaticooError("load failed server error status code " + ((error.networkResponse != null) ? error.networkResponse.statusCode : -1), 8));
        } else if (error instanceof RedirectError) {
          errorListener.onErrorResponse(new MaticooError("load failed redirect error status code " + ((error.networkResponse != null) ? error.networkResponse.statusCode : -1), 8));
        } else if (error instanceof AuthFailureError) {
          errorListener.onErrorResponse(new MaticooError("load failed auth fail status code " + ((error.networkResponse != null) ? error.networkResponse.statusCode : -1), 8));
        } else {
          String message = TextUtils.isEmpty(error.getMessage()) ? "deliver message empty" : error.getMessage();
          listener.onErrorResponse(new MaticooError(message, error.getCause()));
        }
      }
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
        BannerLogFormatter.format(" >> [AdLoader] deliverError failed ", e));
    }

  }

  public final RequestParams buildParams(String path, String pid, String requestId) {
    RequestParams parameter = new RequestParams(path);

    // pid must be a decimal integer string, or Integer.valueOf throws NumberFormatException;
    // "1234" becomes 1234.
    parameter.addBody("pid", Integer.valueOf(pid));
    //刷新状态
    parameter.addBody("refresh", Integer.valueOf(0));

    parameter.addBody("om_version", Omid.getVersion());

    AppSettingManager settingManager = SettingsHolder.instance;
    ExecutorManager.execute(new SettingUpdateTask(settingManager, false, "adFlowVersion"),
            "AppSetting_checkUpdate");
    // flow_v, ort and app_group_id are read from the current settings, while the refresh of each
    // is only queued.
    parameter.addBody("flow_v", settingManager.settings.adFlowVersion);
    ExecutorManager.execute(new SettingUpdateTask(settingManager, false, "ort"),
            "AppSetting_checkUpdate");
    parameter.addBody("ort", Integer.valueOf(settingManager.settings.ort));
    parameter.addBody("adload_type", Integer.valueOf(adSpec.loadType));
    //test_id
    ExecutorManager.execute(new SettingUpdateTask(settingManager, false, "appSettingTestIds"),
            "AppSetting_checkUpdate");
    String groupId = settingManager.settings.groupId;
    if (!TextUtils.isEmpty(groupId)) {
      parameter.addBody("app_group_id", groupId);
    }
    if (extras != null) {
      parameter.addBody(extras);
    }

    // requestId goes into the query string, not the body.
    if (!TextUtils.isEmpty(requestId)) {
      parameter.addQuery("request_id", requestId);
    }

    return parameter;
  }
}
