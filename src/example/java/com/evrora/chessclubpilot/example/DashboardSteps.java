/*
 * Drives the ad-quality SDK's integration dashboard under Robolectric. It initializes the SDK
 * again, launches the dashboard for MAX, and brings up the resulting activity by hand. It then
 * clicks each tab, waits for that tab's list to fill, prints the list's rows and saves a
 * full-height PNG. Next it taps the first item of the features list, waits for the printed row to
 * change, and reports the session flag before and after. Finally it destroys the activity and
 * prints the last integration-dashboard log message. rows and texts turn the laid-out section
 * views into strings, and fit and savePng render the screen.
 */
package com.evrora.chessclubpilot.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibefen.sdk.R;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.configuration.dashboard.ui.DashboardActivity;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import p.haeg.adnetwork.MibeFenInternal;
import p.haeg.adnetwork.SharedPrefs;

/** The ad-quality SDK's integration dashboard, opened the way an app opens it, one tab at a time. */
class DashboardSteps {

    static void run(Activity activity) {
        // The app's own start again: the last init step was a refused one.
        SharedPrefs.getInstance(activity).putBoolean("client_active", true);
        MibeFen.initialize(activity, MibeFenSteps.ACCOUNT, new AHSdkConfiguration.Builder().enable(true).autoMute(true).build(), null);
        // The dashboard is launched only once the SDK's init-started flag reads true.
        VallaniaSteps.waitFor(() -> MibeFenInternal.INSTANCE.getInitStartedFlag().get());
        DashboardActivity.Companion.launch(activity, AdSdk.MAX);
        // Robolectric records started activities instead of opening them, so the intent that
        // launch started is taken from the shadow and then built and set up here.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        ActivityController<DashboardActivity> screen = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        Activity dashboard = screen.get();
        // Taken once, before any tab is stretched by fit, so every tab is sized from the same base
        // height and not from the previous tab's enlarged one.
        int height = dashboard.getWindow().getDecorView().getHeight();
        // Each pair is a tab button and the RecyclerView it shows, and names matches them by
        // index. For example, index 1 prints "dashboard mediations" and writes
        // target/dashboard-mediations.png.
        int[][] tabs = {{R.id.tab_general_info, R.id.rv_general_info_section}, {R.id.tab_mediations, R.id.rv_mediations_section},
                {R.id.tab_ad_networks, R.id.rv_ad_networks_section}, {R.id.tab_features, R.id.rv_features_test_section}};
        String[] names = {"general", "mediations", "ad-networks", "features"};
        for (int i = 0; i < tabs.length; i++) {
            dashboard.findViewById(tabs[i][0]).performClick();
            RecyclerView list = dashboard.findViewById(tabs[i][1]);
            // Both checks are needed because rows reads only child views that are laid out, not
            // the adapter's items.
            VallaniaSteps.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
            Example.step("dashboard " + names[i], rows(list));
            // fit runs before savePng so the bitmap takes the stretched size.
            fit(dashboard.getWindow().getDecorView(), list, height);
            savePng(dashboard.getWindow().getDecorView(), "target/dashboard-" + names[i] + ".png");
        }
        RecyclerView features = dashboard.findViewById(R.id.rv_features_test_section);
        // The first row is captured before the tap because the wait below compares against it. The
        // flag is read for the printed before and after.
        String before = rows(features).get(0);
        boolean flag = MibeFenInternal.INSTANCE.isSessionFlag();
        ((LinearLayout) features.getChildAt(0).findViewById(R.id.ll_items)).getChildAt(0).performClick();
        // The row text changes when the switch drawable flips, since rows prints "on" or "off"
        // from it.
        VallaniaSteps.waitFor(() -> !rows(features).get(0).equals(before));
        Example.step("dashboard toggle", before + " -> " + rows(features).get(0)
                + "; block-all flag (MibeFenInternal.isSessionFlag) " + flag + " -> " + MibeFenInternal.INSTANCE.isSessionFlag());
        savePng(dashboard.getWindow().getDecorView(), "target/dashboard-features-toggled.png");
        screen.pause().stop().destroy();
        // The log is read after the activity is destroyed. reduce((a, b) -> b) keeps the last
        // matching message, or "nothing logged" if there is none.
        String logged = ShadowLog.getLogsForTag("MibeFen").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("INTEGRATION_DASHBOARD_INFO")).reduce((a, b) -> b).orElse("nothing logged");
        // Long messages are cut to their first 400 characters followed by "...".
        Example.step("dashboard closed, logged", logged.length() > 400 ? logged.substring(0, 400) + "..." : logged);
    }

    /** Lays the screen out tall enough for the whole list, so the PNG shows every row. */
    static void fit(View screen, RecyclerView list, int height) {
        // The extra height is the list's scroll range beyond its visible height. For example, base
        // 1000, range 2500 and list height 800 give h = 1700. max(0, ...) keeps a short list from
        // shrinking the screen below the base.
        int h = height + Math.max(0, list.computeVerticalScrollRange() - list.getHeight());
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        // layout applies the measured size; the width stays as it was.
        screen.layout(0, 0, screen.getWidth(), h);
    }

    static void savePng(View view, String path) {
        // Sized from the view's current bounds, so after fit the bitmap covers the stretched
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Example.step("dashboard on screen", path + " " + view.getWidth() + "x" + view.getHeight());
        } catch (IOException e) {
            Example.step("dashboard on screen", "not saved: " + e);
        }
    }

    /** Each row of the shown sections: its texts, and a switch's state. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only attached children are read. Each child is a section with a header and an ll_items
        // container of row views.
        for (int s = 0; s < list.getChildCount(); s++) {
            View section = list.getChildAt(s);
            String header = ((TextView) section.findViewById(R.id.tv_header)).getText().toString();
            ViewGroup items = section.findViewById(R.id.ll_items);
            // A section without item views still yields one line, "header: no rows".
            if (items.getChildCount() == 0) rows.add(header + ": no rows");
            for (int r = 0; r < items.getChildCount(); r++) {
                List<String> texts = new ArrayList<>();
                texts(items.getChildAt(r), texts);
                ImageView toggle = items.getChildAt(r).findViewById(R.id.iv_switch);
                if (toggle != null) {
                    // The switch state comes from the resource the drawable was created from. Only
                    // switch_on counts as "on"; any other drawable gives "off".
                    texts.add(Shadows.shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.switch_on ? "on" : "off");
                }
                // Items with no visible text and no switch are skipped. For example, header "Ads"
                // and texts [Mute, on] give "Ads: Mute | on".
                if (!texts.isEmpty()) rows.add((header.isEmpty() ? "" : header + ": ") + String.join(" | ", texts));
            }
        }
        return rows;
    }

    /**
     * Walks the tree depth-first and collects TextViews whose own visibility is VISIBLE. Each
     * blank line ("\n\n") becomes ", ".
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString().replace("\n\n", ", "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
