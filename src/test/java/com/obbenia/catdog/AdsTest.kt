/*
 * Robolectric tests of the ad flow: the splash screen's native ad and its timer, the CommonConfig
 * key-value store and ad switches, interstitial retries, and App's activity tracking and app-open
 * ad. Screens are driven through helpers that start activities and advance the main looper's
 * clock. Whether an ad appeared is judged by counting log lines under a tag. Every test works on
 * the one CommonConfig instance and changes its fields in place.
 */
package com.obbenia.catdog

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.obbenia.catdog.activity.MainActivity
import com.obbenia.common.CommonConfig
import com.obbenia.common.OnShowAdCompleteListener
import com.obbenia.common.ad.activity.SplashActivity
import com.obbenia.common.ad.view.TemplateView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val config = CommonConfig.instance

    @Test
    fun commonSplashShowsLoadedNativeAdUntilClosed() {
        // setup drives the activity through create, start and resume before the images are
        // checked.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(R.drawable.launch, shadowOf(splash.findViewById<ImageView>(R.id.imageView).drawable).createdFromResId)
        assertEquals(R.drawable.icon, shadowOf(splash.findViewById<ImageView>(R.id.iconView).drawable).createdFromResId)
        // Running queued main-thread work lets the ad load callback arrive and swap the launch
        // image for the ad view.
        idle()
        assertEquals(View.VISIBLE, splash.findViewById<TemplateView>(R.id.nativeAdView).visibility)
        assertEquals(View.GONE, splash.findViewById<ImageView>(R.id.imageView).visibility)
        assertNull(shadowOf(splash).nextStartedActivity)
        splash.findViewById<ImageButton>(R.id.closeButton).performClick()
        follow(splash, MainActivity::class.java)
        assertTrue(splash.isFinishing)
        // Twenty more seconds pass without a second start, so the close button's navigation is the
        // only one.
        idle(20)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun commonSplashMovesOnFiveSecondsAfterTheAdOrAtOnceOnFailure() {
        val shown = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Four seconds after the ad appears nothing has started; one more second moves on to the
        // main screen.
        idle(4)
        assertNull(shadowOf(shown).nextStartedActivity)
        idle(1)
        follow(shown, MainActivity::class.java)

        // After the id change the load is expected to fail, so the ad view stays hidden and the
        // main screen starts without waiting.
        config.admobNativeAdId = ""
        val failed = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        assertEquals(View.GONE, failed.findViewById<TemplateView>(R.id.nativeAdView).visibility)
        follow(failed, MainActivity::class.java)
        idle(20)
        assertNull(shadowOf(failed).nextStartedActivity)
    }

    @Test
    fun commonSplashLeftWhileTheAdShowsOpensNothingLater() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle()
        // Tearing the splash down while its timer is pending must not start the main screen later.
        splash.pause().stop().destroy()
        idle(20)
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test
    fun commonConfigStoreOutlivesReinitialisation() {
        config.put("key", 5)
        // A value put before a second initialize still reads back; after delete, the get returns
        // the given default.
        config.initialize(RuntimeEnvironment.getApplication())
        assertEquals(5, config["key", 0])
        config.delete("key")
        assertEquals(7, config["key", 7])
    }

    @Test
    fun commonReportsSdkInitAndHonoursTheAdSwitches() {
        config.adSdkInitSuccess = false
        config.initialize(RuntimeEnvironment.getApplication())
        idle()
        // The flag flips only once the SDK reports completion, which arrives while the looper
        // runs.
        assertTrue(config.adSdkInitSuccess)

        val activity = startApp().get()
        idle()
        val before = interstitialsShown()
        config.shouldShowInterstitialAd = false
        config.showInterstitialAd(activity)
        idle()
        assertEquals(before, interstitialsShown())
        config.shouldShowInterstitialAd = true
        config.showInterstitialAd(activity)
        idle()
        // With the switch on, one call shows exactly one interstitial.
        assertEquals(before + 1, interstitialsShown())

        val rewards = mutableListOf<Pair<String, Int>>()
        config.shouldShowRewardedAd = false
        config.showRewardedAd(activity) { type, count -> rewards += type to count }
        idle()
        assertTrue(rewards.isEmpty())
        config.shouldShowRewardedAd = true
        config.rewardVideoAdType = "uses"
        config.showRewardedAd(activity) { type, count -> rewards += type to count }
        idle()
        // The callback gets the configured type and rewardVideoAdCount, and the call made while
        // switched off added nothing.
        assertEquals(listOf("uses" to config.rewardVideoAdCount), rewards)
    }

    @Test
    fun interstitialLoadFailureRetriesTheConfiguredTimes() {
        val activity = startApp().get()
        idle()
        config.admobInterstitialAdId = ""
        config.showInterstitialAd(activity)
        idle()
        val failures = org.robolectric.shadows.ShadowLog.getLogsForTag("Common").count { it.msg.startsWith("插屏广告加载失败") }
        // Each attempt logs one failure, so the failure count equals the retries plus the first
        // try.
        assertEquals(config.interstitialAdRetryCount + 1, failures)
    }

    @Test
    fun appTracksResumedActivityAndCompletesAtOnceWithoutAnAd() {
        val main = startApp().get()
        assertSame(main, config.currentActivity)
        assertTrue(config.shouldShowInterstitialAd && config.shouldShowRewardedAd && config.rewardVideoAdCount > 0)
        var completed = false
        // The one app-open ad went to the splash.
        (main.application as App).showAdIfAvailable(main, object : OnShowAdCompleteListener {
            override fun onShowAdComplete() {
                completed = true
            }
        })
        // The listener ran before showAdIfAvailable returned.
        assertTrue(completed)
        assertEquals(1, logged("App", "开屏广告展示"))
        assertFalse(main.isFinishing)
    }
}
