/*
 * Drives the dashboard's SectionAdapter inside a Robolectric activity, using one section that
 * holds one row of each DashboardItem kind. It reads back the visible texts and views, and checks
 * that a click on the switch row writes through its setter and that the rebound row shows the new
 * state. The same section is also serialised through IntegrationDashboardInfo.toJson. Finally the
 * SDK is started against a LocalServer and left to fail its config, AdUnitRegistry is seeded, and
 * DashboardViewModel's three flows are read and toggled. The flag array and the single
 * RecyclerView are shared by the helpers within each test.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibefen.sdk.R;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.configuration.model.AdapterStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import localserver.LocalServer;

/** The dashboard's rows: each kind bound by the section adapter, a toggle flipping its flag, the logged JSON. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A one-element array lets the switch lambdas both read and assign the value, which a local
     * boolean captured by a lambda could not. section() reads it through the getter, so whatever
     * value it holds at bind or serialise time is what the switch row shows.
     */
    private final boolean[] flag = {false};
    /**
     * One RecyclerView serves each test instance; layout() measures this same list again, so after
     * a rebind its child 0 is the freshly bound section view.
     */
    private final RecyclerView list = new RecyclerView(activity);

    /** A section holding one row of each kind, from a known state. */
    private DashboardSection section() {
        // The order of these rows fixes the indexes used later: 0 is the label, 1 the format
        // header, 2 the format status, 3 the unit ids, 4 the network and 5 the switch.
        List<DashboardItem> items = Arrays.asList(
                new DashboardItem.LabelValueItem(new UiText.StringResource(R.string.ah_bundle_id),
                        new UiText.DynamicString("com.evrora.chessclubpilot")),
                new DashboardItem.AdFormatHeader(AdFormat.INTERSTITIAL),
                new DashboardItem.AdFormatItem(IntegrationStatus.SUCCESS_INIT),
                new DashboardItem.AdFormatUnitIDs(Arrays.asList("unit-1", "unit-2")),
                new DashboardItem.AdNetworkItem("AdMob", "23.0.0", "22.0.0 - 23.6.0", "5", null,
                        AdapterStatus.VERSION_MISMATCH),
                new DashboardItem.SwitchItem(new UiText.StringResource(R.string.ah_block_all),
                        new UiText.StringResource(R.string.ah_block_all_desc),
                        () -> flag[0], value -> { flag[0] = value; return Unit.INSTANCE; }));
        return new DashboardSection(new UiText.StringResource(R.string.ah_app_info), items, ReportSection.GENERAL_INFO);
    }

    private LinearLayout bind() {
        list.setLayoutManager(new LinearLayoutManager(activity));
        SectionAdapter adapter = new SectionAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Sections are set only after the adapter is attached and the list is placed in the
        // activity, so the layout pass in layout() binds the section.
        adapter.setSections(List.of(section()));
        return layout();
    }

    private LinearLayout layout() {
        // Measuring and laying out by hand makes the RecyclerView create its children: the width
        // is exactly 1080, and up to 4000 is allowed for height, so the single section becomes
        // child 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        // The cast relies on the section's root view being a LinearLayout.
        return (LinearLayout) list.getChildAt(0);
    }

    /**
     * Depth-first walk in child order that collects the text of visible TextViews only; ViewGroups
     * are descended into whatever their own visibility, so hidden rows still drop out of the list
     * because their TextViews fail the check.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void sectionShowsEachRowKind() {
        LinearLayout sectionView = bind();
        List<String> shown = new ArrayList<>();
        texts(sectionView, shown);
        // The unit ids are expected as one text with a blank line between them, and the network
        // row shows each field behind its own label.
        assertEquals(Arrays.asList("App", "Bundle id", "com.evrora.chessclubpilot", "INTERSTITIAL",
                "Integration status", "Successful", "Ad unit ids", "unit-1\n\nunit-2",
                "AdMob", "SDK version: 23.0.0", "Supported SDK versions: 22.0.0 - 23.6.0",
                "Interstitial time limit: 5", "Status: Version mismatch",
                "Block all ads", "Every watched ad is blocked."), shown);
        // six rows and a separator between each two
        assertEquals(11, ((LinearLayout) sectionView.findViewById(R.id.ll_items)).getChildCount());
        // A VERSION_MISMATCH status is expected to be drawn in the error red colour.
        TextView status = sectionView.findViewById(R.id.tv_status);
        assertEquals(activity.getColor(R.color.ah_error_red), status.getCurrentTextColor());
    }

    @Test
    public void switchRowFlipsItsFlag() {
        LinearLayout items = bind().findViewById(R.id.ll_items);
        // The switch was the last of the six items, so its row is the last child of ll_items,
        // after the separators.
        View row = items.getChildAt(items.getChildCount() - 1);
        // The click calls the setter with the opposite of the getter's value, so false becomes
        // true.
        row.performClick();
        assertTrue(flag[0]);
        // the adapter rebinds, so the new row shows the switch on
        LinearLayout rebound = layout().findViewById(R.id.ll_items);
        // After the second layout, the rebound switch icon must come from R.drawable.switch_on.
        ImageView icon = rebound.getChildAt(rebound.getChildCount() - 1).findViewById(R.id.iv_switch);
        assertEquals(R.drawable.switch_on, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dashboardInfoLogsEachRow() throws Exception {
        // Set before section() runs so that the switch getter yields true, which the JSON reports
        // as "Enabled" at item 5.
        flag[0] = true;
        JSONObject json = new IntegrationDashboardInfo(AdSdk.MAX, 2, "2026-12-12", new DeviceInfo3("robolectric", "15"),
                new AppInfo("2.5.1", "222"), List.of(section())).toJson(activity);
        // launch_count comes from the 2 passed to the constructor.
        assertEquals(2, json.getInt("launch_count"));
        JSONObject sectionJson = json.getJSONArray("sections").getJSONObject(0);
        assertEquals("App", sectionJson.getString("title"));
        assertEquals("com.evrora.chessclubpilot", sectionJson.getJSONArray("items").getJSONObject(0).getString("value"));
        assertEquals("Successful", sectionJson.getJSONArray("items").getJSONObject(2).getString("value"));
        assertEquals("unit-2", sectionJson.getJSONArray("items").getJSONObject(3).getJSONArray("value").getString(1));
        // Network rows log their status under "status" instead of "value".
        assertEquals("Version mismatch", sectionJson.getJSONArray("items").getJSONObject(4).getString("status"));
        assertEquals("Enabled", sectionJson.getJSONArray("items").getJSONObject(5).getString("value"));
    }

    @Test
    public void viewModelBuildsRowsFromTheSdkStateAndTogglesItsFlags() throws Exception {
        // the SDK started as the app starts it, here with an account the server refuses (403), before the dashboard opens
        LocalServer server = LocalServer.start();
        // These properties point the SDK's config, API and wrapper addresses at the local server,
        // and they are set before initialize is called.
        System.setProperty("mibefen.config.url", server.baseUrl() + "/mibefen/cdn/");
        System.setProperty("mibefen.api.url", server.baseUrl() + "/mibefen/api/");
        System.setProperty("mibefen.wrapper.url", server.baseUrl() + "/mibefen/wrapper.js");
        SharedPrefs.instance = new SharedPrefs(activity.getApplication()); // a fresh install: no cached block list
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(activity.getApplication());
        MibeFen.initialize(activity, "dash-unknown-account", new AHSdkConfiguration.Builder().enable(true).build(), null);
        // Polls up to 500 times at 20 ms, about 10 seconds, for the state to become
        // InitState.Failed. The loop ends quietly on timeout, so any failure shows up in a later
        // assertion.
        for (int i = 0; i < 500 && !(AdUnitRegistry.INSTANCE.getCurrentSettings() instanceof InitState.Failed); i++) Thread.sleep(20);
        // The registry is seeded after init has settled, so the view model finds an interstitial
        // marked SUCCESS_INIT with one unit id.
        AdUnitRegistry.INSTANCE.getInterstitialAds().put(AdFormat.INTERSTITIAL, IntegrationStatus.SUCCESS_INIT);
        AdUnitRegistry.INSTANCE.getAdUnitIds().put(AdFormat.INTERSTITIAL, java.util.Set.of("inter-1"));
        DashboardViewModel model = new DashboardViewModel();
        model.setAdSdk(AdSdk.MAX);
        model.initialize();
        // The flows are filled after initialize returns, so the test waits up to 500 × 10 ms until
        // all three are non-empty.
        for (int i = 0; i < 500 && (model.getGeneralInfoFlow().getValue().isEmpty() || model.getMediationStatusFlow().getValue().isEmpty()
                || model.getFeaturesFlow().getValue().isEmpty()); i++) Thread.sleep(10);
        // Section 2 of the general info lists the initialization state first, rendered as the
        // Failed value's text.
        List<DashboardItem> general = model.getGeneralInfoFlow().getValue().get(2).getItems();
        assertEquals(new DashboardItem.LabelValueItem(new UiText.StringResource(R.string.ah_initialization_state),
                new UiText.DynamicString("Failed(reason=CONFIG_FAILED)")), general.get(0));
        DashboardSection mediation = model.getMediationStatusFlow().getValue().get(0);
        assertEquals(new UiText.DynamicString("MAX"), mediation.getHeader());
        // In the MAX section the format status sits at index 5 and the unit ids at index 8.
        assertEquals(new DashboardItem.AdFormatItem(IntegrationStatus.SUCCESS_INIT), mediation.getItems().get(5));
        assertEquals(new DashboardItem.AdFormatUnitIDs(List.of("inter-1")), mediation.getItems().get(8));
        List<DashboardItem> toggles = model.getFeaturesFlow().getValue().get(0).getItems();
        ((DashboardItem.SwitchItem) toggles.get(0)).getOnCheckedChange().invoke(true);
        // The first toggle sets the session flag on MibeFenInternal.
        assertTrue(MibeFenInternal.INSTANCE.isSessionFlag());
        ((DashboardItem.SwitchItem) toggles.get(1)).getOnCheckedChange().invoke(true); // report all turns block all off
        assertEquals(List.of(false, true), List.of(MibeFenInternal.INSTANCE.isSessionFlag(), MibeFenInternal.INSTANCE.isBackgroundFlag()));
        // MibeFenInternal is a process-wide singleton, so the background flag is reset to keep it
        // from carrying into later tests.
        MibeFenInternal.INSTANCE.setBackgroundFlag(false);
    }
}
