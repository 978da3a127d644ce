/*
 * An open AppCompatActivity base for subclasses to extend; its onCreate only forwards to the
 * superclass.
 */
package com.obbenia.common.ad.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 *@Description: 描 述：广告页面控制
 */
open class BaseSplashAdActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
