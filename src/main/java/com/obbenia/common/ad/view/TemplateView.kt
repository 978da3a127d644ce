/*
 * Shows a native ad as a FrameLayout holding one centered TextView; setStyles paints the
 * background from the style, and setNativeAd puts in only the ad's headline.
 */
package com.obbenia.common.ad.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd

/**
 * 按模板样式展示原生广告
 * */
class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Added in the initializer, so it exists before any setter runs.
     */
    private val headlineView = TextView(context).also {
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setStyles(styles: NativeTemplateStyle) {
        setBackgroundColor(styles.mainBackgroundColor)
    }

    fun setNativeAd(nativeAd: NativeAd) {
        headlineView.text = nativeAd.headline
    }
}
