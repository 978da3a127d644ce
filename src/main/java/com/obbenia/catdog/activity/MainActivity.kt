/*
 * Hosts four pages in a ViewPager under a tab bar, keeps the two in step, and shows an
 * interstitial ad on every eighth tab tap. The single tabEntities list feeds both the pager
 * adapter and the tab bar, so an index means the same entry in both. Tab taps move the pager and
 * page swipes move the tab bar back, but only taps count toward the ad. A back press exits only
 * when a second one follows within two seconds.
 */
package com.obbenia.catdog.activity

import android.os.Bundle
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obbenia.catdog.R
import com.obbenia.catdog.adapter.HomeFragmentAdapter
import com.obbenia.catdog.entity.TabEntity
import com.obbenia.catdog.fragment.CatFragment
import com.obbenia.catdog.fragment.DogFragment
import com.obbenia.catdog.fragment.HomeFragment
import com.obbenia.catdog.fragment.MeFragment
import com.obbenia.common.CommonConfig
import com.obbenia.common.ad.activity.BaseActivity

class MainActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_main

    /**
     * Holds the tabs in display order; position i is page i in the pager and tab i in the bar.
     */
    private val tabEntities by lazy { ArrayList<CustomTabEntity>() }

    private val homeFragmentAdapter by lazy { HomeFragmentAdapter(supportFragmentManager) }

    private var mExitTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter is attached before the list is filled; entries reach it only through
        // updateList once all four are added.
        findViewById<ViewPager>(R.id.viewPager).adapter = homeFragmentAdapter

        tabEntities.add(
            TabEntity(
                "",
                R.drawable.tab_icon_home_selected,
                R.drawable.tab_icon_home_unselected,
                HomeFragment()
            )
        )
        tabEntities.add(
            TabEntity(
                "",
                R.drawable.tab_icon_cat_selected,
                R.drawable.tab_icon_cat_unselected,
                CatFragment()
            )
        )
        tabEntities.add(
            TabEntity(
                "",
                R.drawable.tab_icon_dog_selected,
                R.drawable.tab_icon_dog_unselected,
                DogFragment()
            )
        )
        tabEntities.add(
            TabEntity(
                "",
                R.drawable.tab_icon_me_selected,
                R.drawable.tab_icon_me_unselected,
                MeFragment()
            )
        )

        // The adapter and the tab bar get the same list after it is complete, which keeps tab
        // positions and page positions aligned.
        homeFragmentAdapter.updateList(tabEntities)
        findViewById<CommonTabLayout>(R.id.tabBar).setTabData(tabEntities)

        findViewById<CommonTabLayout>(R.id.tabBar).setOnTabSelectListener(object :
            OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                findViewById<ViewPager>(R.id.viewPager).setCurrentItem(position)
                // Only tab taps decrement this, not swipes. Starting from 8, the eighth tap
                // reaches 0, shows the ad and resets to 8, so taps 8, 16, 24 and so on show an ad.
                changeFragmentCount -= 1
                if (changeFragmentCount == 0) {
                    CommonConfig.instance.showInterstitialAd(this@MainActivity)
                    changeFragmentCount = CHANGE_FRAGMENT_COUNT
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Moves the tab highlight when the page changes by swiping, since swipes do not go
                // through onTabSelect.
                findViewById<CommonTabLayout>(R.id.tabBar).currentTab = position
            }

        })
    }

    override fun bannerContainer(): LinearLayout = findViewById(R.id.bannerContainer)

    /**
     * Although declared after onCreate, this initializer runs during construction, so the count is
     * already 8 before any tab listener can fire.
     */
    private var changeFragmentCount = CHANGE_FRAGMENT_COUNT


    /**
     * mExitTime starts at 0, so the first back press always shows the toast. For example, with
     * presses at 10000 ms and 11500 ms, the gap is 1500 ms and the process exits. With a later
     * press at 14500 ms, the gap from the last recorded press at 10000 ms is over 2000 ms, so the
     * toast shows again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                mExitTime = System.currentTimeMillis()
            } else {
                // System.exit ends the whole process rather than only finishing this activity.
                System.exit(0)
            }
            // The back key is consumed in both branches, so the default back handling never runs
            // for it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        private const val CHANGE_FRAGMENT_COUNT = 8
    }
}
