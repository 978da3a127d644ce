/*
 * Stand-in for the Google Mobile Ads SDK's AppOpenAd (an ad service, not rebuilt here): a blank
 * full-screen ad, shown and dismissed at once.
 */
package com.google.android.gms.ads.appopen

import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds

class AppOpenAd private constructor() : FullScreenAd() {
    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) =
            MobileAds.load(adUnitId, ::AppOpenAd, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}
