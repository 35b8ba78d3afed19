package p.haeg.adnetwork;

import android.app.Activity;

import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;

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
        // The default settings only enable the SDK.
        start(activity, new AHSdkConfiguration.Builder().enable(true).build());
    }

    /** As start, with the app's own settings (such as the ad networks it has the SDK watch). */
    public static void start(Activity activity, AHSdkConfiguration configuration) {
        start(activity, () -> MibeFen.initialize(activity, ACCOUNT, configuration, null));
        // Set after the start, so the app's ads are taken as handed in directly rather than
        // through a mediation.
        MibeFenInternal.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
    }

    /** As start, the SDK started by the given call (a mediation's start reads the app's key). */
    public static void start(Activity activity, Runnable initialize) {
        LocalServer server = LocalServer.start();
        // Set before the start so that it runs against the local server.
        System.setProperty("mibefen.config.url", server.baseUrl() + "/mibefen/cdn/");
        System.setProperty("mibefen.api.url", server.baseUrl() + "/mibefen/api/");
        System.setProperty("mibefen.wrapper.url", server.baseUrl() + "/mibefen/wrapper.js");
        // Listed so the local routes treat the account as active.
        MibeFenRoutes.activeAccounts.add(ACCOUNT);
        SharedPrefs.instance = new SharedPrefs(activity.getApplication());
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(activity.getApplication());
        // The start's own listener hears only a mediation's start, so the dashboard's init state is read.
        AdUnitRegistry.INSTANCE.setCurrentSettings(InitState.NotInitialized.INSTANCE);
        GlobalParams.INSTANCE.setApiKey(ACCOUNT);
        // After it sets Initialized, the start's config result reloads the adapters and then releases the kept ads, so an
        // ad kept before the start tells when both have run: an ad handed in earlier could meet half-reloaded adapters
        // or lose its engine.
        CountDownLatch released = new CountDownLatch(1);
        AdLifecycleHandler kept = (AdLifecycleHandler) Proxy.newProxyInstance(StartedSdk.class.getClassLoader(),
                new Class<?>[]{AdLifecycleHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("destroy")) released.countDown();
                    return null;
                });
        Object keptAd = new Object();
        // Its destroy call counts the latch down, which marks the release of the kept ads.
        MibeFenInternal.INSTANCE.getAdStore().putAd(AdFormat.BANNER, keptAd, kept);
        initialize.run();
        // Waits up to 15 s for Initialized, adapter configs present and the kept ad released; only
        // the init state is checked afterwards.
        long end = System.currentTimeMillis() + 15000;
        while ((AdUnitRegistry.INSTANCE.getCurrentSettings() != InitState.Initialized.INSTANCE || !AdapterManager.getDefaultInstance().hasAdapterConfigs() || released.getCount() > 0) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (AdUnitRegistry.INSTANCE.getCurrentSettings() != InitState.Initialized.INSTANCE)
            throw new IllegalStateException("the SDK did not start: " + AdUnitRegistry.INSTANCE.getCurrentSettings());
        // Removed so the kept ad does not sit in the store beside the test's ads.
        MibeFenInternal.INSTANCE.getAdStore().removeAd(AdFormat.BANNER, keptAd);
        // A config refresh (the activity's return to the foreground wakes one) releases the kept ads too, so none runs
        // while the test hands its ads in.
        ConfigCoroutineSynchronizer.INSTANCE.cancelSync();
    }
}
