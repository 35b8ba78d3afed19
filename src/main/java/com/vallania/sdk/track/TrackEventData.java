/*
 * Gathers the fields of one analytics event from the ad flow's context and, optionally, an
 * explicit ad response, then lets callers attach key/value pairs through chained putData and
 * putExtra calls. The context constructor copies mediation, session, auto-load, test ids, the isHb
 * flag, ad identifiers and recovery state. The three-argument constructor runs it first and then
 * overwrites ad identifiers from its own response. TrackManager.track reads eventName to pick the
 * event's priority.
 */
package com.vallania.sdk.track;

import android.text.TextUtils;

import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdModel;

import java.util.HashMap;

public final class TrackEventData {

  /* -------------------- Default Data -------------------- */
  public String eventName;

  /* ------------------------------------------------------ */

  public int adFormat;
  public String adGroupId;
  public String requestId;

  public String mediation;
  public String dsp;
  public String crid;
  public String adUnitId;
  public String adSessionId; // sessionid
  public String placementId;
  public String playTemplateId;
  public String endCardTemplateId;

  public int hbFlag;
  public String testIds;
  public boolean recovered;
  public String recoveryScene;

  public String adSource;

  /* -------------------- Extra DataMap -------------------- */

  public final HashMap dataMap = new HashMap<>();
  
  public final HashMap extraMap = new HashMap<>();

  /* ------------------------------------------------------ */

  public int isAutoLoad = 0;

