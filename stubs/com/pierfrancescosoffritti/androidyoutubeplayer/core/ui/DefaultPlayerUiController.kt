// Stand-in for android-youtube-player's DefaultPlayerUiController (absent from the served core 12.1.2): only the members this app calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/** A plain player overlay: play/pause in the middle, buffering spinner, fullscreen and YouTube buttons. */
class DefaultPlayerUiController(playerView: YouTubePlayerView, private val youTubePlayer: YouTubePlayer) {
    private val context = playerView.context
    val rootView: View = FrameLayout(context)
    private val playPause = ImageView(context).apply { setImageResource(android.R.drawable.ic_media_play) }
    private val progress = ProgressBar(context).apply { visibility = View.GONE }
    private val fullscreen = ImageView(context).apply { setImageResource(android.R.drawable.ic_menu_crop) }
    private val youTubeButton = ImageView(context).apply { setImageResource(android.R.drawable.ic_menu_view) }
    private var playing = false
    private var showBuffering = true
    private var videoId: String? = null

    init {
        val root = rootView as FrameLayout
        root.addView(playPause, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        root.addView(progress, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        root.addView(fullscreen, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        root.addView(youTubeButton, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        playPause.setOnClickListener { if (playing) youTubePlayer.pause() else youTubePlayer.play() }
        fullscreen.setOnClickListener { youTubePlayer.toggleFullscreen() }
        youTubeButton.setOnClickListener {
            videoId?.let { id ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$id"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                runCatching { context.startActivity(intent) }
            }
        }
        youTubePlayer.addListener(object : AbstractYouTubePlayerListener() {
            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                playing = state == PlayerConstants.PlayerState.PLAYING
                val buffering = state == PlayerConstants.PlayerState.BUFFERING
                progress.visibility = if (buffering && showBuffering) View.VISIBLE else View.GONE
                playPause.visibility = if (buffering && showBuffering) View.INVISIBLE else View.VISIBLE
                playPause.setImageResource(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
            }

            override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
                this@DefaultPlayerUiController.videoId = videoId
            }
        })
    }

    fun showFullscreenButton(show: Boolean): DefaultPlayerUiController = apply {
        fullscreen.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showYouTubeButton(show: Boolean): DefaultPlayerUiController = apply {
        youTubeButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showBufferingProgress(show: Boolean): DefaultPlayerUiController = apply {
        showBuffering = show
        if (!show) progress.visibility = View.GONE
    }
}
