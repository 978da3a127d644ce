/*
 * Robolectric tests of the home tab, reached through the splash. The cat translator spends one use
 * per long press and offers the reward dialog once uses reach zero. The person side plays a random
 * cat voice from assets. Both sides ask for the microphone when it is missing, and the reward
 * dialog adds uses only on confirm. SoundPoolShadow stands in for SoundPool and records into
 * static lists, so start clears them before each test.
 */
package com.obbenia.catdog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.flyco.dialog.widget.NormalDialog
import com.obbenia.catdog.activity.MainActivity
import com.obbenia.catdog.activity.SettingsActivity
import com.obbenia.common.CommonConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SoundPoolShadow::class])
class HomeTabTest {
    private lateinit var app: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // The lists are static and outlive a test, so leftovers from an earlier test would break
        // the counts below.
        SoundPoolShadow.loaded.clear()
        SoundPoolShadow.played.clear()
        SoundPoolShadow.live.clear()
        app = startApp()
        main = app.get()
        idle()
    }

    private fun grantMicrophone() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)

    private fun text(id: Int) = main.findViewById<TextView>(id)

    /** A long press on the view, then the finger lifts. */
    private fun longPress(id: Int, whilePressed: () -> Unit = {}) {
        val view = main.findViewById<View>(id)
        view.performLongClick()
        whilePressed()
        // The lift ends the press; the titles checked in whilePressed are hidden again once it has
        // happened.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
    }

    /** The classes of the activities started since the last call. */
    private fun started() = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()

    private fun uses() = text(R.id.remainCountTextView).text.toString()

    @Test
    fun catTranslatorSpendsAUseThenOffersTheRewardVideo() {
        grantMicrophone()
        val count = CommonConfig.instance.rewardVideoAdCount
        assertEquals("剩余: ${count}次", uses())
        longPress(R.id.catSpeakLayout) {
            assertEquals("正在翻译为人语...", text(R.id.catTitleTextView).text)
            assertEquals(View.VISIBLE, text(R.id.catTitleTextView).visibility)
        }
        assertNotEquals("正在翻译为人语...", text(R.id.catTitleTextView).text)
        // One translation takes one use: with the configured 3, the text goes from 3 to 2.
        assertEquals("剩余: ${count - 1}次", uses())

        // With the stored count at zero, the next press translates nothing and shows the reward
        // dialog instead.
        CommonConfig.instance.put("FUNCTION_EMPLOY_KEY", 0)
        longPress(R.id.catSpeakLayout)
        assertEquals(View.GONE, text(R.id.catTitleTextView).visibility)
        assertTrue((ShadowDialog.getLatestDialog() as NormalDialog).isShowing)
    }

    @Test
    fun personSpeaksPlaysARandomCatVoice() {
        grantMicrophone()
        longPress(R.id.personSpeakLayout) {
            assertEquals(View.VISIBLE, text(R.id.personTitleTextView).visibility)
        }
        assertEquals(View.GONE, text(R.id.personTitleTextView).visibility)
        // Exactly one sound was played, with id 1.
        assertEquals(listOf(1), SoundPoolShadow.played)
        // The loaded bytes must equal one of the 160 voice files; the openFd loop below also needs
        // every file stored uncompressed, since openFd throws for compressed assets.
        val voices = (0 until 160).map { main.assets.open("cat_voice/cat_voice$it.m4a").use { s -> s.readBytes() } }
        assertTrue(voices.any { it.contentEquals(SoundPoolShadow.loaded.single()) })
        (0 until 160).forEach { main.assets.openFd("cat_voice/cat_voice$it.m4a").close() }
        longPress(R.id.personSpeakLayout)
        // A second press still leaves one live SoundPool, and destroying the activity releases it.
        assertEquals(1, SoundPoolShadow.live.size)
        app.pause().stop().destroy()
        assertTrue(SoundPoolShadow.live.isEmpty())
    }

    @Test
    fun withoutMicrophoneLongPressAsksForItAndPermanentDenialOpensAppSettings() {
        val appSettings = AppSettingsDialogHolderActivity::class.java.name
        val packageManager = shadowOf(main.packageManager)
        for ((layout, title) in listOf(R.id.catSpeakLayout to R.id.catTitleTextView, R.id.personSpeakLayout to R.id.personTitleTextView)) {
            longPress(layout)
            assertEquals(View.GONE, text(title).visibility)
            assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), shadowOf(main).lastRequestedPermission.requestedPermissions)
            val request = shadowOf(main).nextStartedActivityForResult.intent
            // Drains the permission request's intent so the later started() only sees what the
            // denial causes.
            started()
            // A plain denial leaves Android willing to ask again; a permanent one does not.
            val permanently = layout == R.id.personSpeakLayout
            // Cat side: rationale true means a plain denial and no settings screen. Person side:
            // false means a permanent denial, which opens the app settings dialog.
            packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, !permanently)
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.RECORD_AUDIO))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
            assertEquals(permanently, appSettings in started())
            // Reset so the next iteration starts from the same state.
            packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false)
        }
        // The permission was never granted, so no voice was loaded.
        assertTrue(SoundPoolShadow.loaded.isEmpty())
    }

    @Test
    fun rewardVideoDialogAddsTheRewardOnlyWhenWatched() {
        val count = CommonConfig.instance.rewardVideoAdCount
        main.click(R.id.watchVideoButton)
        val dialog = ShadowDialog.getLatestDialog()
        val texts = ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it, "激励视频", View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(listOf("激励视频", "观看激励视频可以获得${count}次使用机会"), texts.map { (it as TextView).text })
        clickDialogButton("取消")
        assertTrue(!dialog.isShowing)
        assertEquals("剩余: ${count}次", uses())
        main.click(R.id.watchVideoButton)
        clickDialogButton("确定")
        // Confirm adds rewardVideoAdCount once: with 3, the text goes from 3 to 6.
        assertEquals("剩余: ${count * 2}次", uses())
    }

    @Test
    fun settingsButtonOpensSettings() {
        main.click(R.id.settingsButton)
        // follow fails unless the last started activity is SettingsActivity.
        follow(main, SettingsActivity::class.java)
    }
}
