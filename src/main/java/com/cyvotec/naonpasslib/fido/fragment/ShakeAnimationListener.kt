/*
 * An animation listener that runs the given runnable when the animation ends and ignores start and
 * repeat events.
 */
package com.cyvotec.naonpasslib.fido.fragment

import android.view.animation.Animation

class ShakeAnimationListener(private val endRunnable: Runnable) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {
        endRunnable.run()
    }

    override fun onAnimationRepeat(animation: Animation) {

    }
}
