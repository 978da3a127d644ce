/*
 * Stand-in for Android-PickerView's TimePickerBuilder, OnTimeSelectListener and TimePickerView
 * (not served by any registry here): a date picker dialog, limited to the range given, that hands
 * the chosen date to the listener.
 */
package com.bigkoo.pickerview.builder

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import java.util.Calendar
import java.util.Date

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var submitColor: Int? = null
    private var cancelColor: Int? = null
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null

    fun setSubmitColor(color: Int) = apply { submitColor = color }

    fun setCancelColor(color: Int) = apply { cancelColor = color }

    fun setRangDate(startDate: Calendar?, endDate: Calendar?) = apply {
        this.startDate = startDate
        this.endDate = endDate
    }

    /** The picker always shows as a dialog. */
    fun isDialog(isDialog: Boolean) = this

    fun build() = TimePickerView(this)

    class TimePickerView(private val builder: TimePickerBuilder) {
        fun show() {
            val today = Calendar.getInstance()
            val dialog = DatePickerDialog(builder.context, { picker, year, month, day ->
                val date = Calendar.getInstance().apply { set(year, month, day) }.time
                // The listener gets the DatePicker itself as its view. The real TimePickerView
                // passes the view given to show(View), which is null after a plain show().
                builder.listener.onTimeSelect(date, picker)
            }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
            builder.startDate?.let { dialog.datePicker.minDate = it.timeInMillis }
            builder.endDate?.let { dialog.datePicker.maxDate = it.timeInMillis }
            dialog.show()
            builder.submitColor?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it) }
            builder.cancelColor?.let { dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(it) }
        }
    }
}
