/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (an ad service, not rebuilt here): a
 * blank full-screen ad, shown and dismissed at once.
 */
package com.google.android.gms.ads.interstitial

import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds

class InterstitialAd private constructor() : FullScreenAd() {
    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            MobileAds.load(adUnitId, ::InterstitialAd, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
