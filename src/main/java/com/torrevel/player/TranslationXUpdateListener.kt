/*
 * Copies each animation frame's value onto the text view's translationX; the animator must produce
 * Float values, or the cast throws.
 */
package com.torrevel.player

import android.animation.ValueAnimator
import android.widget.TextView

class TranslationXUpdateListener(val textView: TextView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val translationX = animator.animatedValue as Float
        textView.translationX = translationX
    }
}
