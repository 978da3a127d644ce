package com.obbenia.catdog

import android.content.res.AssetFileDescriptor
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowSoundPool

/**
 * Robolectric's SoundPool never finishes a load from a file descriptor: this one reads the sound,
 * reports it loaded on the main thread and records what is played and which pools are not released.
 */
@Implements(SoundPool::class)
class SoundPoolShadow : ShadowSoundPool() {
    @RealObject
    private lateinit var pool: SoundPool
    private var onLoaded: SoundPool.OnLoadCompleteListener? = null

    @Implementation
    override fun setOnLoadCompleteListener(listener: SoundPool.OnLoadCompleteListener?) {
        onLoaded = listener
    }

    @Implementation
    fun load(afd: AssetFileDescriptor, priority: Int): Int {
        loaded += afd.createInputStream().use { it.readBytes() }
        live += pool
        val id = loaded.size
        Handler(Looper.getMainLooper()).post { onLoaded?.onLoadComplete(pool, id, 0) }
        return id
    }

    @Implementation
    fun play(soundID: Int, leftVolume: Float, rightVolume: Float, priority: Int, loop: Int, rate: Float): Int {
        played += soundID
        return soundID
    }

    @Implementation
    fun release() {
        live -= pool
    }

    companion object {
        /** The bytes of each loaded sound, in order; sound id n is loaded[n - 1]. */
        val loaded = mutableListOf<ByteArray>()
        val played = mutableListOf<Int>()
        val live = mutableSetOf<SoundPool>()
    }
}
