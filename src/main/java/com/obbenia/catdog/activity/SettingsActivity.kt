/*
 * Shows four fixed settings rows and acts on a tapped row by matching its id against the companion
 * constants. The rows are built once into settingsBeans and handed to the adapter. The click
 * callback returns a position that indexes back into that same list. The version row shows its
 * detail text in a toast, and clear cache shows a non-cancellable spinner for two seconds followed
 * by a done toast. Feedback and rating are passed on to CommonConfig.
 */
package com.obbenia.catdog.activity

import android.os.Bundle
import android.os.Handler
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kaopiz.kprogresshud.KProgressHUD
import com.obbenia.catdog.R
import com.obbenia.catdog.adapter.SettingsRecyclerViewAdapter
import com.obbenia.catdog.bean.SettingsBean
import com.obbenia.common.CommonConfig
import com.obbenia.common.ad.activity.BaseActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class SettingsActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_settings

    override fun bannerContainer(): LinearLayout = findViewById(R.id.bannerContainer)

    /**
     * Only the version row sets shouldDetail, and its shown version text lives in detailTitle.
     */
    private val settingsBeans =
        arrayListOf(
            SettingsBean("意见反馈",
                FEEDBACK_ID,
                R.drawable.feedback
            ),
            SettingsBean("给我们评分",
                COMMENT_ID,
                R.drawable.comment
            ),
            SettingsBean("清理缓存",
                CLEAR_CACHE_ID,
                R.drawable.clear_cache
            ),
            SettingsBean("版本",
                APP_VERSION_ID,
                iconResId = R.drawable.current_version,
                detailTitle = "3.2",
                shouldDetail = true)
        )

    private val recyclerViewAdapter by lazy { SettingsRecyclerViewAdapter() }

    private var hud: KProgressHUD? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val backButton = findViewById<ImageButton>(R.id.backButton)
        backButton.onClick {
            finish()
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = recyclerViewAdapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

        // The click callback's index is applied directly to settingsBeans, so the adapter must
        // show these rows in this same order.
        recyclerViewAdapter.updateList(settingsBeans)

        recyclerViewAdapter.onItemClickListener = {
            settingsBeans[it].apply {
                // Actions are chosen by id rather than by position, so reordering the rows does
                // not change what each one does.
                if (id == APP_VERSION_ID) {
                    // The toast joins the label and detailTitle with no separator, giving
                    // "当前版本3.2" for the version row.
                    Toast.makeText(this@SettingsActivity, "当前版本$detailTitle", Toast.LENGTH_SHORT).show()
                } else if (id == CLEAR_CACHE_ID) {
                    // With setCancellable(false), the user cannot dismiss the spinner; only the
                    // delayed block below closes it.
                    hud = KProgressHUD.create(this@SettingsActivity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .show()
                    // Handler() with no argument posts to the current thread's looper, which is
                    // the main thread here because click callbacks run there. The block runs 2000
                    // ms later.
                    Handler().postDelayed({
                        hud?.dismiss()
                        Toast.makeText(this@SettingsActivity, "清理完成", Toast.LENGTH_SHORT).show()
                    }, 2000)

                } else if (id == FEEDBACK_ID) {
                    CommonConfig.instance.feedbackToUS()
                } else if (id == COMMENT_ID) {
                    CommonConfig.instance.commentInStore()
                }
            }
        }
    }

    /**
     * These ids are keys matched only in the click handler above, so they just need to differ from
     * each other.
     */
    companion object {
        private const val CLEAR_CACHE_ID = "clear_cache"
        private const val APP_VERSION_ID = "app_version"
        private const val FEEDBACK_ID = "feedback"
        private const val COMMENT_ID = "comment"
    }
}
