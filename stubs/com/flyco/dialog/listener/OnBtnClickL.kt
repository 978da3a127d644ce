/*
 * Stand-in for FlycoDialog's OnBtnClickL (FlycoDialog is not served by any registry here).
 */
package com.flyco.dialog.listener

fun interface OnBtnClickL {
    fun onBtnClick()
}
