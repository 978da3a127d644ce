/*
 * Shows Cat items in a RecyclerView, one row each, with the name in a text view. Data comes in
 * through updateList, and row taps go out through onItemClickListener as the row position.
 */
package com.obbenia.catdog.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obbenia.catdog.R
import com.obbenia.catdog.bean.Cat

class CatRecyclerViewAdapter : RecyclerView.Adapter<CatRecyclerViewAdapter.ViewHolder>() {

    private val datas: ArrayList<Cat> by lazy { arrayListOf<Cat>() }

    var onItemClickListener: ((Int) -> Unit)? = null

    /**
     * Copies the items into the adapter's own list, so later edits to the caller's list show up
     * only after another call. Every row is then redrawn.
     */
    fun updateList(list: ArrayList<Cat>) {
        datas.clear()
        datas.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.cat_item, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(datas[position])
        holder.itemView.setOnClickListener {
            // Does nothing while no listener is set. Otherwise it passes the position this row had
            // when it was bound.
            onItemClickListener?.invoke(position)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.titleTextView) }

        fun setData(itemBean: Cat) {
            titleTextView.text = itemBean.name
        }
    }
}