  public TrackEventData(FlowContext flowContext, String eventName) {
    // A null or empty name leaves eventName null, and TrackManager.track then gives the event the
    // lowest priority.
    if(!TextUtils.isEmpty(eventName)){
      this.eventName = eventName;
    }
    // Any exception below, such as casting a context value to the wrong type, is logged and ends
    // setup early, leaving the fields not yet set at their defaults.
    try {

      if(null != flowContext)
      this.mediation = (String) flowContext.get("mediation"); 

      // Without a context the session id is built from the event name: "load" gives
      // "load_session_id", and a null name gives "null_session_id".
      if(null == flowContext){
        this.adSessionId = eventName + "_session_id";
      } else {
        this.adSessionId = (String) flowContext.get("adSessionId");
      }

      // Maps the Boolean is_auto_load to 1 or 0; an absent key or no context gives 0.
      this.isAutoLoad = (null!=flowContext && flowContext.has("is_auto_load"))?(((boolean)flowContext.get("is_auto_load"))?1:0):0;

      // Refresh the test ids setting
      AppSettingManager instance = SettingsHolder.instance;
      // The refresh is only handed to ExecutorManager; testIds is read from the settings object as
      // it stands now, and this happens even when the context is null.
      ExecutorManager.execute(new SettingUpdateTask(instance, false, "appSettingTestIds"), "AppSetting_checkUpdate");
      this.testIds = instance.settings.testIds;

      if (flowContext != null) {
        // If bidToken exists then is_hb must be 1
        // Else if is_hb exists in context then use this value
        // Otherwise default value 0
        String bidToken = (String) flowContext.get("bidToken");
        if (!TextUtils.isEmpty(bidToken)) {
          hbFlag = 1;
        } else if (flowContext.has("is_hb")) {
          // is_hb holds a Boolean (from the ad response) or an Integer.
          Object isHb = flowContext.get("is_hb");
          // Boolean true gives 1 and Integer 2 gives 2; any other type throws and ends setup
          // through the catch below.
          hbFlag = isHb instanceof Boolean ? ((Boolean) isHb ? 1 : 0) : (int) isHb;
        } else {
          hbFlag = 0;
        }

      } else {
        // -1 marks an event built without a flow context; the early return leaves all ad and
        // recovery fields null, 0 or false.
        hbFlag = -1;
        return;
      }

      // The shown ad's response is preferred; only when none is stored does the default ad model
      // supply the ad unit id, and the other ad fields stay unset.
      AdResponse adResponse = (AdResponse) flowContext.get("show_ad");

      if (null == adResponse) {
        AdModel adModel = (AdModel) flowContext.get("default_ad_model");
        if (null != adModel) {
          this.adUnitId = adModel.getAdUnitId();
        }
      } else {
        // Each field is copied only when non-empty, so an empty value in the response leaves the
        // field null.
        if (!TextUtils.isEmpty(adResponse.getRequestId()))
          this.requestId = adResponse.getRequestId();
        if (!TextUtils.isEmpty(adResponse.getAdType())) {
          String adType = adResponse.getAdType();
          // Maps the ad type to a numeric format: reward 3, banner 4, interstitial-video 2,
          // interstitial-banner 1, banner-video 5, any other value 0; an empty type skips the
          // switch and adFormat also stays 0.
          switch (!TextUtils.isEmpty(adType) ? adType : "") {
            case "reward":
              this.adFormat = 3;
              break;
            case "banner":
              this.adFormat = 4;
              break;
            case "interstitial-video":
              this.adFormat = 2;
              break;
            case "interstitial-banner":
              this.adFormat = 1;
              break;
            case "banner-video":
              this.adFormat = 5;
              break;
            default:
              this.adFormat = 0;
              break;
          }
        }

        if (!TextUtils.isEmpty(adResponse.getAdGroupId()))
          this.adGroupId = adResponse.getAdGroupId();

        if (!TextUtils.isEmpty(adResponse.getDsp()))
          this.dsp = adResponse.getDsp();

        if (!TextUtils.isEmpty(adResponse.getCrid()))
          this.crid = adResponse.getCrid();

        if (!TextUtils.isEmpty(adResponse.getAdUnitId()))
          this.adUnitId = adResponse.getAdUnitId();

        if (!TextUtils.isEmpty(adResponse.getPlayTemplateId()))
          this.playTemplateId = adResponse.getPlayTemplateId();

        if (!TextUtils.isEmpty(adResponse.getEndCardTemplateId()))
          this.endCardTemplateId = adResponse.getEndCardTemplateId();
      }

      // An absent key gives false; a value that is not a Boolean throws and is logged by the catch
      // below.
      if (flowContext.has("recovered_from_database")) {
        this.recovered = (boolean) flowContext.get("recovered_from_database");
      } else
        this.recovered = false;

      if (flowContext.has("recovery_scene")) {
        this.recoveryScene = (String) flowContext.get("recovery_scene");
      } else {
        this.recoveryScene = null;
      }

    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TrackEventData] compose data failed:" + e.getMessage());
    }
  }

  /**
   * Non-empty values from the given response overwrite those the context constructor took from
   * show_ad, so the explicit response wins; a null response keeps the context values.
   */
  public TrackEventData(AdResponse adResponse, FlowContext flowContext, String eventName) {
    this(flowContext, eventName);

    if (adResponse != null) { 

      if(!TextUtils.isEmpty(adResponse.getAdGroupId())) 
        this.adGroupId = adResponse.getAdGroupId(); 

      if (!TextUtils.isEmpty(adResponse.getAdType())) {
        String adType = adResponse.getAdType();
        switch (!TextUtils.isEmpty(adType) ? adType : "") {
          case "reward":
            this.adFormat = 3;
            break;
          case "banner":
            this.adFormat = 4;
            break;
          case "interstitial-video":
            this.adFormat = 2;
            break;
          case "interstitial-banner":
            this.adFormat = 1;
            break;
          case "banner-video":
            this.adFormat = 5;
            break;
          default:
            this.adFormat = 0;
            break;
        }
      } 
      if(!TextUtils.isEmpty(adResponse.getRequestId()))
        this.requestId = adResponse.getRequestId();
      if(!TextUtils.isEmpty(adResponse.getDsp()))
        this.dsp = adResponse.getDsp();
      if(!TextUtils.isEmpty(adResponse.getCrid()))
        this.crid = adResponse.getCrid();
      if(!TextUtils.isEmpty(adResponse.getAdUnitId()))
        this.adUnitId = adResponse.getAdUnitId();
      if(!TextUtils.isEmpty(adResponse.getPlayTemplateId()))
        this.playTemplateId = adResponse.getPlayTemplateId();
      if(!TextUtils.isEmpty(adResponse.getEndCardTemplateId()))
        this.endCardTemplateId = adResponse.getEndCardTemplateId(); 
    }
  }

  /**
   * Ignores a null or empty key and returns this for chaining; a repeated key replaces the earlier
   * value, and a null value is stored as given.
   */
  public final TrackEventData putData(String key, Object value){
    try {
      if (TextUtils.isEmpty(key)) {
        return this;
      }
      dataMap.put(key, value);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TrackEventData] add data failed:" + e.getMessage());
    }
    return this;
  }

  /**
   * Same rules as putData, but writes to extraMap, which is kept apart from dataMap.
   */
  public final TrackEventData putExtra(String key, Object value){
    try {
      if (TextUtils.isEmpty(key)) {
        return this;
      }
      extraMap.put(key, value);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TrackEventData] add data failed:" + e.getMessage());
    }
    return this;
  }
}
