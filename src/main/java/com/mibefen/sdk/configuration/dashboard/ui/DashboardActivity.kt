/*
 * Shows a four-tab report screen in which each section is a RecyclerView fed by its own
 * SectionAdapter. onCreate reads the mediation id from the launching intent, passes it to the view
 * model and wires the done button, adapters and tab clicks. While the activity is started, one
 * parent coroutine collects the four view model flows and pushes each emitted list into the
 * matching adapter; onStop cancels it. Tab clicks only change selectedTab, and refreshTabs then
 * recomputes which list, disclaimer, separators and highlight are visible.
 */
package com.mibefen.sdk.configuration.dashboard.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R.drawable
import com.mibefen.sdk.R.id
import com.mibefen.sdk.R.layout
import com.mibefen.sdk.engine.AdSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import p.haeg.adnetwork.CoroutineScopes
import p.haeg.adnetwork.DashboardViewModel
import p.haeg.adnetwork.ReportSection
import p.haeg.adnetwork.SectionAdapter

class DashboardActivity : Activity() {

    /**
     * The RecyclerView is nullable because findViewById yields null when the id is absent; the
     * adapter still receives data in that case.
     */
    data class SectionRecyclerAndAdapter(
        val rv: RecyclerView?,
        val adapter: SectionAdapter
    )

    // region View References
    private val sections by lazy {
        /**
         * Lazy views are resolved and cached on first access, which must come after
         * setContentView, or every RecyclerView stays null for the activity's lifetime.
         */
        mapOf(
            ReportSection.GENERAL_INFO to SectionRecyclerAndAdapter(
                findViewById(id.rv_general_info_section),
                SectionAdapter()
            ),
            ReportSection.MEDIATIONS to SectionRecyclerAndAdapter(
                findViewById(id.rv_mediations_section),
                SectionAdapter()
            ),
            ReportSection.AD_NETWORKS to SectionRecyclerAndAdapter(
                findViewById(id.rv_ad_networks_section),
                SectionAdapter()
            ),
            ReportSection.FEATURES to SectionRecyclerAndAdapter(
                findViewById(id.rv_features_test_section),
                SectionAdapter()
            )
        )
    }
    private val doneButton by lazy { findViewById<TextView>(id.btn_done) }

    private val generalInfoTab by lazy { findViewById<TextView>(id.tab_general_info) }
    private val mediationsTab by lazy { findViewById<TextView>(id.tab_mediations) }
    private val adNetworksTab by lazy { findViewById<TextView>(id.tab_ad_networks) }
    private val featuresTab by lazy { findViewById<TextView>(id.tab_features) }

    private val tabSeparator1 by lazy { findViewById<View>(id.tab_separator1) }
    private val tabSeparator2 by lazy { findViewById<View>(id.tab_separator2) }
    private val tabSeparator3 by lazy { findViewById<View>(id.tab_separator3) }

    private val featuresDisclaimer by lazy { findViewById<TextView>(id.tv_features_test_disclaimer) }
    // endregion

    // region View Model and Data
    private val presenter by lazy { DashboardViewModel() }
    /**
     * refreshTabs is not called in onCreate, so the starting visibility comes from the layout
     * until a tab is clicked.
     */
    private var selectedTab: ReportSection = ReportSection.GENERAL_INFO
    private var job: Job? = null
    // endregion

