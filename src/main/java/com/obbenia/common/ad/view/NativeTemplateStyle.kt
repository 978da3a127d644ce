/*
 * Holds a native ad template's background color; its Builder always builds one with white.
 */
package com.obbenia.common.ad.view

import android.graphics.Color

/**
 * 原生广告模板的样式
 * */
class NativeTemplateStyle private constructor(val mainBackgroundColor: Int) {

    class Builder {
        fun build() = NativeTemplateStyle(Color.WHITE)
    }
}
