package p.haeg.adnetwork;

import android.os.Build;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import org.json.JSONException;
import org.json.JSONObject;

/** The device fields of a report body, alone or with a click-threshold item. */
public final class DeviceInfo2 {
    private DeviceInfo2() {
    }

    @NonNull
    public static JSONObject get() {
        JSONObject json = new JSONObject();
        try {
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("apiLevel", Build.VERSION.SDK_INT);
            json.put("bundle", GlobalParams.INSTANCE.getPackageName());
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return json;
    }

    @NonNull
    public static JSONObject toRequestBody(@NonNull ClickThresholdData.ClickThresholdItem item) {
        JSONObject json = get();
        try {
            json.put("clickThreshold", new JSONObject().put("noc", item.getNumberOfUserClicks())
                    .put("mdt", item.getMinDisplayTime()).put("clicks", item.getActualNumberOfClicks()));
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return json;
    }
}
