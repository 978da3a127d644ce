/*
 * Lists fixed cat sound names in a RecyclerView and plays the matching cat/<name>.wav asset when a
 * row is tapped. Each tap swaps in a fresh SoundPool that plays once loading finishes and counts
 * down soundPlayCount, and every eighth completed load schedules an interstitial ad.
 */
package com.obbenia.catdog.fragment

import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obbenia.catdog.R
import com.obbenia.catdog.adapter.CatRecyclerViewAdapter
import com.obbenia.catdog.bean.Cat
import com.obbenia.common.CommonConfig

class CatFragment :Fragment() {
    /**
     * Each entry is both the shown text and the asset file stem, so cat/<entry>.wav must exist for
     * every one.
     */
    private val nameList = arrayListOf(
        "猫唱歌",
        "猫打呼噜",
        "猫饿了",
        "猫发情", "猫发情2",
        "猫狗合唱",
        "猫很生气",
        "猫叫声", "猫叫声1",
        "猫叫声3",
        "猫可爱叫声",
        "猫可怜",
        "猫咆哮",
        "猫抢食物", "猫抢食物2",
        "猫清纯叫声", "猫生气",
        "猫吓唬老鼠",
        "猫要上厕所",
        "小奶猫"
    )
    private val catBeans by lazy { ArrayList<Cat>() }
    private val recyclerViewAdapter by lazy { CatRecyclerViewAdapter() }
    private var soundPlayCount = SOUND_PLAY_COUNT
    // The latest tap's pool: released on the next tap and when the fragment is destroyed.
    private var soundPool: SoundPool? = null

    companion object {
        // Number of played sounds after which an interstitial ad is shown
        private const val SOUND_PLAY_COUNT = 8
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cat_fragment_layout, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This can run again on the same fragment instance when its view is recreated, and
        // clearing first stops the list from doubling.
        catBeans.clear()
        nameList.forEach {
            catBeans.add(
                Cat(
                    it,
                    it
                )
            )
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = recyclerViewAdapter
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        recyclerViewAdapter.updateList(catBeans)
        // The callback's argument is the row position, which player uses to index catBeans, so
        // catBeans must keep nameList's order.
        recyclerViewAdapter.onItemClickListener = {
            player(it)
        }
    }

    private fun player(position: Int) {
        // A new single-stream pool per tap, in place of the last one; playback starts only once
        // the asynchronous load completes.
        soundPool?.release()
        soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 0).apply {
            setOnLoadCompleteListener { soundPool, soundId, status ->
                play(soundId,1f,1f,1,0,1f)
                // Counted when a load completes, whatever its status; starting at 8, the eighth
                // completed load reaches 0, schedules the ad and resets the count to 8.
                soundPlayCount--
                if (soundPlayCount==0){
                    // The two-second delay lets the sound start first, and activity?.let skips the
                    // ad if the fragment has been detached by then.
                    Handler().postDelayed({
                        activity?.let { CommonConfig.instance.showInterstitialAd(it) }
                    },2000)
                    soundPlayCount = SOUND_PLAY_COUNT
                }
            }
            activity!!.assets.openFd("cat/${catBeans[position].name}.wav").use { load(it, 1) }
        }
    }

    override fun onDestroy() {
        soundPool?.release()
        super.onDestroy()
    }

}
