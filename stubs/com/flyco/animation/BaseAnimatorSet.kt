/*
 * Stand-in for FlycoAnimation's BaseAnimatorSet (FlycoAnimation is not served by any registry
 * here): an animation that plays on one view and then runs a callback.
 */
package com.flyco.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

abstract class BaseAnimatorSet {
    protected abstract fun animatorOn(view: View): Animator

    fun playOn(view: View, onEnd: () -> Unit = {}) {
        val animator = animatorOn(view)
        animator.duration = 500
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = onEnd()
        })
        animator.start()
    }
}
