package p.haeg.adnetwork;

import androidx.annotation.NonNull;

/**
 * Creates {@link AdEventListener2} instances for a given {@link AdNetworkParams}.
 */
public interface NetworkAdapterFactory {
    /**
     * Must not return null.
     */
    @NonNull
    AdEventListener2 create(@NonNull AdNetworkParams params);
}
