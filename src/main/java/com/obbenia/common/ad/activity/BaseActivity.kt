/*
 * Base activity for screens that carry ads: onCreate sets the subclass's layout and, when the
 * shared config allows, builds an adaptive anchored banner inside the container the subclass
 * returns. The banner follows the activity's pause, resume and destroy calls. Each onResume also
 * reads a resume counter from the config store, shows an interstitial when the counter is a
 * multiple of the configured interval, and then saves the counter plus one.
 */
package com.obbenia.common.ad.activity

import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.obbenia.common.CommonConfig

abstract class BaseActivity: AppCompatActivity() {

    companion object {
        private const val TAG = "BaseActivity"
        private const val ACTIVITY_SHOW_COUNT_KEY = "ACTIVITY_SHOW_COUNT_KEY"
    }

    /**
     * Stays null when banners are off or the container is null, so every lifecycle call on it is
     * null-safe.
     */
    private var bannerView: AdView? = null

    abstract fun getLayoutId(): Int

    /**
     * Returning null skips the banner entirely.
     */
    abstract fun bannerContainer(): LinearLayout?

    private fun getAdSize(): AdSize {
        val width: Int
        // API 30 and later reads the window bounds; older versions fall back to the default
        // display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            width = this.windowManager.currentWindowMetrics.bounds.width()
        } else {
            val point = Point()
            this.windowManager.defaultDisplay.getSize(point)
            width = point.x
        }
        // The ad API wants dp, not pixels: 1080 px at density 2.75 gives 392.7, truncated to 392.
        val adWidth = (width / resources.displayMetrics.density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        if (CommonConfig.instance.shouldShowBannerAd) {
            setupBanner()
        }
    }

    private fun setupBanner() {
        bannerContainer()?.let {
            bannerView = AdView(this)
            bannerView?.setAdSize(getAdSize())
            bannerView?.adUnitId = CommonConfig.instance.admobBannerId
            it.addView(bannerView)
            val adRequest = AdRequest.Builder().build()
            bannerView?.loadAd(adRequest)
            bannerView?.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.v(TAG, "横幅广告加载失败-onAdFailedToLoad-errorCode: $error")
                }
            })
        }
    }

    override fun onPause() {
        bannerView?.pause()
        super.onPause()
    }

    override fun onResume() {
        bannerView?.resume()
        super.onResume()
        Log.d(TAG, "onResume")
        var count = CommonConfig.instance.get(ACTIVITY_SHOW_COUNT_KEY, 0)
        // The counter starts at 0, so the first resume always shows an interstitial; with an
        // interval of 3, resumes 0, 3 and 6 show one. Every subclass shares this single key, so
        // resumes across all such screens feed the same count.
        if (count % CommonConfig.instance.activityShowAdShowCount== 0) {
            CommonConfig.instance.showInterstitialAd(this)
        }
        // The count is incremented only after the check, so the stored value is the number of
        // resumes before this one.
        count++
        CommonConfig.instance.put(ACTIVITY_SHOW_COUNT_KEY, count)
    }


    override fun onDestroy() {
        bannerView?.destroy()
        super.onDestroy()
    }

}
