/*
 * Returns ad data only when the holder already carries a JSONObject; view data is always null.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataProvider implements AdDataExtractor {
	@Nullable
	@Override
	public JSONObject extractAdViewData(@NonNull Object value) throws JSONException {
		return null;
	}

	@Nullable
	@Override
	public JSONObject extractAdData(@NonNull Object value, AdViewHolder<?> data) {
		// A null holder or any non-JSON content gives null.
		if (data != null && data.getData() instanceof JSONObject) {
			return (JSONObject) data.getData();
		}
		return null;
	}
}