    // region Activity Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()
        setContentView(layout.activity_dashboard)
        // The extra defaults to -1 when missing, and a null intent passes null to valueFrom; the
        // key matches the one written in launch.
        presenter.setAdSdk(AdSdk.valueFrom(intent?.getIntExtra("MEDIATION", -1)))
        // setAdSdk runs first so initialize sees the chosen mediation.
        presenter.initialize()
        setupListeners()
    }

    override fun onDestroy() {
        // Logging runs before super.onDestroy, while the activity is still intact.
        presenter.logDashboardInfo()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Cancelling any earlier job first ensures at most one set of collectors is running.
        job?.cancel()
        // Runs on Main because adapters update views; each flow gets its own child launch so the
        // four collect side by side, and cancelling job cancels all of them.
        job = CoroutineScopes.lazyScope.launch(Dispatchers.Main) {
            listOf(
                ReportSection.GENERAL_INFO to presenter.generalInfoFlow,
                ReportSection.MEDIATIONS to presenter.mediationStatusFlow,
                ReportSection.AD_NETWORKS to presenter.adNetworksFlow,
                ReportSection.FEATURES to presenter.featuresFlow
            ).forEach {
                launch {
                    // collectLatest drops handling of an older list once a newer one arrives; a
                    // null list becomes empty and clears the section.
                    it.second.collectLatest { sectionList ->
                        sections[it.first]?.adapter?.setSections(sectionList.orEmpty())
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Updates stop while the screen is hidden; onStart resubscribes.
        job?.cancel()
    }
    // endregion

    // region Listeners
    private fun setupListeners() {
        doneButton?.setOnClickListener {
            finish()
        }
        // Adapters are attached once and keep their data across stop and start.
        sections.values.forEach { it.rv?.adapter = it.adapter }
        listOf(
            generalInfoTab to ReportSection.GENERAL_INFO,
            mediationsTab to ReportSection.MEDIATIONS,
            adNetworksTab to ReportSection.AD_NETWORKS,
            featuresTab to ReportSection.FEATURES
        ).forEach {
            // Each listener captures its own pair, so a click selects that tab's section.
            it.first?.setOnClickListener { _ ->
                selectedTab = it.second
                refreshTabs()
            }
        }
    }

    private fun refreshTabs() {
        val tabs = listOf(generalInfoTab, mediationsTab, adNetworksTab, featuresTab)

        tabs.forEach {
            // Every tab is reset to black on transparent before the selected one is highlighted.
            it?.setTextColor(ResourcesCompat.getColor(resources, android.R.color.black, null))
            it?.setBackgroundResource(android.R.color.transparent)
        }
        val selectedTabView = when (selectedTab) {
            ReportSection.GENERAL_INFO -> generalInfoTab
            ReportSection.MEDIATIONS -> mediationsTab
            ReportSection.AD_NETWORKS -> adNetworksTab
            ReportSection.FEATURES -> featuresTab
        }
        sections.forEach { it.value.rv?.visibility = if (it.key == selectedTab) VISIBLE else GONE }
        featuresDisclaimer?.visibility = if (selectedTab == ReportSection.FEATURES) VISIBLE else GONE
        // Each separator is hidden when either of two adjacent sections is selected; for example,
        // selecting MEDIATIONS hides separators 1 and 2 and shows 3.
        tabSeparator1?.visibility =
            if (selectedTab !in listOf(ReportSection.GENERAL_INFO, ReportSection.MEDIATIONS)) VISIBLE else GONE
        tabSeparator2?.visibility =
            if (selectedTab !in listOf(ReportSection.MEDIATIONS, ReportSection.AD_NETWORKS)) VISIBLE else GONE
        tabSeparator3?.visibility =
            if (selectedTab in listOf(ReportSection.AD_NETWORKS, ReportSection.FEATURES)) GONE else VISIBLE
        // Applied last so it overrides the reset above.
        selectedTabView?.apply {
            setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            setBackgroundResource(drawable.dashboard_selected_tab_bg)
        }
    }
    // endregion

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen; assigning flags
         * replaces any others, and the id is stored as an Int to match getIntExtra.
         */
        fun launch(context: Context, mediation: AdSdk) {
            Intent(context, DashboardActivity::class.java).apply {
                putExtra("MEDIATION", (mediation.id).toInt())
                flags = FLAG_ACTIVITY_NEW_TASK
                context.startActivity(this)
            }
        }
    }
}
