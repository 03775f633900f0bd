/*
 * Callback that reports a YouTube view's current second as a Float.
 */
package com.torsavio.hse28_2.basic.controller.video

interface YouTubeViewControllerDelegate {
    fun didYouTubeView(currentSecond: Float)
}
