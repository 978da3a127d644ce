/*
 * Shows launch and icon images taken from the application's manifest meta-data, then starts an
 * eight-second countdown. When the countdown ends, it asks App to show an app-open ad and opens
 * MainActivity from the ad's completion callback. If the application object is not an App, it
 * opens MainActivity right away. Cancelling the timer in onDestroy keeps onFinish from running
 * after the splash is gone.
 */
package com.obbenia.catdog.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.obbenia.catdog.App
import com.obbenia.catdog.R
import com.obbenia.common.OnShowAdCompleteListener

/**
 * SplashActivity这个类负责显示启动屏，倒计时结束后展示开屏广告，并在广告结束后启动主界面。
 */
class SplashActivity : AppCompatActivity() {
    // Seconds left on the splash countdown.
    private var secondsRemaining: Long = 0
    // Cancelled when the splash is destroyed, so a user who left it gets neither the ad nor the
    // main screen.
    private var counterTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        setupData()
        createTimer(COUNTER_TIME)
    }

    private fun setupData() {
        // Bundle.getInt returns 0 when the "launch" or "icon" key is missing.
        val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val launch = ai.metaData.getInt("launch")
        findViewById<ImageView>(R.id.imageView).setImageResource(launch)
        val icon = ai.metaData.getInt("icon")
        findViewById<ImageView>(R.id.iconView).setImageResource(icon)
    }

    /**
     * Create the countdown timer, which counts down to zero and show the app open ad.
     *
     * @param seconds The number of seconds to count down from.
     */
    private fun createTimer(seconds: Long) {
        // The timer runs for seconds times 1000 ms and ticks every 1000 ms, so COUNTER_TIME of 8
        // gives 8000 ms.
        val counterTimer: CountDownTimer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The +1 rounds the remaining time up: with 7400 ms left, 7400 / 1000 is 7, plus 1
                // gives 8.
                this@SplashActivity.secondsRemaining = millisUntilFinished / 1000 + 1
            }

            override fun onFinish() {
                secondsRemaining = 0

                val app = application as? App

                Log.d(LOG_TAG, "倒计时结束")

                // Without an App instance there is no ad to show, so the splash goes straight to
                // the main screen.
                if (app == null) {
                    Log.e(LOG_TAG, "Failed to cast application to MyApplication.")
                    this@SplashActivity.startMainActivity()
                    return
                }
                // The main screen opens only when the listener fires, so the splash stays on
                // screen until App reports that the ad is complete.
                app.showAdIfAvailable(
                    this@SplashActivity, object : OnShowAdCompleteListener {
                        override fun onShowAdComplete() {
                            this@SplashActivity.startMainActivity()
                        }
                    })
            }
        }
        counterTimer.start()
        this.counterTimer = counterTimer
    }

    override fun onDestroy() {
        counterTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Calling finish after starting MainActivity takes the splash off the back stack, so pressing
     * back from the main screen does not return here.
     */
    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    companion object {
        // 秒
        private const val COUNTER_TIME = 8L
        private const val LOG_TAG = "SplashActivity"
    }
}
