/*
 * Stand-in for FlycoDialog's NormalDialog (FlycoDialog is not served by any registry here): a
 * dialog with a title, a text and the buttons "取消" and "确定". A button without a listener closes
 * the dialog; the show animation plays on show, and the dismiss animation before it closes.
 */
package com.flyco.dialog.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.animation.BaseAnimatorSet
import com.flyco.dialog.listener.OnBtnClickL

class NormalDialog(context: Context?) : Dialog(context!!) {
    private val titleView = TextView(context).apply { textSize = 18f }
    private val contentView = TextView(context)
    private val buttons = listOf("取消", "确定").map { text -> Button(context).apply { this.text = text } }
    private val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 48, 48, 24)
        setBackgroundColor(Color.WHITE)
        addView(titleView)
        addView(contentView)
        addView(LinearLayout(context).apply {
            gravity = Gravity.END
            buttons.forEach { addView(it) }
        })
    }
    private var showAnim: BaseAnimatorSet? = null
    private var dismissAnim: BaseAnimatorSet? = null
    private var dismissing = false

    init {
        setContentView(root)
        setOnBtnClickL()
    }

    fun title(title: String) = apply { titleView.text = title }

    fun content(content: String) = apply { contentView.text = content }

    fun btnTextColor(vararg colors: Int) = apply { colors.forEachIndexed { i, color -> buttons[i].setTextColor(color) } }

    fun showAnim(animation: BaseAnimatorSet) = apply { showAnim = animation }

    fun dismissAnim(animation: BaseAnimatorSet) = apply { dismissAnim = animation }

    fun setOnBtnClickL(vararg listeners: OnBtnClickL) {
        buttons.forEachIndexed { i, button ->
            button.setOnClickListener { listeners.getOrNull(i)?.onBtnClick() ?: dismiss() }
        }
    }

    override fun show() {
        super.show()
        showAnim?.playOn(root)
    }

    override fun dismiss() {
        val animation = dismissAnim
        if (animation == null || !isShowing) {
            super.dismiss()
        } else if (!dismissing) {
            dismissing = true
            animation.playOn(root) {
                dismissing = false
                super.dismiss()
            }
        }
    }
}
