/*
 * Robolectric tests of the main screen after the splash. Tab taps and pager swipes stay in step,
 * every eighth tab tap shows an interstitial, and the first back press only toasts. The banner
 * sits in its container, while a stored resume counter decides when a resume shows an
 * interstitial. Interstitials are counted from the log.
 */
package com.obbenia.catdog

import android.view.KeyEvent
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.google.android.gms.ads.AdView
import com.obbenia.common.CommonConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Test
    fun tabTapAndSwipeKeepPagerAndTabsInStep() {
        val main = startApp().get()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val tabBar = main.findViewById<CommonTabLayout>(R.id.tabBar)
        main.tapTab(2)
        assertEquals(2, pager.currentItem)
        val icons = listOf(R.drawable.tab_icon_home_unselected, R.drawable.tab_icon_cat_unselected,
            R.drawable.tab_icon_dog_selected, R.drawable.tab_icon_me_unselected)
        // Only the tapped tab shows its selected icon.
        assertEquals(icons, (0..3).map { shadowOf(tabBar.getIconView(it).drawable).createdFromResId })
        pager.currentItem = 3
        // Setting the pager page moves the tab bar too.
        assertEquals(3, tabBar.currentTab)
    }

    @Test
    fun everyEighthTabTapShowsAnInterstitial() {
        val main = startApp().get()
        idle()
        // Clears the interstitial already logged for the first resume, so counting starts at zero.
        ShadowLog.clear()
        // it % 2 + 1 alternates tabs 1 and 2, so every tap changes the tab; seven taps show
        // nothing and the eighth shows one.
        repeat(7) { main.tapTab(it % 2 + 1) }
        assertEquals(0, interstitialsShown())
        main.tapTab(0)
        assertEquals(1, interstitialsShown())
        repeat(8) { main.tapTab(it % 2 + 1) }
        assertEquals(2, interstitialsShown())
    }

    @Test
    fun firstBackPressOnlyToasts() {
        val main = startApp().get()
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertTrue(!main.isFinishing)
    }

    @Test
    fun bannerSitsInItsContainerAndResumesCountTowardAnInterstitial() {
        val controller = startApp()
        val container = controller.get().findViewById<LinearLayout>(R.id.bannerContainer)
        assertTrue(container.getChildAt(0) is AdView)
        idle()
        // The first resume ever is count 0, a multiple of activityShowAdShowCount.
        assertEquals(1, interstitialsShown())
        assertEquals(1, CommonConfig.instance["ACTIVITY_SHOW_COUNT_KEY", 0])
        // Traced with N = activityShowAdShowCount: set to N - 1, the next resume shows nothing and
        // stores N; the one after shows the second interstitial and stores N + 1.
        CommonConfig.instance.put("ACTIVITY_SHOW_COUNT_KEY", CommonConfig.instance.activityShowAdShowCount - 1)
        controller.pause().resume()
        idle()
        assertEquals(1, interstitialsShown())
        controller.pause().resume()
        idle()
        assertEquals(2, interstitialsShown())
        assertEquals(CommonConfig.instance.activityShowAdShowCount + 1, CommonConfig.instance["ACTIVITY_SHOW_COUNT_KEY", 0])
    }
}
