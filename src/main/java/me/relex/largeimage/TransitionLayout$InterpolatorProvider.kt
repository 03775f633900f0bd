/*
 * Supplies separate interpolators for the enter and exit animations.
 */
package me.relex.largeimage

import android.view.animation.Interpolator

interface `TransitionLayout$InterpolatorProvider` {
    fun getEnterInterpolator(): Interpolator
    fun getExitInterpolator(): Interpolator
}
