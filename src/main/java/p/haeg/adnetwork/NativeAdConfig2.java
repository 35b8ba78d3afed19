/*
 * Raw config for native ads; passes the label "native" and the JSON to RawConfig.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class NativeAdConfig2 extends RawConfig {
    public NativeAdConfig2(@Nullable JSONObject jsonData) {
        super("native", jsonData);
    }
}
