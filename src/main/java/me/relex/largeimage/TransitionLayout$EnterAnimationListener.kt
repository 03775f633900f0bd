/*
 * Called when the transition layout's enter animation completes.
 */
package me.relex.largeimage

interface `TransitionLayout$EnterAnimationListener` {
    fun onEnterAnimationComplete()
}
