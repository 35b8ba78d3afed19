/*
 * Checks the ad response stored in the flow context against rules from the scene parameters, and
 * then stores the response. execute reads "adResponse" from the context and runs verifyAdResponse.
 * On failure it tracks a lifecycle event and goes through handleVerifyError, which marks the
 * campaign status finished and removes the response before reporting the error. On success it
 * passes the response to the database provider's "insert" call and reports success from that
 * callback. getVerifyRules picks the rules by ad type, and the first failing rule ends
 * verification.
 */
package com.vallania.sdk.flow.components;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ArrayUtils;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ApiProviderManager;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.api.DatabaseApiProvider;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

@SceneComponent(value = "ad_response_verify", threadMode = SceneComponent.ThreadMode.BACKGROUND)
public class AdResponseVerifyComponent extends BaseComponent {
    /**
     * Set in execute before verification starts, because verifyAdResponse tracks filter events
     * with this field rather than with its own flowContext parameter.
     */
    public FlowContext flowContext;

    @Override
    public final void execute(FlowContext flowContext, ComponentCallback callback, JSONObject sceneParams) {
        try {
            this.sceneParams = sceneParams;
            this.flowContext = flowContext;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] start");
            // A missing entry gives null, which fails verification. An entry of another type
            // throws ClassCastException and ends up in the catch below.
            AdResponse adResponse = (AdResponse) flowContext.get("adResponse");
            if (!verifyAdResponse(sceneParams, adResponse, flowContext)) {
                TrackManager.getInstance().track(new TrackEventData(adResponse, flowContext, "load_lifecycle").putData("site", "ad_verify_failed"));
                // Code 20105 is used both for a rule failure and, in the catch below, for an
                // exception.
                handleVerifyError(callback, flowContext, ComponentError.createCustomInternalMsg(20105, "adResponse verification failed"));
                return;
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 校验通过");

            ApiProviderManager manager = ApiProviderManager.getInstance();
            // The provider lives on the shared manager and is created here only the first time it
            // is missing.
            if (manager.databaseApiProvider == null) {
                manager.databaseApiProvider = new DatabaseApiProvider();
            }
            // Success is reported from inside the insert callback, and the callback's result
            // object is not inspected.
            manager.databaseApiProvider.execute("insert", adResponse, null, flowContext, true, new ApiResultCallback() {
                @Override
                public void onResult(Object result) {
                    handleResult(callback, true, null, flowContext);
                }
            });
        } catch (Exception e) {
            // Catches exceptions from verification setup and from the insert call alike, sending
            // both down the error path.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    BannerLogFormatter.format("[AdResponseVerifyComponent] 校验异常 :", e));
            handleVerifyError(callback, flowContext, ComponentError.createCustomInternalMsg(20105, "adResponse verification failed " + e.getMessage()));
        }

    }

