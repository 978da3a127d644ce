/*
 * Sets the app up at process start: opens the LitePal database, fills the shared CommonConfig
 * singleton with ad switches, a reward count of 3 and ad unit ids, then calls its initialize. A
 * lifecycle callback keeps CommonConfig.currentActivity on the latest resumed activity. One
 * app-open ad is requested in onCreate and parked in appOpenAd. showAdIfAvailable hands that ad
 * out at most once, and nothing here requests another.
 */
package com.obbenia.catdog

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.obbenia.common.CommonConfig
import com.obbenia.common.OnShowAdCompleteListener
import org.litepal.LitePal

/**
 * 初始化数据库、广告配置，并在启动屏结束时展示开屏广告
 */
class App : Application() {
    companion object {
        private const val TAG = "App"
    }

    /**
     * Written only by the load callback and cleared by showAdIfAvailable; it stays null until the
     * load succeeds, and for good if the load fails.
     */
    private var appOpenAd: AppOpenAd? = null

    override fun onCreate() {
        super.onCreate()
        LitePal.initialize(this)
        CommonConfig.instance.apply {
            shouldShowInterstitialAd = true
            shouldShowRewardedAd = true
            rewardVideoAdCount = 3
            // AdMob 的测试广告位
            admobBannerId = "ca-app-pub-3940256099942544/6300978111"
            admobInterstitialAdId = "ca-app-pub-3940256099942544/1033173712"
            admobRewardedAdId = "ca-app-pub-3940256099942544/5224354917"
            admobNativeAdId = "ca-app-pub-3940256099942544/2247696110"
            admobOpenAdId = "ca-app-pub-3940256099942544/9257395921"
            // Runs after every field above is assigned. Inside apply the receiver is CommonConfig,
            // so the context has to be named as this@App.
            initialize(this@App)
        }
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Only resumes update it; the other callbacks are empty.
                CommonConfig.instance.currentActivity = activity
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        AppOpenAd.load(this, CommonConfig.instance.admobOpenAdId, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // There is no retry: after a failure appOpenAd stays null and every
                // showAdIfAvailable call completes at once.
                Log.e(TAG, "开屏广告加载失败: $error")
            }
        })
    }

    /**
     * 有已加载的开屏广告时展示它，关闭后回调；没有时立即回调
     */
    fun showAdIfAvailable(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
        val ad = appOpenAd
        if (ad == null) {
            onShowAdCompleteListener.onShowAdComplete()
            return
        }
        // Cleared before show, so a second call, even one made while the first ad is on screen,
        // finds null and completes immediately.
        appOpenAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Log.d(TAG, "开屏广告展示")
            }

            override fun onAdDismissedFullScreenContent() {
                onShowAdCompleteListener.onShowAdComplete()
            }
        }
        ad.show(activity)
    }
}
