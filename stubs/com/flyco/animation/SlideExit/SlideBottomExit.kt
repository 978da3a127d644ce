/*
 * Stand-in for FlycoAnimation's SlideBottomExit (not served by any registry here): the view slides
 * down and fades out.
 */
package com.flyco.animation.SlideExit

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.flyco.animation.BaseAnimatorSet

class SlideBottomExit : BaseAnimatorSet() {
    override fun animatorOn(view: View): Animator {
        val distance = 250 * view.resources.displayMetrics.density
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, distance),
                ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
            )
        }
    }
}
