/*
 * Holds app-wide ad switches, retry counts and ad unit ids in one lazily created singleton, and
 * routes ad display, store rating, feedback mail and key-value storage through it.
 * initialize(context) must run first. It stores the context that the lazy Common wrapper reads,
 * sets up Hawk storage, and flips adSdkInitSuccess when Common reports its SDK is ready. The store
 * and mail actions start from whatever currentActivity callers have set.
 */
package com.obbenia.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.orhanobut.hawk.Hawk
import java.util.Collections
import kotlin.LazyThreadSafetyMode

/**
 * 方便设置某些广告不显示
 * */
class CommonConfig {
    companion object {
        private const val TAG = "CommonConfig"
        /**
         * Built on first access under a lock, so threads racing on the first read still share one
         * instance.
         */
        val instance: CommonConfig by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CommonConfig()
        }
    }

    /**
     * 是否应该要展示Banner广告
     * */
    var shouldShowBannerAd = true

    /**
     * 是否应该要展示插屏广告
     * */
    var shouldShowInterstitialAd = false

    /**
     * 是否应该要展示奖励广告
     * */
    var shouldShowRewardedAd = false

    /**
     * 是否应该展示浮窗广告
     * */
    var shouldShowFloatAd = false

    /**
     * 是否应该展示原生广告
     * */
    var shouldShowNativeAd = false

    /**
     * 插屏广告重试次数
     * */
    var interstitialAdRetryCount = 6

    /**
     * Banner广告重试次数
     * */
    var bannerAdRetryCount = 6

    /**
     * 浮窗广告重试次数
     * */
    var floatAdRetryCount = 6

    /**
     * 激励广告重试次数
     * */
    var rewardAdRetryCount = 6

    /**
     * activity 展示广告的次数
     * */
    var activityShowAdShowCount = 8

    /**
     * 激励视频广告类型
     * */
    var rewardVideoAdType = ""

    /**
     * 激励视频广告激励返回的激励次数
     * */
    var rewardVideoAdCount = 0

    /**
     * ======================================================================
     * 广告相关核心参数配置（admob广告）
     * */
    /**
     * 用于 AdmobSdk 初始化的 appId
     * */
    var admobAppId = ""

    /**
     * 用于 AdmobSdk 的banner广告位id
     * */
    var admobBannerId = ""

    /**
     * 用于 AdMob 的插屏广告位id
     * */
    var admobInterstitialAdId = ""

    /**
     * 用于 AdMob 的激励广告的广告位id
     * */
    var admobRewardedAdId = ""

    /**
     * 用于 AdMob 的原生广告位id
     * */
    var admobNativeAdId = ""

    /**
     * 用于 AdMob 的开屏广告位id
     * */
    var admobOpenAdId = ""

    /**
     * 存放测试设备变量数据
     * */
    var admobTestDeviceId = Collections.emptyList<String>()


    /**
     * ======================================================================
     * 广告核心参数配置（小米广告）
     * */

    /**
     * 小米APPID
     * */
    var xiaomiAppId = ""

    /**
     * 小米开屏广告位id
     * */
    var xiaomiSplashAdId = ""

    /**
     * 小米Banner广告位id
     * */
    var xiaomiBannerId = ""

    /**
     * 小米插屏广告位id
     * */
    var xiaomiInterstitialAdId = ""

    /**
     * 小米浮窗广告广告位id
     * */
    var xiaomiFloatAdId: String = ""

    /**
     * 小米激励广告广告位id
     * */
    var xiaomiRewardedAdId: String = ""

    /**
     * 意见反馈的邮箱
     * */
    var emailAddress = ""

    /**
     * 传入 context
     * */
    private lateinit var context: Context

    /**
     * 初始化 Hawk 和广告
     * */
    fun initialize(context: Context) {
        // Must be set before common is first touched, because the lazy initializer reads this
        // lateinit field; a show call made before initialize throws.
        this.context = context
        // Hawk is built here, so put, get and delete only work after initialize has run.
        Hawk.init(context).build()
        common.initialize()
        // The flag starts false and only this callback sets it; nothing in this class sets it back
        // to false.
        common.setOnAdSdkInitSuccess {
            adSdkInitSuccess = true
        }
    }

    /**
     * Callers keep this pointed at a live activity; while it is null, the store and feedback
     * actions do nothing.
     */
    var currentActivity: Activity? = null

    /**
     * Created once on first use; in normal order that is the common.initialize() call inside
     * initialize.
     */
    private val common by lazy {
        Common(context)
    }

    var adSdkInitSuccess = false

    /**
     * 展示插屏广告
     * */
    fun showInterstitialAd(activity: Activity) {
        common.showInterstitialAd(activity)
    }

    /**
     * 展示激励广告
     * */
    fun showRewardedAd(activity: Activity, onUserEarnedReward: ((String, Int) -> Unit)?) {
        common.showRewardedAd(activity, onUserEarnedReward)
    }

    /**
     * 跳转应用商店评价
     * */
    fun commentInStore() {
        try {
            /**
             * 以下语句是让用户跳到应用商店对应的评价页面，便于用户去进行评价操作。
             *getPackageName () 这里就是当前app的packagename
             */
            val uri = Uri.parse("market://details?id=${currentActivity?.packageName}")
            Log.d(TAG, "当前的package: ${currentActivity?.packageName}")
            // The market scheme asks an installed store app to open this package's details page.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If no app handles the market URI, startActivity throws and the catch shows the toast
            // instead.
            currentActivity?.startActivity(intent)
        } catch (e: java.lang.Exception) {
            // 避免用户手机没装应用商店，做一个友好性的toast提示。
            currentActivity?.let { Toast.makeText(it, "您手机没有安装应用商店", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * 意见反馈，发送邮件
     * */
    @SuppressLint("QueryPermissionsNeeded")
    fun feedbackToUS() {
        // Subject and body are left empty, so the mail app opens with only emailAddress filled in
        // as recipient.
        val uriText = "mailto:${emailAddress}?subject=&body="
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse(uriText)
        }

        // The chooser lets the user pick which mail app handles the message each time.
        currentActivity?.startActivity(Intent.createChooser(intent, "意见反馈"))
    }

    fun <T> put(key: String, value: T): Boolean {
        // Returns Hawk's success flag for the write.
        return Hawk.put(key, value)
    }

    fun <T> get(key: String): T {
        // The result is cast to whatever T the caller expects, so a wrong type shows up at the
        // call site.
        return Hawk.get(key)
    }

    /**
     * Marked operator so config[key, default] works; it yields the default when the key is absent.
     */
    operator fun <T> get(key: String, o: T): T {
        return Hawk.get(key, o)
    }

    fun delete(key: String): Boolean {
        // Returns Hawk's result for the removal.
        return Hawk.delete(key)
    }
}
