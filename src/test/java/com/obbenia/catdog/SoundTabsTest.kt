/*
 * Robolectric tests of the cat and dog sound tabs, run with SoundPoolShadow so that loads complete
 * and plays are recorded. Each test clears the shadow's shared lists, opens a tab and taps rows.
 * It then compares the bytes loaded with that row's asset file and counts plays, unreleased pools
 * and the interstitials shown after every eighth sound. The last test leaves the activity right
 * after the eighth tap and expects the pool released and no ad.
 */
package com.obbenia.catdog

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obbenia.catdog.activity.MainActivity
import com.obbenia.catdog.fragment.CatFragment
import com.obbenia.catdog.fragment.DogFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SoundPoolShadow::class])
class SoundTabsTest {
    private lateinit var main: MainActivity

    /**
     * single throws when none or more than one attached fragment is of that class.
     */
    private fun list(fragment: Class<out Fragment>) =
        main.supportFragmentManager.fragments.single { fragment.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    @Before
    fun clearSounds() {
        // The shadow's lists live in its companion, so they outlast a test; clearing them keeps
        // load index n matching row n.
        SoundPoolShadow.loaded.clear()
        SoundPoolShadow.played.clear()
        SoundPoolShadow.live.clear()
    }

    /** Starts the app and opens the tab, with no ad logged yet. */
    private fun openTab(tab: Int) = startApp().also {
        main = it.get()
        idle()
        // Logs from startup are cleared so that any ad logged before the tab opens does not count.
        ShadowLog.clear()
        main.tapTab(tab)
    }

    /** Taps every row in turn: each plays its own file, and every 8th sound brings an interstitial 2 s later. */
    private fun playEveryRow(tab: Int, fragment: Class<out Fragment>, folder: String, names: List<String>) {
        openTab(tab)
        val list = list(fragment)
        names.indices.forEach { row ->
            list.scrollToPosition(row)
            idle()
            val item = list.findViewHolderForAdapterPosition(row)!!.itemView
            assertEquals(names[row], item.findViewById<TextView>(R.id.titleTextView).text)
            item.performClick()
            idle(1)
            val sound = main.assets.open("$folder/${names[row]}.wav").use { it.readBytes() }
            // Each tap loads one new sound, so tap r is the (r + 1)th load and sits at loaded[r].
            assertArrayEquals(sound, SoundPoolShadow.loaded[row])
            assertEquals(row + 1, SoundPoolShadow.played.size)
            // Exactly one pool may be live after each tap, so a pool per tap that is never
            // released fails here.
            assertEquals(1, SoundPoolShadow.live.size)
            // Before the extra second, a tap that makes a multiple of 8 must not show its ad yet.
            // For the 8th tap, 8 / 8 - 1 gives 0 now and 1 after idle(1). For the 9th tap, 9 / 8 -
            // 0 gives 1 both times.
            assertEquals((row + 1) / 8 - (if ((row + 1) % 8 == 0) 1 else 0), interstitialsShown())
            idle(1)
            assertEquals((row + 1) / 8, interstitialsShown())
        }
        // The adapter must hold exactly the named rows, none extra after the last.
        assertEquals(names.size, list.adapter!!.itemCount)
    }

    @Test
    fun catRowsPlayTheirSounds() {
        playEveryRow(1, CatFragment::class.java, "cat", listOf("猫唱歌", "猫打呼噜", "猫饿了", "猫发情", "猫发情2",
            "猫狗合唱", "猫很生气", "猫叫声", "猫叫声1", "猫叫声3", "猫可爱叫声", "猫可怜", "猫咆哮", "猫抢食物",
            "猫抢食物2", "猫清纯叫声", "猫生气", "猫吓唬老鼠", "猫要上厕所", "小奶猫"))
    }

    @Test
    fun dogRowsPlayTheirSoundsAndSurviveLeavingTheTab() {
        val names = listOf("博美狗叫声", "大狗叫声", "多狗齐叫", "狗狗发怒", "狗哭的声音", "狗为主人唱歌", "可爱的狗叫声",
            "狼狗叫声", "鬣狗狗叫声", "母狗叫声", "生气的狗叫声", "小狗叫声", "小金毛的叫声", "小狮子狗叫声", "小泰迪叫声", "凶猛的狗叫声")
        playEveryRow(2, DogFragment::class.java, "dog", names)
        // Leaving the tab and coming back must still show every row.
        main.tapTab(0)
        main.tapTab(2)
        assertEquals(names.size, list(DogFragment::class.java).adapter!!.itemCount)
    }

    @Test
    fun leavingRightAfterTheEighthSoundReleasesItAndShowsNoAd() {
        for ((tab, fragment) in listOf(1 to CatFragment::class.java, 2 to DogFragment::class.java)) {
            val app = openTab(tab)
            repeat(8) {
                list(fragment).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
                idle(1)
            }
            // The activity is destroyed inside the two idle seconds before the eighth sound's ad.
            // idle(2) then lets any pending timer run, so a timer that outlives the activity would
            // show an ad.
            app.pause().stop().destroy()
            idle(2)
            assertEquals(0, interstitialsShown())
            assertTrue(SoundPoolShadow.live.isEmpty())
        }
    }
}
