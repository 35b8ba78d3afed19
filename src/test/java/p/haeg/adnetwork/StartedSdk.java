package p.haeg.adnetwork;

import android.app.Activity;

import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;

import org.robolectric.shadows.ShadowLooper;

import localserver.LocalServer;
import localserver.MibeFenRoutes;

/**
 * The SDK started as an app starts it, against the stand-in server with an active account, so that ads handed in
 * afterwards meet its block list and network tables. The app hands its ads itself, not as a mediation.
 */
public final class StartedSdk {
    public static final String ACCOUNT = "watching-app";

    private StartedSdk() {
    }

    public static void start(Activity activity) {
        start(activity, new AHSdkConfiguration.Builder().enable(true).build());
    }

    /** As start, with the app's own settings (such as the ad networks it has the SDK watch). */
    public static void start(Activity activity, AHSdkConfiguration configuration) {
        start(activity, () -> MibeFen.initialize(activity, ACCOUNT, configuration, null));
        MibeFenInternal.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
    }

    /** As start, the SDK started by the given call (a mediation's start reads the app's key). */
    public static void start(Activity activity, Runnable initialize) {
        LocalServer server = LocalServer.start();
        System.setProperty("mibefen.config.url", server.baseUrl() + "/mibefen/cdn/");
        System.setProperty("mibefen.api.url", server.baseUrl() + "/mibefen/api/");
        System.setProperty("mibefen.wrapper.url", server.baseUrl() + "/mibefen/wrapper.js");
        MibeFenRoutes.activeAccounts.add(ACCOUNT);
        SharedPrefs.instance = new SharedPrefs(activity.getApplication());
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(activity.getApplication());
        // The start's own listener hears only a mediation's start, so the dashboard's init state is read.
        AdUnitRegistry.INSTANCE.setCurrentSettings(InitState.NotInitialized.INSTANCE);
        GlobalParams.INSTANCE.setApiKey(ACCOUNT);
        initialize.run();
        long end = System.currentTimeMillis() + 15000;
        while ((AdUnitRegistry.INSTANCE.getCurrentSettings() != InitState.Initialized.INSTANCE || !AdapterManager.getDefaultInstance().hasAdapterConfigs()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (AdUnitRegistry.INSTANCE.getCurrentSettings() != InitState.Initialized.INSTANCE)
            throw new IllegalStateException("the SDK did not start: " + AdUnitRegistry.INSTANCE.getCurrentSettings());
    }
}
