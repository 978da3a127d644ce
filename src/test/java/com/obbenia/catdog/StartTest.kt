/*
 * Robolectric tests of app start. The launcher splash shows its two images, then the app-open ad
 * is logged, the splash finishes and the main screen opens with four tabs and four pages. A splash
 * left before its countdown ends must lead to neither the ad nor the main screen.
 */
package com.obbenia.catdog

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.obbenia.catdog.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsSplashThenAppOpenAdThenMainScreen() {
        val splash = launch()
        assertEquals(R.drawable.launch, shadowOf(splash.findViewById<ImageView>(R.id.imageView).drawable).createdFromResId)
        assertEquals(R.drawable.icon, shadowOf(splash.findViewById<ImageView>(R.id.iconView).drawable).createdFromResId)
        // Nothing may start after idle(7); one more idle(1) must bring the ad, the finish and the
        // main screen.
        idle(7)
        assertTrue(shadowOf(splash).nextStartedActivity == null)
        idle(1)
        assertTrue(ShadowLog.getLogsForTag("App").any { it.msg == "开屏广告展示" })
        assertTrue(splash.isFinishing)
        val main = follow(splash, MainActivity::class.java).get()
        assertEquals(4, main.findViewById<CommonTabLayout>(R.id.tabBar).tabCount)
        assertEquals(4, main.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
    }

    @Test
    fun splashLeftBeforeTheCountdownEndsShowsNoAdAndNoMainScreen() {
        val splash = Robolectric.buildActivity(launcherActivity()).setup()
        idle(7)
        // The splash is destroyed inside the same seven idle seconds, so the pending step must not
        // fire after it.
        splash.pause().stop().destroy()
        idle(1)
        assertEquals(0, logged("App", "开屏广告展示"))
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }
}
