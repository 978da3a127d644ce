/*
 * Stand-in for the Google Mobile Ads SDK's RewardedAd (an ad service, not rebuilt here): a blank
 * full-screen ad that, shown, grants the reward it is shown for and is dismissed at once.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds

class RewardItem(val type: String, val amount: Int)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

class RewardedAd private constructor() : FullScreenAd() {
    /** The reward a view of this ad grants: one "reward", as the SDK's default. */
    val rewardItem = RewardItem("reward", 1)

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = present { listener.onUserEarnedReward(rewardItem) }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            MobileAds.load(adUnitId, ::RewardedAd, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()
