/*
 * Callback that passes the current window and playback position on going fullscreen.
 */
package com.torsavio.hse28_2.basic.controller.video

interface VideoViewControllerDelegate {
    fun didFullscreen(currentWindow:Int, playbackPosition:Long)
}
