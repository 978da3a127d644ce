/*
 * Stand-in for FlycoAnimation's BounceTopEnter (not served by any registry here): the view drops
 * in from above and bounces into place.
 */
package com.flyco.animation.BounceEnter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.BounceInterpolator
import com.flyco.animation.BaseAnimatorSet

class BounceTopEnter : BaseAnimatorSet() {
    override fun animatorOn(view: View): Animator {
        val distance = 250 * view.resources.displayMetrics.density
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -distance, 0f).apply {
            interpolator = BounceInterpolator()
        }
    }
}
