/*
 * Shows a list of dashboard sections in a RecyclerView; the callback given to each bound section
 * refreshes the whole list, which is why that lint warning is suppressed.
 */
package p.haeg.adnetwork

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R

@SuppressLint("NotifyDataSetChanged")
class SectionAdapter : RecyclerView.Adapter<SectionViewHolder>() {

    private val sections = mutableListOf<DashboardSection>()

    fun setSections(sections: List<DashboardSection>) {
        // Copies the given sections into the adapter's own list, so later changes to the caller's
        // list are not shown.
        this.sections.clear()
        this.sections.addAll(sections)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = sections.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        // The layout root must be a LinearLayout, or this cast throws.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.section_item, parent, false) as LinearLayout
        return SectionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        holder.bindSection(sections[position]) {
            notifyDataSetChanged()
        }
    }
}
