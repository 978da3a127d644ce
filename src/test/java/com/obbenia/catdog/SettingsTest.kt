/*
 * Robolectric tests of the settings screen. Each test starts the app, taps the settings button on
 * the main screen and follows the SettingsActivity it starts. It then checks the four list rows,
 * what a tap on each row does, and the back button. Rows are found by adapter position, so the
 * tests fix the row order as feedback, rate, clear cache, version.
 */
package com.obbenia.catdog

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obbenia.catdog.activity.SettingsActivity
import com.obbenia.common.CommonConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var settings: SettingsActivity

    @Before
    fun open() {
        val main = startApp().get()
        main.click(R.id.settingsButton)
        settings = follow(main, SettingsActivity::class.java).get()
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !! fails
     * the test at once rather than letting a later assertion pass on nothing.
     */
    private fun row(position: Int) =
        settings.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun rowsShowTitlesIconsAndTheVersion() {
        val titles = listOf("意见反馈", "给我们评分", "清理缓存", "版本")
        val icons = listOf(R.drawable.feedback, R.drawable.comment, R.drawable.clear_cache, R.drawable.current_version)
        titles.indices.forEach { i ->
            assertEquals(titles[i], row(i).findViewById<TextView>(R.id.titleTextView).text)
            assertEquals(icons[i], shadowOf(row(i).findViewById<ImageView>(R.id.iconImageView).drawable).createdFromResId)
            val detail = row(i).findViewById<TextView>(R.id.detailTitleTextView)
            // Only the version row, index 3, shows its detail text; the other three must hide it
            // with GONE, so VISIBLE or INVISIBLE there fails.
            assertEquals(if (i == 3) View.VISIBLE else View.GONE, detail.visibility)
        }
        assertEquals("v3.2", row(3).findViewById<TextView>(R.id.detailTitleTextView).text)
    }

    @Test
    fun versionRowToastsTheVersion() {
        row(3).performClick()
        assertEquals("当前版本3.2", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clearCacheSpinsTwoSecondsThenToasts() {
        row(2).performClick()
        // The progress dialog is found as the latest dialog Robolectric saw shown, so the row tap
        // must be what opens it.
        val hud = ShadowDialog.getLatestDialog()
        assertTrue(hud.isShowing)
        // Not cancelable means back or an outside tap cannot close it before the clearing ends.
        assertFalse(shadowOf(hud).isCancelable)
        // After one idle(1) the dialog must still show; only after the second is it gone and the
        // toast posted.
        idle(1)
        assertTrue(hud.isShowing)
        idle(1)
        assertFalse(hud.isShowing)
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackRowOffersAMailChooser() {
        row(0).performClick()
        // nextStartedActivity takes the recorded intent off Robolectric's queue, so each call sees
        // the next start or null.
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("意见反馈", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail goes to CommonConfig's address with an empty subject and body left in the URI.
        assertEquals(Uri.parse("mailto:${CommonConfig.instance.emailAddress}?subject=&body="), mail.data)
    }

    @Test
    fun rateRowOpensTheStoreOrToastsWithoutOne() {
        row(1).performClick()
        val store = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=com.obbenia.catdog"), store.data)
        // The flag is tested with a bitwise and, so other flags on the intent do not matter.
        assertTrue(store.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the second tap must catch it and toast instead of starting
        // anything.
        shadowOf(settings.application).checkActivities(true)
        row(1).performClick()
        assertNull(shadowOf(settings).nextStartedActivity)
        assertEquals("您手机没有安装应用商店", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backButtonClosesSettings() {
        settings.click(R.id.backButton)
        assertTrue(settings.isFinishing)
    }
}
