/*
 * Lists settings rows in a RecyclerView from SettingsBean entries. updateList copies the given
 * list into the adapter's own list and rebinds every row. Each ViewHolder shows the title and
 * icon, plus a detail line only when shouldDetail is true. Row taps report the row index to the
 * optional onItemClickListener.
 */
package com.obbenia.catdog.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obbenia.catdog.R
import com.obbenia.catdog.bean.SettingsBean

class SettingsRecyclerViewAdapter :
    RecyclerView.Adapter<SettingsRecyclerViewAdapter.ViewHolder>() {
    private val settingsBeans by lazy {
        ArrayList<SettingsBean>()
    }

    /**
     * Replaces the contents instead of keeping the caller's list, so later changes to that list
     * show only after another call.
     */
    fun updateList(settingsBeans: ArrayList<SettingsBean>) {
        this.settingsBeans.clear()
        this.settingsBeans.addAll(settingsBeans)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // No root is passed to inflate, so the layout_ attributes on set_item's root are dropped
        // and the layout manager's default params apply.
        val view = View.inflate(parent.context, R.layout.set_item, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return settingsBeans.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(settingsBeans[position])
        // The index is fixed at bind time, and with no listener set the tap is ignored.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(position)
        }
    }

    var onItemClickListener: ((Int) -> Unit)? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTextView by lazy {
            itemView.findViewById<TextView>(R.id.titleTextView)!!
        }
        private val iconImageView by lazy {
            itemView.findViewById<ImageView>(R.id.iconImageView)!!
        }
        private val detailTitleTextView by lazy {
            itemView.findViewById<TextView>(R.id.detailTitleTextView)!!
        }

        fun setData(settingsBean: SettingsBean) {
            titleTextView.text = settingsBean.title
            iconImageView.setImageResource(settingsBean.iconResId)
            // GONE also frees the detail line's space in the row.
            detailTitleTextView.visibility = when (settingsBean.shouldDetail) {
                true -> View.VISIBLE
                else -> View.GONE
            }
            // The "v" prefix is applied even while the view is hidden; for example, a detailTitle
            // of "1.0" shows as "v1.0".
            detailTitleTextView.text = "v" + settingsBean.detailTitle
        }
    }
}
