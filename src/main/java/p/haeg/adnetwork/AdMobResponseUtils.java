/*
 * Copies details from an ad response onto a MediatorExtraData. One helper takes the credentials of
 * the adapter that won mediation; the other reads a bidding JSON string by reflection and records
 * the winning buyer's network id.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMobResponseUtils {
    /**
     * Uses only the first adapter response whose class name equals the mediation adapter's. With
     * no responses or no match, the ad is left unchanged.
     */
    public static void applyWinningCredentials(@Nullable ResponseInfo responseInfo, @NonNull MediatorExtraData ad) {
        if (responseInfo == null || responseInfo.getAdapterResponses() == null) return;

        String mediationAdapterClassName = responseInfo.getMediationAdapterClassName();

        for (AdapterResponseInfo adapterResponse : responseInfo.getAdapterResponses()) {
            // A null mediation adapter class name matches no entry.
            if (adapterResponse.getAdapterClassName().equals(mediationAdapterClassName)) {
                ad.setBundle(adapterResponse.getCredentials());
                return;
            }
        }
    }

    public static void applyBiddingWin(@NonNull Object adObjectFetchFrom, @NonNull MediatorExtraData ad, @NonNull String adapterClassName) {
        // Lower-casing with Locale.US keeps the substring check independent of the device locale.
        if (adObjectFetchFrom == null || !adapterClassName.toLowerCase(Locale.US).contains("admobadapter"))
            return;

        try {
            ReflectionResult<String> gmaStringDataResult = AdMarkupExtractor.extract(ReflectionId.UNCACHEABLE, adObjectFetchFrom, "external_label", 5);
            // A missing reflection result or value ends the method silently.
            if (gmaStringDataResult == null || gmaStringDataResult.getValue() == null) return;

            JSONObject gmaInfo = new JSONObject(gmaStringDataResult.getValue());
            if (!gmaInfo.has("bidding_data")) return;

            JSONArray arr = gmaInfo.getJSONArray("bidding_data");

            // The entry labelled "won" names the winning buyer network
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);

                // Case is ignored and a missing label reads as empty. Only the first won entry
                // counts, and a missing buyer_network_id sets an empty id.
                if (json.optString("external_label", "").equalsIgnoreCase("won")) {
                    ad.setAdId(json.optString("buyer_network_id"));
                    break;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is printed and swallowed, leaving the ad id unchanged.
            e.printStackTrace();
        }
    }
}
