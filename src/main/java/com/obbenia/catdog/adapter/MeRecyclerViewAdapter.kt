/*
 * Shows a list of pets in a RecyclerView, one pet_item row per PetBean. Callers pass a new list to
 * updateList, which copies it into the adapter's own list and rebinds every row. onBindViewHolder
 * hands each entry to its ViewHolder and wires row taps and delete-button taps to the two optional
 * callbacks, passing the row index. The ViewHolder fills the row and turns the stored birth date
 * into an age label: it first counts whole days since birth, then formats that count.
 */
package com.obbenia.catdog.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obbenia.catdog.R
import com.obbenia.catdog.bean.PetBean
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.sdk27.coroutines.onClick

class MeRecyclerViewAdapter(val context: Context) :
    RecyclerView.Adapter<MeRecyclerViewAdapter.ViewHolder>() {
    /**
     * The adapter owns this copy, so later edits to the caller's list show only after another
     * updateList call.
     */
    private val datas by lazy {
        ArrayList<PetBean>()
    }

    fun updateList(datas: ArrayList<PetBean>) {
        this.datas.clear()
        this.datas.addAll(datas)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.pet_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(datas[position])
        // The index is fixed when the row is bound, and both callbacks receive it; with no
        // callback set, a tap does nothing.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(position)
        }
        holder.itemView.findViewById<ImageButton>(R.id.deleteButton).onClick {
            onItemDeleteButtonClickListener?.invoke(position)
        }
    }

    var onItemClickListener: ((Int) -> Unit)? = null


    /**
     * The adapter does not remove the item itself; the callback only receives the row index.
     */
    var onItemDeleteButtonClickListener: ((Int) -> Unit)? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headImageView by lazy {
            itemView.findViewById<ImageView>(R.id.headImageView)!!
        }

        private val nameTextView by lazy {
            itemView.findViewById<TextView>(R.id.nameTextView)!!
        }
        private val petTypeTextView by lazy {
            itemView.findViewById<TextView>(R.id.petTypeTextView)!!
        }
        private val sexTextView by lazy {
            itemView.findViewById<TextView>(R.id.sexTextView)!!
        }
        private val ageTextView by lazy {
            itemView.findViewById<TextView>(R.id.agTextView)!!
        }

        val deleteButton by lazy {
            itemView.findViewById<ImageButton>(R.id.deleteButton)!!
        }

        fun setData(itemBean: PetBean) {

            // A true petType picks the cat head image, and false picks the dog head image.
            headImageView.setImageResource(
                if (itemBean.petType) {
                    R.drawable.me_cat_head
                } else {
                    R.drawable.me_dog_head
                }
            )
            nameTextView.text = itemBean.name
            petTypeTextView.text = itemBean.breed
            sexTextView.text = when (itemBean.sex) {
                true -> "GG"
                else -> "MM"
            }
            ageTextView.text = birthDayStyle(daysBetween(itemBean.birthDayString))
        }

        /**
         * Parses the date as midnight in the default time zone, then divides the elapsed
         * milliseconds by one day and truncates, so a birth date of today gives 0 and yesterday
         * gives 1; text not matching yyyy-MM-dd makes parse throw ParseException.
         */
        private fun daysBetween(birthDayString: String): Int {
            val targetSdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            val calendar = Calendar.getInstance()
            calendar.time = targetSdf.parse(birthDayString)
            val birthMillis = calendar.timeInMillis
            calendar.time = Date(System.currentTimeMillis())
            val nowMillis = calendar.timeInMillis
            val dayMillis = (24 * 60 * 60 * 1000).toLong()
            val dayBetween = (nowMillis - birthMillis) / dayMillis
            return dayBetween.toInt()
        }

        /**
         * 根据出生情况展示年龄日期
         */
        private fun birthDayStyle(dayBetween: Int): String {
            // Months count as 31 days and years as 365; 31 days or fewer stay in days. Example: 20
            // gives "20天", 100 gives 100/31 = "3个月", 400 leaves 35 days after one year, and 35/31
            // = 1 gives "1年1个月".
            val daysPerMonth = 31
            val daysPerYear = 365
            when (dayBetween) {
                in (daysPerMonth + 1)..(daysPerYear - 1) -> {
                    return "${dayBetween / daysPerMonth}个月"
                }
                in daysPerYear..Int.MAX_VALUE -> {
                    val daysAfterYears = dayBetween % daysPerYear
                    val months = daysAfterYears / daysPerMonth
                    return if (months > 0) {
                        "${dayBetween / daysPerYear}年${months}个月"
                    } else {
                        "${dayBetween / daysPerYear}年"
                    }
                }
                else -> return "${dayBetween}天"
            }
        }
    }


}
