/*
 * Reads IAB TCF consent values from SharedPreferences and derives agreeGdprPrivacy, a single flag
 * for whether the consent positions checked here are met. The constructor picks the first of three
 * preference files that holds a non-empty TC string, loads the fields from it, computes the flag
 * and registers itself as a change listener on that file. Later writes update the matching field.
 * Writes to gdprApplies or either purpose string also recompute the flag. One shared instance is
 * created when the class loads.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * @Description IAB TCF GDPR 相关配置
 */
public final class TcfManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The file the listener is registered on, and the one onSharedPreferenceChanged rereads values
     * from.
     */
    public SharedPreferences prefs;
    public String tcString;
    public int policyVersion;
    public int cmpSdkVersion;
    public int cmpSdkId;
    public int gdprApplies;
    public String purposeLegitimateInterests;
    public String purposeConsents;

    /**
     * Starts as true and is set to true whenever gdprApplies is not 1. It also stays true when no
     * context is available or construction fails early.
     */
    public boolean agreeGdprPrivacy = true;

    public TcfManager() {
        try {
            Context ctx = AppContextHolder.getInstance().getContext();
            // With no context, every field keeps its default, the flag stays true and no listener
            // is registered.
            if (ctx != null) {
                // Lookup order is the default preferences, then the packageName_preferences file,
                // then the file named IABTCF. A later file is chosen only if the earlier ones hold
                // no TC string; if none holds one, prefs stays the default file.
                prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                tcString = prefs.getString("IABTCF_TCString", null);
                if (TextUtils.isEmpty(tcString)) {
                    SharedPreferences fallback = ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                    tcString = fallback.getString("IABTCF_TCString", null);
                    if (!TextUtils.isEmpty(tcString)) {
                        prefs = fallback;
                    }
                }

                if (TextUtils.isEmpty(tcString)) {
                    SharedPreferences iabPrefs = ctx.getSharedPreferences("IABTCF", Context.MODE_PRIVATE);
                    tcString = iabPrefs.getString("IABTCF_TCString", null);
                    if (!TextUtils.isEmpty(tcString)) {
                        prefs = iabPrefs;
                    }
                }

                // All remaining values come from whichever file was chosen, defaulting to 0 or an
                // empty string.
                gdprApplies = prefs.getInt("IABTCF_gdprApplies", 0);
                cmpSdkId = prefs.getInt("IABTCF_CmpSdkID", 0);
                cmpSdkVersion = prefs.getInt("IABTCF_CmpSdkVersion", 0);
                policyVersion = prefs.getInt("IABTCF_PolicyVersion", 0);
                purposeLegitimateInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
                purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");

                // The flag is computed before registration, so it reflects the loaded values even
                // if no change ever arrives.
                updateConsentState();

                // SharedPreferences keeps listeners by weak reference, so the static INSTANCE is
                // what keeps this listener registered.
                prefs.registerOnSharedPreferenceChangeListener(this);

                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "TcfManager tcfConfig gdprApplies=" + gdprApplies +
                                " purposeLegitimateInterests=" + purposeLegitimateInterests +
                                " purposeConsents=" + purposeConsents +
                                " tcString=" + tcString);
            }
        } catch (Exception e) {
            // Any exception leaves the fields as loaded so far and the flag at its prior value.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "TcfManager init TcfManager error", e);
        }
    }

    /**
     * Example: with gdprApplies 1, consents "11110110110" and interests "0", both checks pass and
     * the flag becomes true. With interests "", the second check returns false, so the flag is
     * false.
     */
    public void updateConsentState() {
        if (gdprApplies != 1) {
            agreeGdprPrivacy = true;
            return;
        }
        boolean consented = isPurposeConsented();
        boolean legitimate = isPurposeLegitimateInterestsOrPurposeConsented();
        agreeGdprPrivacy = consented && legitimate;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TcfManager agreeGDPRPrivacy=" + agreeGdprPrivacy);
    }

    /**
     * True only when the consent string has at least 11 characters and positions 0, 2 and 3 are
     * '1'. In the TCF purpose string these are purposes 1, 3 and 4.
     */
    private boolean isPurposeConsented() {
        String consents = purposeConsents;
        boolean agreed = false;
        try {
            if (!TextUtils.isEmpty(consents) && consents.length() >= 11 &&
                    consents.charAt(0) == '1' && consents.charAt(2) == '1' && consents.charAt(3) == '1') {
                agreed = true;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "TcfManager isPurposeConsented error", e);
        }
        return agreed;
    }

    /**
     * For positions 1, 6, 8 and 9 (purposes 2, 7, 9 and 10), each must be '1' in either the
     * consent string or the legitimate-interest string. Only the consent string's length is
     * checked. Short-circuiting means the interest string is read only where consent is not '1'.
     * Reading past a short interest string throws, and the catch turns that into false.
     */
    private boolean isPurposeLegitimateInterestsOrPurposeConsented() {
        String consents = purposeConsents;
        String interests = purposeLegitimateInterests;
        boolean agreed = false;
        try {
            if (!TextUtils.isEmpty(consents) && !TextUtils.isEmpty(interests) && consents.length() >= 11) {
                boolean allAgreed = (consents.charAt(1) == '1' || interests.charAt(1) == '1') &&
                        (consents.charAt(6) == '1' || interests.charAt(6) == '1') &&
                        (consents.charAt(8) == '1' || interests.charAt(8) == '1') &&
                        (consents.charAt(9) == '1' || interests.charAt(9) == '1');
                agreed = allAgreed;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "TcfManager isPurposeLegitimateInterestsOrPurposeConsented error", e);
        }
        return agreed;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        // Only the TC string and the integer fields are reset here. The purpose strings and
        // agreeGdprPrivacy keep their last values, because updateConsentState is not called.
        if (key == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "TcfManager SharedPreferences are cleared - setting all stored TC data to null");
            tcString = null;
            policyVersion = 0;
            cmpSdkVersion = 0;
            cmpSdkId = 0;
            gdprApplies = 0;
            return;
        }

        // Each key rereads just its own value from prefs. Only gdprApplies and the two purpose
        // strings also recompute the flag, so changes to other keys never affect it.
        switch (key) {
            case "IABTCF_TCString":
                tcString = prefs.getString("IABTCF_TCString", null);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + tcString);
                break;
            case "IABTCF_PolicyVersion":
                policyVersion = prefs.getInt("IABTCF_PolicyVersion", 0);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + policyVersion);
                break;
            case "IABTCF_CmpSdkVersion":
                cmpSdkVersion = prefs.getInt("IABTCF_CmpSdkVersion", 0);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + cmpSdkVersion);
                break;
            case "IABTCF_CmpSdkID":
                cmpSdkId = prefs.getInt("IABTCF_CmpSdkID", 0);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + cmpSdkId);
                break;
            case "IABTCF_gdprApplies":
                gdprApplies = prefs.getInt("IABTCF_gdprApplies", 0);
                // gdprApplies is stored before updateConsentState runs, so the recompute sees the
                // new value.
                updateConsentState();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + gdprApplies);
                break;
            case "IABTCF_PurposeLegitimateInterests":
                // A removed key reads back as null here rather than empty. TextUtils.isEmpty
                // treats null and empty alike, so the checks return false either way.
                purposeLegitimateInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", null);
                updateConsentState();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + purposeLegitimateInterests);
                break;
            case "IABTCF_PurposeConsents":
                purposeConsents = prefs.getString("IABTCF_PurposeConsents", null);
                updateConsentState();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "TcfManager SharedPreferences entry updated - key: " + key + ", value: " + purposeConsents);
                break;
            default:
                break;
        }
    }

    /**
     * Created when TcfManager is first loaded. Construction reads preferences synchronously on
     * whichever thread triggers the load.
     */
    public static final TcfManager INSTANCE = new TcfManager();
}
