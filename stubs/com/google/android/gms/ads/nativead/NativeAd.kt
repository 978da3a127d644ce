/*
 * Stand-in for the Google Mobile Ads SDK's NativeAd (an ad service, not rebuilt here): the blank
 * native ad the stand-in loads.
 */
package com.google.android.gms.ads.nativead

class NativeAd {
    /** The blank ad has no headline text. */
    val headline = ""

    fun destroy() {}

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}
