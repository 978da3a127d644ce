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
import com.obbenia.catdog.R
import com.obbenia.catdog.adapter.DogRecyclerViewAdapter
import com.obbenia.catdog.bean.Dog
import com.obbenia.common.CommonConfig
import kotlinx.android.synthetic.main.dog_fragment_layout.view.*

class DogFragment : Fragment() {
    // The root view is cached, so later onCreateView calls reuse it instead of inflating again.
    private var mRootView: View? = null
    private val nameList = arrayListOf(
        "博美狗叫声",
        "大狗叫声",
        "多狗齐叫",
        "狗狗发怒",
        "狗哭的声音",
        "狗为主人唱歌",
        "可爱的狗叫声",
        "狼狗叫声",
        "鬣狗狗叫声",
        "母狗叫声",
        "生气的狗叫声",
        "小狗叫声",
        "小金毛的叫声",
        "小狮子狗叫声",
        "小泰迪叫声",
        "凶猛的狗叫声"
    )
    private val dogBeans: ArrayList<Dog> by lazy { arrayListOf<Dog>() }
    private val recyclerViewAdapter: DogRecyclerViewAdapter by lazy { DogRecyclerViewAdapter() }

    // Counts down the loaded sounds; an interstitial ad is shown each time it reaches zero
    private var soundPlayCount = SOUND_PLAY_COUNT
    // The latest click's pool: released on the next click and when the fragment is destroyed.
    private var soundPool: SoundPool? = null

    companion object {
        private const val SOUND_PLAY_COUNT = 8
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.dog_fragment_layout, null)
            // Only runs on the first inflate, so a recreated view does not add the names a second
            // time.
            for (file in nameList) {
                dogBeans.add(Dog(file, file))
            }
        } else {
            (mRootView?.parent as? ViewGroup)?.removeView(mRootView)
        }
        return mRootView
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.recyclerView.adapter = recyclerViewAdapter
        view!!.recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerViewAdapter.updateList(dogBeans)
        recyclerViewAdapter.onItemClickListener = {
            player(it)
        }
    }

    private fun player(position: Int) {
        // A new pool with one stream is made on every click, in place of the last one. Playing
        // waits for the load callback, because a sample cannot play before it has loaded.
        this.soundPool?.release()
        val soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 0)
        this.soundPool = soundPool
        soundPool.setOnLoadCompleteListener { pool: SoundPool, sampleId: Int, _: Int ->
            soundPool.play(sampleId, 1f, 1f, 1, 0, 1f)
            // For example, the 8th, 16th and 24th click each show an ad 2 seconds after the sound
            // starts, and the count then goes back to 8.
            soundPlayCount--
            if (soundPlayCount == 0) {
                Handler().postDelayed({
                    activity?.let { CommonConfig.instance.showInterstitialAd(it) }
                }, 2_000)
                soundPlayCount = SOUND_PLAY_COUNT
            }
        }
        // Each display name is also the file name, so it must match a file named dog/<name>.wav in
        // the assets.
        activity!!.assets.openFd("dog/${dogBeans[position].name}.wav").use {
            soundPool.load(it, 1)
        }
    }

    override fun onDestroy() {
        soundPool?.release()
        super.onDestroy()
    }
}
