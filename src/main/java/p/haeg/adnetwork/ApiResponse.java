package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Container holding the response from the loader.
 *
 * @param <T> - The model class to parse incoming data.
 */
public class ApiResponse<T> {

	public final @Nullable
	Class<T> modelClass;
	public @NonNull
	String body;
	public int statusCode;

	public final @NonNull
	AdEventCallback<T> callback;

	public @Nullable
	T model;

	/**
	 * Constructor for the response.
	 *
	 * @param statusCode - The status code of the response.
	 * @param body       - The body of the response.
	 * @param modelClass - The model class to parse incoming data.
	 * @param callback   - The callback to handle the response.
	 */
	public ApiResponse(int statusCode, @Nullable String body, @Nullable Class<T> modelClass, @NonNull AdEventCallback<T> callback) {
		this.modelClass = modelClass;
		this.callback = callback;
		setStatusCode(statusCode);
		setBody(body);
	}


	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Getter for the body of the response.
	 *
	 * @return The body of the response.
	 */
	@Nullable
	public String getBody() {
		return body;
	}


	/**
	 * The status code of the response.
	 *
	 * @return HTTP status code.
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Check if a model class was given to parse incoming data.
	 *
	 * @return True if a model class was given.
	 */
	public boolean hasModel() {
		// Without a model class the body is kept as text only.
		return (modelClass != null);
	}


	/**
	 * Check if the status code is 400 or 413.
	 *
	 * @return True if the status code is 400 or 413.
	 */
	public boolean isBadRequest() {
		// Only 400 and 413 count; server errors do not.
		return statusCode == 400 || statusCode == 413;
	}

	/**
	 * Check if the response is a success.
	 *
	 * @return True if the response is a success.
	 */
	public boolean isSuccess() {
		// Both a non-null body and exactly 200 are required; other 2xx codes fail.
		return (body != null && statusCode == 200);
	}

	public final void parseBody() {
		// Parsing runs only on 200 with a model class; otherwise model keeps its prior value.
		if (!hasModel() || statusCode != 200) {
			return;
		}

		try {
			model = new Gson().fromJson(body, modelClass);
		} catch (JsonSyntaxException e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Getter for the parsed model.
	 *
	 * @return The parsed model, or null.
	 */
	@Nullable
	public T getModel() {
		return model;
	}

	public void setBody(@Nullable String body) {
		this.body = body;
		// Each new body reparses at once, so statusCode must be set first, as the constructor
		// does.
		parseBody();
	}

}
