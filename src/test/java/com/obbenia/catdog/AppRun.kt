package com.obbenia.catdog

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.obbenia.catdog.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import com.flyco.tablayout.CommonTabLayout
import java.time.Duration

/** Runs queued work on the main thread for the given time, as the app's timers would see it pass. */
fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** The activity the manifest names for MAIN/LAUNCHER. */
@Suppress("UNCHECKED_CAST")
fun launcherActivity(): Class<Activity> {
    val context = RuntimeEnvironment.getApplication()
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
    return Class.forName(context.packageManager.queryIntentActivities(intent, 0).single().activityInfo.name) as Class<Activity>
}

/** Starts the activity that [from] started last, as Android would. */
fun <T : Activity> follow(from: Activity, type: Class<T>): ActivityController<T> {
    val intent = shadowOf(from).nextStartedActivity
    check(intent.component?.className == type.name) { "started ${intent.component}, not ${type.name}" }
    println("screen: ${type.simpleName}")
    return Robolectric.buildActivity(type, intent).setup()
}

/** Starts the launcher activity, as tapping the app's icon does. */
fun launch(): Activity = Robolectric.buildActivity(launcherActivity()).setup().get().also { println("screen: ${it.javaClass.simpleName}") }

/** Starts the app from its launcher activity and waits out the splash; returns the main screen. */
fun startApp(): ActivityController<MainActivity> {
    val splash = launch()
    idle(8)
    return follow(splash, MainActivity::class.java)
}

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** How often the tag logged msg. */
fun logged(tag: String, msg: String) = ShadowLog.getLogsForTag(tag).count { it.msg == msg }

fun interstitialsShown() = logged("Common", "插屏广告展示")

fun MainActivity.tapTab(position: Int) {
    (findViewById<CommonTabLayout>(R.id.tabBar).getIconView(position).parent.parent as View).performClick()
    idle()
}

/** Clicks the button of the latest dialog that reads label, and lets its animation end. */
fun clickDialogButton(label: String) {
    val views = ArrayList<View>()
    ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT)
    views.single { (it as TextView).text == label }.performClick()
    idle(1)
}
