/*
 * Called when the transition layout's exit animation completes.
 */
package me.relex.largeimage

interface `TransitionLayout$ExitAnimationListener` {
    fun onExitAnimationComplete()
}