    /**
     * Sets the status to "finish" and removes the response from the context, so the unverified
     * response is no longer there. Any exception here is only logged, and the callback then gets
     * no result.
     */
    public final void handleVerifyError(ComponentCallback callback, FlowContext flowContext, ComponentError error) {
        try {
            flowContext.put("load_campaign_status", "finish");
            flowContext.remove("adResponse");
            handleResult(callback, false, error, flowContext);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] handleAdVerifyError Failed: " + error);
        }
    }

    public final boolean verifyAdResponse(JSONObject sceneParams, AdResponse adResponse, FlowContext flowContext) {

        if (adResponse == null) return false;
        // A null response always fails. Missing scene parameters or a missing "verifyFields" key
        // means there are no rules, so the response passes.
        if (sceneParams == null || !sceneParams.has("verifyFields")) return true;
        try {
            String adType = adResponse.getAdType();
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 广告类型: " + adType);
            // If no rules match the ad type, the result is null and the response passes.
            JSONArray verifyFields = getVerifyRules(adType, sceneParams);

            if (verifyFields == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 未找到验证规则，跳过验证");
                return true;
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 使用验证规则，规则数量: " + verifyFields.length());
            }
            for (int i = 0; i < verifyFields.length(); i++) {
                JSONObject rule = verifyFields.getJSONObject(i);
                // A rule without "type" counts as "field". Types other than "field" and "custom"
                // are skipped silently.
                String type = rule.optString("type", "field");
                boolean isValid;
                if ("field".equals(type)) {
                    // A field rule without a "field" key throws here, and the outer catch turns
                    // that into a failure.
                    String fieldName = rule.getString("field");
                    Object value = null;
                    try {
                        // Only fields declared on AdResponse itself are found. An unknown name
                        // leaves value null, which fails "required" and "equals" but passes a rule
                        // that has neither.
                        java.lang.reflect.Field field = AdResponse.class.getDeclaredField(fieldName);
                        field.setAccessible(true);
                        value = field.get(adResponse);
                    } catch (Exception ignored) {

                    }
                    boolean required = rule.optBoolean("required", false);
                    if (required) {
                        // Example: {"field":"x","required":true} fails when x is null or "".
                        if (value == null || (value instanceof String && ((String) value).isEmpty())) {
                            String reason = "field校验失败，field：" + value;
                            TrackManager.getInstance().track(new TrackEventData(adResponse, this.flowContext, "m_campaign_filtered").putData("filter_reason", reason));
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 校验失败：field校验失败, field=" + fieldName + ", value" + value);
                            isValid = false;
                            return isValid;
                        } else if (value.getClass().isArray()) {
                            if (!ArrayUtils.isNotEmpty(value)) {
                                String reason = "field array校验失败，field：" + value;
                                TrackManager.getInstance().track(new TrackEventData(adResponse, this.flowContext, "m_campaign_filtered").putData("filter_reason", reason));
                                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 校验失败：field array校验失败, field=" + fieldName + ", value" + value);
                                isValid = false;
                                return isValid;
                            }
                        }
                    }
                    if (rule.has("equals")) {
                        Object expected = rule.get("equals");
                        // Values are compared by their string forms. An int field holding 3 passes
                        // both "equals":3 and "equals":"3". A null value fails even when the rule
                        // is not required.
                        if (value == null || !value.toString().equals(expected.toString())) {
                            String reason = "field校验失败，field：" + value;
                            TrackManager.getInstance().track(new TrackEventData(adResponse, this.flowContext, "m_campaign_filtered").putData("filter_reason", reason));

                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 校验失败：field校验失败");
                            return false;
                        }
                    }

                } else if ("custom".equals(type)) {
                    // A custom rule without "method" throws, and the outer catch makes that a
                    // failure. "args" may be absent, giving null.
                    String method = rule.getString("method");
                    JSONObject args = rule.optJSONObject("args");
                    // A custom rule naming isAppInstalled is checked directly, and its result is
                    // compared like any other custom rule before the remaining rules run.
                    Object result;
                    if (method.equals("isAppInstalled")) {
                        result = isAppInstalled(args, adResponse, flowContext);
                    } else {
                        // 反射调用自定义校验方法
                        try {
                            // The lookup uses the runtime class and the exact parameter types
                            // (JSONObject, AdResponse, FlowContext). If the method is not found or
                            // it throws, the result is null and the rule fails.
                            java.lang.reflect.Method m = this.getClass().getDeclaredMethod(method, JSONObject.class, AdResponse.class, FlowContext.class);
                            result = m.invoke(this, args, adResponse, flowContext);
                        } catch (Exception e) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [AdResponseVerifyComponent] invokeCustomCheck Failed: ", e));
                            result = null;
                        }
                    }
                    // The expected value defaults to true and is compared by string. A rule with
                    // "expected":false therefore passes when isAppInstalled returns false, so a
                    // rule can require that the app is absent.
                    Object expected = rule.has("expected") ? rule.get("expected") : true;
                    if (result == null || !result.toString().equals(expected.toString())) {
                        TrackManager.getInstance().track(new TrackEventData(adResponse, this.flowContext, "m_campaign_filtered").putData("filter_reason", "custom校验失败"));
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 校验失败：custom校验失败");
                        return false;
                    }
                }
            }
            // Reached only when no rule returned false.
            return true;
        } catch (Exception e) {
            // Malformed rule JSON, such as a non-object entry in the array, ends here as a
            // failure.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "    >> [AdResponseVerifyComponent] 验证过程异常", e);
            return false;
        }
    }

    // 自定义校验方法示例
    private boolean isAppInstalled(JSONObject args, AdResponse adResponse, FlowContext flowContext) {
        if (args == null || adResponse == null || flowContext == null) return false;
        try {
            // "packageNameField" names the AdResponse field that holds the package name. If it is
            // absent, the empty name matches no declared field, packageName stays null and the
            // check returns false.
            String variantKey = args.optString("packageNameField", "");

            String packageName = null;
            try {
                java.lang.reflect.Field field = AdResponse.class.getDeclaredField(variantKey);
                field.setAccessible(true);
                // A field that does not hold a String throws ClassCastException, which is ignored
                // here and leaves packageName null.
                packageName = (String) field.get(adResponse);
            } catch (Exception ignored) {
            }
            if (TextUtils.isEmpty(packageName)) return false;

            Context context = AppContextHolder.getInstance().getContext();
            if (context == null) return false;
            try {
                // For a package that is not installed, PackageManager throws
                // NameNotFoundException, and that becomes false.
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                if (info != null) return true;
            } catch (Exception e) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // Reached only if getPackageInfo returns null without throwing.
        return false;
    }

    /**
     * 根据广告类型获取对应的验证规则
     *
     * @param adType   广告类型
     * @param settings 场景设置参数
     * @return 验证规则数组
     */
    public static JSONArray getVerifyRules(String adType, JSONObject settings) {
        // A null settings object throws NullPointerException, which the catch turns into null.
        // verifyAdResponse checks for null before calling, though.
        try {
            if (settings.has("verifyFields")) {
                Object fieldsObj = settings.get("verifyFields");
                // 按广告类型配置
                if (fieldsObj instanceof JSONObject) {
                    JSONObject fieldsMap = (JSONObject) fieldsObj;
                    // 首先尝试获取对应广告类型的规则
                    if (fieldsMap.has(adType)) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 找到广告类型特定验证规则: " + adType);
                        // The ad-type key takes priority over "default". If the value under the
                        // key is not an array, getJSONArray throws and the catch returns null,
                        // which verifyAdResponse treats as "no rules, pass".
                        return fieldsMap.getJSONArray(adType);
                    }
                    // 如果没有找到特定类型，尝试获取默认规则（可以放在 "default" 键下）
                    if (fieldsMap.has("default")) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 使用默认验证规则");
                        return fieldsMap.getJSONArray("default");
                    }
                }
                // 直接是数组
                if (fieldsObj instanceof JSONArray) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 使用默认数组格式验证规则");
                    return (JSONArray) fieldsObj;
                }
            }
            // No "verifyFields" key, or a value that is neither an object nor an array, means no
            // rules.
            return null;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "    >> [AdResponseVerifyComponent] 获取验证字段配置异常", e);
            return null;
        }
    }
}
