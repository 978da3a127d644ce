/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the classes and
 * members the app calls. Nothing goes over the network. Every answer comes later on the main
 * thread, as the SDK's do: a request with an ad unit id loads a blank ad, one with an empty id
 * fails to load. A full-screen ad shows and is dismissed at once.
 */
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) {
        answer(listener)
    }

    internal fun answer(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    /** Answers a load for adUnitId: loaded with the blank ad, or failed when the id is empty. */
    internal fun <T> load(adUnitId: String, ad: () -> T, onLoaded: (T) -> Unit, onFailed: (LoadAdError) -> Unit) = answer {
        if (adUnitId.isEmpty()) onFailed(LoadAdError(1, "Invalid request: empty ad unit id")) else onLoaded(ad())
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String) {
    override fun toString() = "LoadAdError(code=$code, message=$message)"
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

open class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
}

/** The part the full-screen ads share: shown, it reports itself showed, then dismissed. */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) = present {}

    /** Reports the ad showed, runs whileShown, then reports it dismissed. */
    protected fun present(whileShown: () -> Unit) {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        whileShown()
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

/** A banner: a blank view of its ad size. */
class AdView(context: Context) : View(context) {
    var adUnitId = ""
    private var adSize: AdSize? = null
    private var adListener: AdListener? = null

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun setAdListener(listener: AdListener) {
        adListener = listener
    }

    fun loadAd(request: AdRequest) = MobileAds.load(adUnitId, {}, { adListener?.onAdLoaded() }, { adListener?.onAdFailedToLoad(it) })

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(((adSize?.width ?: 0) * density).toInt(), ((adSize?.height ?: 0) * density).toInt())
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {}
}

class AdLoader private constructor(private val builder: Builder) {
    fun loadAd(request: AdRequest) = MobileAds.load(builder.adUnitId, { com.google.android.gms.ads.nativead.NativeAd() }, { ad ->
        builder.onNativeAdLoaded?.onNativeAdLoaded(ad)
        builder.adListener?.onAdLoaded()
    }, { builder.adListener?.onAdFailedToLoad(it) })

    class Builder(context: Context, internal val adUnitId: String) {
        internal var onNativeAdLoaded: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener? = null
        internal var adListener: AdListener? = null

        fun forNativeAd(listener: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener) = apply { onNativeAdLoaded = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(this)
    }
}
