/*
 * Binds the base configuration to the "rewarded" key of the given network JSON, which may be null.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class RewardedConfig5 extends ChartboostAdSdk {
    public RewardedConfig5(@Nullable JSONObject rawAdNetworkJsonData) {
        super(rawAdNetworkJsonData,"rewarded");
    }
}
