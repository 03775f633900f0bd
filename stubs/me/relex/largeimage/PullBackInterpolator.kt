// Stand-in for LargeImage (me.relex.largeimage, not served here): only the members this app and its copied library files call.
package me.relex.largeimage

import android.view.animation.Interpolator

/** Eases the pulled view back: fast at first, slowing as it reaches its place. */
class PullBackInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float = 1f - (1f - input) * (1f - input)
}
