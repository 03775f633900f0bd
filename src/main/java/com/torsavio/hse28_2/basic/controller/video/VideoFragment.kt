package com.torsavio.hse28_2.basic.controller.video

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.torsavio.hse28_2.basic.model.logFragmentScreenView

/**
 * Plays an mp4 video full screen, starting at the window and position it was left at; when it
 * closes, the delegate hears where playback stopped so the page can resume from there.
 */
class VideoFragment : Fragment() {

    @JvmField
    val logTag = "VideoVC"
    val fragmentTag: String get() = logTag
    @set:JvmName("assignDelegate")
    var delegate: VideoViewControllerDelegate? = null
    /** The row that opened the video; the same listener as [delegate]. */
    var holder: VideoViewControllerDelegate? by ::delegate

    private var player: ExoPlayer? = null
    private var playerView: PlayerView? = null

    fun getLogTag() = logTag

    fun setDelegate(delegate: VideoViewControllerDelegate?) { this.delegate = delegate }

    /** The detail page that opened the video hears where playback stopped. */
    fun setDetailController(controller: VideoViewControllerDelegate?) { delegate = controller }

    /** The row that opened the video, heard as the delegate when it is one. */
    fun setViewHolder(holder: Any?) { delegate = holder as? VideoViewControllerDelegate }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        PlayerView(inflater.context).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            isClickable = true
            playerView = this
        }

    override fun onStart() {
        super.onStart()
        logFragmentScreenView(this, logTag)
        val url = arguments?.getString(ARG_URL).orEmpty()
        if (url.isEmpty() || player != null) return
        player = ExoPlayer.Builder(requireContext()).build().also { exo ->
            playerView?.player = exo
            exo.setMediaItem(MediaItem.fromUri(url))
            exo.seekTo(arguments?.getInt(ARG_WINDOW) ?: 0, arguments?.getLong(ARG_POSITION) ?: 0L)
            exo.playWhenReady = true
            exo.prepare()
        }
    }

    override fun onStop() {
        player?.let { exo ->
            // The next opening starts where this one stopped.
            arguments?.putInt(ARG_WINDOW, exo.currentMediaItemIndex)
            arguments?.putLong(ARG_POSITION, exo.currentPosition)
            delegate?.didFullscreen(exo.currentMediaItemIndex, exo.currentPosition)
            playerView?.player = null
            exo.release()
        }
        player = null
        super.onStop()
    }

    override fun onDestroyView() {
        playerView = null
        super.onDestroyView()
    }

    companion object VideoPlayerFactory {
        private const val ARG_URL = "videoUrl"
        private const val ARG_WINDOW = "currentWindow"
        private const val ARG_POSITION = "playbackPosition"

        val factory: VideoPlayerFactory get() = this

        /**
         * The player for the video at [url] (also passed as [videoUrl] or [mp4Url]), from [playbackPosition]
         * (or [fullscreenPosition]) ms of window [currentWindow] (or [fullscreenWindow]).
         */
        fun newInstance(url: String? = null, currentWindow: Int = 0, playbackPosition: Number = 0L,
                        videoUrl: String? = null, mp4Url: String? = null,
                        fullscreenWindow: Int? = null, fullscreenPosition: Number? = null): VideoFragment =
            VideoFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url ?: videoUrl ?: mp4Url)
                    putInt(ARG_WINDOW, fullscreenWindow ?: currentWindow)
                    putLong(ARG_POSITION, (fullscreenPosition ?: playbackPosition).toLong())
                }
            }

        fun create(url: String? = null, currentWindow: Int = 0, playbackPosition: Number = 0L) =
            newInstance(url, currentWindow, playbackPosition)
    }
}
