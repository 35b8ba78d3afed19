/*
 * Renders one dashboard section inside a RecyclerView row. bindSection sets the header text,
 * hiding the header when it is blank, and then bindItems rebuilds the row's item container from
 * scratch. Each DashboardItem subtype is inflated into its own layout and filled from that item's
 * data, with a separator view added between consecutive items. Switch rows flip their item's state
 * on click and then call the supplied updater so the caller can refresh the display. Child views
 * are looked up lazily, once per holder.
 */
package p.haeg.adnetwork

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R

class SectionViewHolder(
    private val rootView: LinearLayout
) : RecyclerView.ViewHolder(rootView) {

    /**
     * Both views are looked up on first access and cached for the holder's lifetime. getItemsView
     * treats the items container as required, while the header is optional.
     */
    private val itemsView: Lazy<LinearLayout?> = lazy { rootView.findViewById(R.id.ll_items) }
    private val headerView: Lazy<TextView?>    = lazy { rootView.findViewById(R.id.tv_header) }

    /**
     * Throws a NullPointerException if the layout has no ll_items view.
     */
    fun getItemsView(): LinearLayout = itemsView.value!!
    fun getHeaderView(): TextView?   = headerView.value

    fun bindSection(section: DashboardSection, updater: () -> Unit) {
        // 1) Handle header
        val headerStr = section.header.resolve(rootView.context)
        getHeaderView()?.text = headerStr
        // A resolved header that is empty or whitespace only is set to GONE, so it takes no space
        // in the row.
        getHeaderView()?.visibility = if (headerStr.isBlank()) View.GONE else View.VISIBLE

        // 2) Handle items
        bindItems(section.items, updater)
    }

    @SuppressLint("SetTextI18n")
    fun bindItems(items: List<DashboardItem>, updater: () -> Unit) {
        val context = rootView.context
        // Removes the views from any earlier bind, because RecyclerView reuses holders. Without
        // this, item views would pile up across binds.
        getItemsView().removeAllViews()
        val inflater: LayoutInflater = LayoutInflater.from(rootView.context)

        items.forEachIndexed { index, item ->
            when (item) {
                is DashboardItem.SwitchItem -> {
                    // rootView is passed only to supply layout parameters. With attachToRoot
                    // false, the view is added to the items container further down instead.
                    val view = inflater.inflate(R.layout.switch_item, rootView, false)
                    val titleView = view.findViewById<TextView>(R.id.tv_switch_title)!!
                    val descView = view.findViewById<TextView>(R.id.tv_switch_description)!!
                    val switchIcon = view.findViewById<ImageView>(R.id.iv_switch)!!

                    // The icon shows the state at bind time only. This code does not redraw it
                    // after a click.
                    val isChecked = item.isChecked()
                    val drawable = if (isChecked) {
                        ContextCompat.getDrawable(context, R.drawable.switch_on)
                    } else {
                        ContextCompat.getDrawable(context, R.drawable.switch_off)
                    }

                    titleView.text = item.title.resolve(context)
                    descView.text = item.description.resolve(context)
                    switchIcon.setImageDrawable(drawable)

                    // Reads the current state at click time rather than the captured isChecked
                    // value, so repeated clicks keep toggling. The listener never changes the icon
                    // itself, so updater is the only way the display gets refreshed.
                    view.setOnClickListener {
                        item.onCheckedChange(!item.isChecked())
                        updater()
                    }

                    getItemsView().addView(view)
                }

                is DashboardItem.AdFormatHeader -> {
                    val view = inflater.inflate(R.layout.ad_format_header, rootView, false)
                    val title = view.findViewById<TextView>(R.id.tv_ad_format_header)!!
                    title.text = item.adFormat.toString()
                    getItemsView().addView(view)
                }

                is DashboardItem.AdFormatItem -> {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.label_value_item, rootView, false)
                    val labelView = view.findViewById<TextView>(R.id.tv_label)!!
                    val valueView = view.findViewById<TextView>(R.id.tv_value)!!
                    labelView.text = item.adFormatStatus.getStatusText().resolve(context)
                    valueView.text = item.adFormatStatus.getStatusDescription().resolve(context)
                    // The label, description and icon all come from the same status object. The
                    // icon is drawn to the right of the value text at its intrinsic size.
                    val icon = ContextCompat.getDrawable(context, item.adFormatStatus.getDrawableRes())
                    valueView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
                    getItemsView().addView(view)
                }

                is DashboardItem.AdFormatUnitIDs -> {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.ad_unit_ids_item, rootView, false)
                    val labelView = view.findViewById<TextView>(R.id.tv_label)!!
                    val valueView = view.findViewById<TextView>(R.id.tv_value)!!
                    labelView.text = context.getString(R.string.ah_ad_unit_ids)
                    // The item builds the unit id text itself, using the context.
                    valueView.text = item.getUnitIdsText(context)
                    getItemsView().addView(view)
                }

                is DashboardItem.LabelValueItem -> {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.label_value_item, rootView, false)
                    val labelView = view.findViewById<TextView>(R.id.tv_label)!!
                    val valueView = view.findViewById<TextView>(R.id.tv_value)!!
                    labelView.text = item.label.resolve(context)
                    valueView.text = item.value.resolve(context)
                    getItemsView().addView(view)
                }

                is DashboardItem.AdNetworkItem -> {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.ad_network_item, rootView, false)
                    val nameView = view.findViewById<TextView>(R.id.tv_network_name)!!
                    val versionView = view.findViewById<TextView>(R.id.tv_sdk_version)!!
                    val supportedView = view.findViewById<TextView>(R.id.tv_supported_sdk_versions)!!
                    val interTxt = view.findViewById<TextView>(R.id.tv_interstitial_time_limit)!!
                    val rewTxt = view.findViewById<TextView>(R.id.tv_rewarded_time_limit)!!
                    val statusTxt = view.findViewById<TextView>(R.id.tv_status)!!

                    nameView.text = item.name
                    versionView.text = context.getString(R.string.ah_sdk_version_arg, item.sdkVersion)
                    supportedView.text =
                        context.getString(R.string.ah_supported_sdk_versions_arg, item.supportedVersionRange)
                    // Each time-limit line is hidden when its value is null or empty. Its text is
                    // still set either way, but a hidden view shows nothing.
                    interTxt.visibility =
                        if (item.interstitialTimeLimit.isNullOrEmpty()) View.GONE else View.VISIBLE
                    interTxt.text =
                        context.getString(R.string.ah_interstitial_time_limit_arg, item.interstitialTimeLimit)
                    rewTxt.visibility =
                        if (item.rewardedTimeLimit.isNullOrEmpty()) View.GONE else View.VISIBLE
                    rewTxt.text =
                        context.getString(R.string.ah_rewarded_time_limit_arg, item.rewardedTimeLimit)
                    // The status color and message both come from the item's status, resolved
                    // against the context.
                    statusTxt.setTextColor(item.status.getStatusColor(context))
                    statusTxt.text =
                        context.getString(R.string.ah_status_arg, item.status.getStatusMessage(context))

                    getItemsView().addView(view)
                }
            }

            // Separators go only between items. For three items, indexes 0 and 1 each get a
            // separator after them and index 2 (lastIndex) does not, giving two separators. An
            // empty list adds nothing.
            if (index != items.lastIndex) {
                val separatorView = LayoutInflater.from(rootView.context)
                    .inflate(R.layout.separator, rootView, false)
                getItemsView().addView(separatorView)
            }
        }
    }
}
