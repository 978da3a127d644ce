/*
 * Splash screen that shows the launch image from manifest metadata while it loads a native ad. If
 * the ad loads, it replaces the image in a template view, reveals a close button, and opens the
 * main screen after 5 s. A load failure, a 20 s timeout with no result, or a tap on close each
 * open it immediately. The flags isFinish, isSkip and isStart let these competing paths disarm one
 * another. start reads the main activity's class name from metadata, launches it and finishes the
 * splash.
 */
package com.obbenia.common.ad.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.obbenia.common.CommonConfig
import com.obbenia.common.R
import com.obbenia.common.ad.base.BaseSplashAdActivity
import com.obbenia.common.ad.view.NativeTemplateStyle
import com.obbenia.common.ad.view.TemplateView

import org.jetbrains.anko.sdk27.coroutines.onClick

class SplashActivity: BaseSplashAdActivity() {

    companion object {
        private const val TAG = "SplashActivity"
    }

    /**
     * Set on any ad result or a skip; stops the 20 s fallback from firing.
     */
    private var isFinish = false
    /**
     * Set only by the close button; stops the 5 s timer from launching a second time.
     */
    private var isSkip = false
    /**
     * Set whenever start runs; only the failure callback checks it.
     */
    private var isStart = false

    private var loadHandler: Handler? = null
    private var showHandler: Handler? = null
    // The ad on show, destroyed with the activity.
    private var nativeAd: NativeAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_layout)
        setupData()
    }

    private fun setupData() {
        val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // The "launch" and "icon" metadata entries are read as drawable resource ids.
        val imageId = appInfo.metaData.getInt("launch")
        findViewById<ImageView>(R.id.imageView).setImageResource(imageId)

        findViewById<ImageButton>(R.id.closeButton).visibility = View.GONE

        findViewById<ImageView>(R.id.iconView).setImageResource(appInfo.metaData.getInt("icon"))
        findViewById<TemplateView>(R.id.nativeAdView).visibility = View.GONE

        val adLoader = AdLoader.Builder(this, CommonConfig.instance.admobNativeAdId)
                .forNativeAd { ad: NativeAd ->
                    Log.d(TAG, "开屏广告加载成功")

                    // The ad can arrive after the splash is gone; it is destroyed here because
                    // nothing else would hold it.
                    if (isDestroyed) {
                        ad.destroy()
                        return@forNativeAd
                    }
                    // Marks the load as settled so the 20 s fallback does nothing.
                    isFinish = true
                    nativeAd = ad
                    findViewById<ImageView>(R.id.imageView).visibility = View.GONE
                    findViewById<ImageButton>(R.id.closeButton).visibility = View.VISIBLE
                    val styles = NativeTemplateStyle.Builder().build()

                    val template = findViewById<TemplateView>(R.id.nativeAdView)
                    template.visibility = View.VISIBLE
                    template.setStyles(styles)
                    template.setNativeAd(ad)
                    // The ad stays on screen for the delay in startMainWithHandler, unless the
                    // user skips first.
                    startMainWithHandler()
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        Log.e(TAG,"错误信息： $error")
                        isFinish = true
                        // The close button or the fallback may already have launched the main
                        // screen, or the user may have left the splash.
                        if (isStart || isDestroyed) {
                            return
                        }
                        start()
                    }
                })
                .build()

        val adRequest = AdRequest.Builder().build()
        adLoader.loadAd(adRequest)

        // Fall back to the main screen if no ad has arrived in time
        loadHandler = Handler()
        loadHandler?.postDelayed({
            if (!isFinish) {
               start()
            }
        }, 20 * 1000)

        // Sets both flags so neither pending timer opens the main screen again after this launch.
        findViewById<ImageButton>(R.id.closeButton).onClick {
            isFinish = true
            isSkip = true
            start()
        }

    }

    /**
     * The delay is 5 × 1000 = 5000 ms, measured from when the ad is shown.
     */
    private fun startMainWithHandler() {
        showHandler = Handler()
        showHandler?.postDelayed( {
            if (!isSkip) {
                start()
            }
        }, 5 * 1000)
    }

    /**
     * If "main_activity" is missing, nothing launches and the splash stays open; Class.forName
     * throws if the name does not resolve to a class.
     */
    private fun start() {
        isStart = true
        val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val className = appInfo.metaData.getString("main_activity")
        className?.let {
            val clazz = Class.forName(className)
            startActivity(Intent(this, clazz))
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pending timers must not open the main screen once the splash is gone.
        loadHandler?.removeCallbacksAndMessages(null)
        showHandler?.removeCallbacksAndMessages(null)
        // Frees the ad that was shown; ads that arrive after destruction are freed in the load
        // callback instead.
        nativeAd?.destroy()
        Log.d(TAG, "页面销毁")
    }


}
