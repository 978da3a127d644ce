/*
 * Callback for code that must run once an ad has been shown.
 */
package com.obbenia.common

/**
 * 广告展示完成之后回调
 * */
interface OnShowAdCompleteListener {
    fun onShowAdComplete()
}
