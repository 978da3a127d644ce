/*
 * Stand-in for KProgressHUD (not served by any registry here): a dialog with a spinning progress
 * indicator, cancellable by the user or not.
 */
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class KProgressHUD private constructor(context: Context) {
    enum class Style { SPIN_INDETERMINATE }

    private val dialog = Dialog(context).apply { setContentView(ProgressBar(context)) }

    /** SPIN_INDETERMINATE, the one style here, is the spinner the dialog already shows. */
    fun setStyle(style: Style) = this

    fun setCancellable(cancellable: Boolean) = apply { dialog.setCancelable(cancellable) }

    fun show() = apply { dialog.show() }

    fun dismiss() = dialog.dismiss()

    companion object {
        fun create(context: Context) = KProgressHUD(context)
    }
}
