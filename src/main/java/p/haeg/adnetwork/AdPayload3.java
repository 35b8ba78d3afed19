/*
 * Holds a validity flag, a source reflection id and a data object, all fixed at construction. The
 * payload starts null and setPayload can replace it at any time. The getters return the fields as
 * stored.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdPayload3 {

	public final @NonNull
	Object data;

	public final boolean isValid;

	public @Nullable
	Object payload;

	public final @NonNull
	ReflectionId source;

	public AdPayload3(boolean isValid, @NonNull ReflectionId source, @NonNull Object data) {
		this.isValid = isValid;
		this.source = source;
		this.data = data;
	}

	@NonNull
	public Object getData() {
		return data;
	}

	@Nullable
	public Object getPayload() {
		return payload;
	}

	public boolean isValidFlag() {
		return isValid;
	}

	public void setPayload(@Nullable Object payload) {
		this.payload = payload;
	}

}
