/*
 * Wraps the Mobile Ads SDK for one context: initialize starts the SDK and then runs the hook
 * stored by setOnAdSdkInitSuccess. The show methods check the CommonConfig switches, then load an
 * ad and show it on the given activity as soon as it arrives. A failed load calls itself again
 * with one fewer retry left. Each loaded ad gets a FullScreenContentCallback that only logs when
 * it is shown and when it is dismissed.
 */
package com.obbenia.common

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * 广告SDK初始化，插屏广告和激励广告的加载与展示，按 CommonConfig 的开关和重试次数进行
 * */
class Common(private val context: Context) {
    companion object {
        private const val TAG = "Common"
    }

    /**
     * Read when SDK initialization completes, not when initialize is called, so a hook set in
     * between still runs; if none is set, nothing is invoked.
     */
    private var onAdSdkInitSuccess: (() -> Unit)? = null

    fun initialize() {
        MobileAds.initialize(context) {
            Log.d(TAG, "广告SDK初始化成功")
            onAdSdkInitSuccess?.invoke()
        }
    }

    fun setOnAdSdkInitSuccess(onAdSdkInitSuccess: () -> Unit) {
        this.onAdSdkInitSuccess = onAdSdkInitSuccess
    }

    fun showInterstitialAd(activity: Activity) {
        if (CommonConfig.instance.shouldShowInterstitialAd) {
            // With the switch off, nothing is loaded and the call returns without any log or
            // callback.
            loadInterstitialAd(activity, CommonConfig.instance.interstitialAdRetryCount)
        }
    }

    fun showRewardedAd(activity: Activity, onUserEarnedReward: ((String, Int) -> Unit)?) {
        if (CommonConfig.instance.shouldShowRewardedAd) {
            loadRewardedAd(activity, CommonConfig.instance.rewardAdRetryCount, onUserEarnedReward)
        }
    }

    /**
     * 加载成功后立即展示，失败时最多重试 retryCount 次
     * */
    private fun loadInterstitialAd(activity: Activity, retryCount: Int) {
        val adRequest = AdRequest.Builder().build()
        // Each attempt builds a fresh request and reads the ad unit id again, so a changed id
        // applies from the next retry.
        InterstitialAd.load(context, CommonConfig.instance.admobInterstitialAdId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                ad.fullScreenContentCallback = logCallback("插屏广告")
                ad.show(activity)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.e(TAG, "插屏广告加载失败: $error")
                // Attempts total retryCount + 1: with 2, loads run at 2, 1 and 0, and the failure
                // at 0 ends the chain.
                if (retryCount > 0) {
                    loadInterstitialAd(activity, retryCount - 1)
                }
            }
        })
    }

    /**
     * 用户看完激励广告后，按 CommonConfig 的激励类型和次数回调
     * */
    private fun loadRewardedAd(activity: Activity, retryCount: Int, onUserEarnedReward: ((String, Int) -> Unit)?) {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(context, CommonConfig.instance.admobRewardedAdId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                ad.fullScreenContentCallback = logCallback("激励广告")
                ad.show(activity) {
                    Log.d(TAG, "激励广告奖励: ${it.type} ${it.amount}")
                    // The callback gets CommonConfig's reward type and count, not the SDK reward's
                    // type and amount, which are only logged.
                    onUserEarnedReward?.invoke(CommonConfig.instance.rewardVideoAdType, CommonConfig.instance.rewardVideoAdCount)
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.e(TAG, "激励广告加载失败: $error")
                // Retries carry the same reward callback, and the chain stops at the first
                // successful load.
                if (retryCount > 0) {
                    loadRewardedAd(activity, retryCount - 1, onUserEarnedReward)
                }
            }
        })
    }

    /**
     * The show and dismiss lines it logs under this tag are what the test helpers count to tell
     * that an ad appeared.
     */
    private fun logCallback(name: String) = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            Log.d(TAG, "${name}展示")
        }

        override fun onAdDismissedFullScreenContent() {
            Log.d(TAG, "${name}关闭")
        }
    }
}
