/*
 * Holds the shared state of a wrapper around one ad request: owner params, expected ad class,
 * loader, callback, a random request id and a retry counter.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

public abstract class BaseAdWrapper<T> {

	@NonNull
	public final AdParams owner;

	@Nullable
	public Class<T> adClass;

	public HttpRequest<T> loader;

	public int retryCount = 0;

	@Nullable
	public AdObjectCallback<T> callback;

	/**
	 * Volatile, so a new id written on one thread is seen by the others.
	 */
	public volatile UUID requestId = UUID.randomUUID();

	@NonNull
	public abstract HttpRequest<T> getLoader();

	@Nullable
	public abstract Class<T> getAdClass();

	public abstract boolean isReady();

	public BaseAdWrapper(@NonNull AdParams owner, @Nullable Class<T> adClass, @Nullable AdObjectCallback<T> callback) {
		this.owner = owner;
		this.callback = callback;
		this.adClass = adClass;
	}

	@NonNull
	public UUID getRequestId() {
		return requestId;
	}

	public void incrementRetry() {
		retryCount++;
	}

	public boolean canRetry() {
		// False once three retries have been counted through incrementRetry().
		return retryCount < 3;
	}

	public void release() {
		if (owner != null) {
			owner.reset();
		}
	}

	public void clearLoader() {
		if (loader != null) {
			loader.cancel();
		}
		// The loader is cancelled but kept; only the callback is dropped.
		callback = null;
	}

	public boolean hasFewAttempts() {
		// True for zero or one counted retries; hasAttempts is true for one or more.
		return retryCount <= 1;
	}

	public boolean hasAttempts() {
		return retryCount > 0;
	}
}
