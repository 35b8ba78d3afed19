package p.haeg.adnetwork;

import android.os.Build;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import org.json.JSONException;
import org.json.JSONObject;

/** The device fields of a report body, alone, with a click-threshold item or under an SDK event's params. */
public final class DeviceInfo2 {
    private DeviceInfo2() {
    }

    @NonNull
    public static JSONObject get() {
        JSONObject json = new JSONObject();
        try {
            // A put that throws skips the fields after it; the partly filled object is still
            // returned.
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
            // noc is the number of user clicks, mdt the minimum display time, and clicks the
            // actual number of clicks.
            json.put("clickThreshold", new JSONObject().put("noc", item.getNumberOfUserClicks())
                    .put("mdt", item.getMinDisplayTime()).put("clicks", item.getActualNumberOfClicks()));
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return json;
    }

    /** An SDK event's body: its params' common fields, with the device fields under "device". */
    @NonNull
    public static JSONObject toRequestBody(@NonNull AdParams params) {
        try {
            return params.buildJson(false, false, false, "device", get());
        } catch (JSONException e) {
            ErrorLogger.log(e);
            // On failure the body holds only the device fields, at the top level rather than under
            // "device".
            return get();
        }
    }
}
