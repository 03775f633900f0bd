/*
 * Shows one YouTube video in a fragment and handles leaving it, either from fullscreen or from the
 * whole screen. newInstance stores the settings in the arguments bundle, and onCreate reads them
 * back. onViewCreated finds the views and initializes the player by hand. When the player is ready
 * it starts at currentSecond and reports progress to a YouTubePlayerTracker. The back button, the
 * close button and ActionRunner all share exitAction. In landscape, exitAction leaves fullscreen.
 * Otherwise it passes the playback position to the delegate and pops the fragment. A back-stack
 * listener hands exitAction to ActionRunner again when this fragment is back on top.
 */
package com.torsavio.hse28_2.basic.controller.video

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import hk.com.squarefoot.app.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.loadOrCueVideo
import kotlin.jvm.JvmStatic
import app.swipe.ActionRunner

/**
 * A simple [Fragment] subclass.
 * Use the [YouTubeViewFragment.Companion.newInstance] factory method to
 * create an instance of this fragment.
 */
class YouTubeViewFragment : Fragment() {
    /**
     * When this is null, onViewCreated never initializes the player.
     */
    private var youtubeId: String? = null
    private var isLandscape = false
    private var autoPlay = false
    private var isYoutubeShort = false
    private var playerView: YouTubePlayerView? = null
    private var fullScreenContainer: FrameLayout? = null
    private var fullScreenContainerBlock: FrameLayout? = null
    private var fullScreenContainerBottomBlock: FrameLayout? = null
    /**
     * Start position in seconds, read from the arguments and passed to loadOrCueVideo.
     */
    private var currentSecond = 0f
    /**
     * Back-stack entry count recorded in onViewCreated; onBackStackRestored compares the live
     * count against it.
     */
    private var backStackIndex = 0
    /**
     * The JVM setter is renamed so it does not clash with the explicit setDelegate function below.
     */
    @set:JvmName("assignDelegate")
    var delegate: YouTubeViewControllerDelegate? = null
    private var closeButton: ImageButton? = null
    private var loadingView: FrameLayout? = null
    /**
     * Callback from the player's onEnterFullscreen; it is non-null only while fullscreen is
     * active.
     */
    private var exitFullscreenAction: (() -> Unit)? = null
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        onBackStackRestored()
    }

    /**
     * As a JvmField the property has no generated getter, which leaves the getLogTag name free for
     * the function below.
     */
    @JvmField
    val logTag = "YouTubeVC"

    fun getLogTag() = logTag

    fun setDelegate(delegate: YouTubeViewControllerDelegate?) { this.delegate = delegate }

    /**
     * Created on first use and attached to the player in onReady; it supplies currentSecond and
     * videoDuration to exitAction.
     */
    private val controller by lazy {
        YouTubePlayerTracker()
    }

    private val youTubeApiKey = "YOUR_API_KEY"

    /// 把主要根據 back 的退場邏輯集中在一個方法
    private val exitAction: () -> Unit get() = {
        if (isAdded) {
            // Back while in landscape leaves fullscreen, rotates back to portrait and leaves the
            // fragment in place; a second back is needed to close it.
            if (isLandscape) {
                // The fragment state and orientation are also reset here directly rather than
                // relying only on the player's callback.
                exitFullscreenAction?.invoke()
                // 先處理 landscape -> portrait
                isLandscape = false
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                Log.i("tracker", "currentSecond: ${controller.currentSecond.toInt()}")
                Log.i("tracker", "videoDuration: ${controller.videoDuration.toInt()}")
                // A position of 0 skips the delegate entirely. With 42.7 of 120 seconds, the
                // delegate gets 42.7. With 119.6 of 119.9, both truncate to 119, so the video
                // counts as finished and the delegate gets 0.
                if (controller.currentSecond > 0) {
                    if (controller.currentSecond.toInt() != controller.videoDuration.toInt()) {
                        delegate?.didYouTubeView(
                            currentSecond = controller.currentSecond,
                        )
                    } else if (controller.currentSecond.toInt() == controller.videoDuration.toInt()) {
                        delegate?.didYouTubeView(
                            currentSecond = 0f
                        )
                    }
                }
                AppUtils.applyAppLanguage(this, 
                    DefaultsKeys().appLang)

                // Removing the fragment leads to onDestroyView and onDestroy, which take down the
                // listener and the player.
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * The isAdded guard matters because parentFragmentManager throws on a detached fragment.
     */
    private fun onBackStackRestored() {
        // 如果 back stack 回退到這個 fragment 原來所在的 index，就把 exitAction 交給 ActionRunner
        if (!isAdded) return
        val current = parentFragmentManager.backStackEntryCount
        // Example: if the fragment was recorded at 3 and another fragment pushes the count to 4,
        // popping that one brings the count back to 3, and exitAction is set again.
        if (current == backStackIndex) {
            ActionRunner().setAction(exitAction)
        }
    }

    private fun onFullScreenContainerClick(view: View) {
        Log.i("tracker", "fl_full_screen_view_container_block")
    }

    private fun onFullScreenBottomBlockClick(view: View) {
        Log.i("tracker", "fl_full_screen_view_container_bottom_block")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            youtubeId = it.getString(ARG_YOUTUBE_ID)
            isLandscape = it.getBoolean(ARG_IS_LANDSCAPE)
            autoPlay = it.getBoolean(ARG_AUTO_PLAY)
            currentSecond = it.getFloat(ARG_CURRENT_SECOND)
            isYoutubeShort = it.getBoolean(ARG_IS_YOUTUBE_SHORT)
        }
        // 註冊 fragment 級的 OnBackPressedCallback
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                exitAction.invoke()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_you_tube_view_controller, container, false)
    }

    /**
     * The player is released last, after the fragment has been removed through AppUtils.
     */
    override fun onDestroy() {
        AppUtils.removeFragmentById(this,id)
        super.onDestroy()
        playerView?.release()

    }

    override fun onDestroyView() {
        // Pairs with the add in onViewCreated, so a recreated view does not register the listener
        // a second time.
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this,logTag)

        ActionRunner().setAction(exitAction)

        // 註冊 back stack listener，當 back stack 發生變化（例如有 pop）時檢查是否回到這個 fragment
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)

        // note down the back stack index we're pushed at
        backStackIndex = parentFragmentManager.backStackEntryCount

        closeButton = requireView().findViewById(R.id.infinite_view_close)
        playerView = requireView().findViewById(R.id.youtube_player_view)
        lifecycle.addObserver(playerView!!)
        loadingView = requireView().findViewById(R.id.fl_loading)
        fullScreenContainer = requireView().findViewById(R.id.fl_full_screen_view_container)
        fullScreenContainerBlock = requireView().findViewById(R.id.fl_full_screen_view_container_block)
        fullScreenContainerBottomBlock = requireView().findViewById(R.id.fl_full_screen_view_container_bottom_block)
        // Set click listeners for the full screen container blocks
        fullScreenContainerBlock?.setOnClickListener { view ->
            onFullScreenContainerClick(view)
        }
        fullScreenContainerBottomBlock?.setOnClickListener { view ->
            onFullScreenBottomBlockClick(view)
        }

        // Automatic initialization must be off before initialize is called by hand with custom
        // options.
        playerView?.enableAutomaticInitialization = false
        // These are YouTube IFrame player parameters. Controls and the fullscreen button are on,
        // related videos are limited, iv_load_policy 3 hides annotations, and cc_load_policy 1
        // shows captions by default.
        val customOptions = (IFramePlayerOptions.Builder())
            .controls(1)
            .fullscreen(1)
            .rel(0)
            .ivLoadPolicy(3)
            .ccLoadPolicy(1).build()
        youtubeId?.let {
            playerView?.initialize(object : AbstractYouTubePlayerListener() {
                override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                    super.onError(youTubePlayer, error)
                    Log.i(logTag,"error: $error")
                }
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    // The loading overlay stays until the player reports ready, or stays for good
                    // if youtubeId is null.
                    loadingView?.isVisible = false
                    // loadOrCueVideo plays immediately if the lifecycle is resumed; otherwise it
                    // only cues the video at currentSecond.
                    youTubePlayer.loadOrCueVideo(lifecycle, it, currentSecond)
                    // The tracker only starts counting here, so exitAction sees 0 seconds if back
                    // is pressed before the player is ready.
                    youTubePlayer.addListener(controller)
                }
            }
                , true, customOptions)
            playerView?.addFullscreenListener(object : FullscreenListener {
                override fun onEnterFullscreen(
                    fullscreenView: View,
                    exitFullscreen: () -> Unit
                ) { // take some action when the video enters fullscreen
                    Log.i("tracker","onYouTubePlayerEnterFullScreen")
                    // Saved so that a back press in landscape can leave fullscreen through
                    // exitAction.
                    exitFullscreenAction = exitFullscreen
                    isLandscape = true
                    requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                    // The normal player view is hidden and the fullscreen view goes into the
                    // container, with the block overlay shown over it.
                    playerView?.visibility = View.GONE // disappear the normal view
                    fullScreenContainer?.visibility = View.VISIBLE
                    fullScreenContainerBlock?.visibility = View.VISIBLE
                    fullScreenContainer?.addView(fullscreenView)
                }

                override fun onExitFullscreen() { // take some action when the video exits fullscreen
                    Log.i("tracker","onYouTubePlayerExitFullScreen")
                    exitFullscreenAction = null
                    isLandscape = false

                    requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                    playerView?.visibility = View.VISIBLE
                    fullScreenContainer?.visibility = View.GONE
                    fullScreenContainerBlock?.visibility = View.GONE
                    // Detaching the fullscreen view is needed, because a view that still has a
                    // parent cannot be added again on the next fullscreen entry.
                    fullScreenContainer?.removeAllViews()
                } })
        }
        lifecycle.addObserver(playerView!!)


        // Shares exitAction with the back button, so in landscape the first tap only leaves
        // fullscreen.
        closeButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                exitAction.invoke()
            }
        })

    }

    companion object {
        /**
         * Returns the companion object itself.
         */
        val factory get() = this

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment YouTubeViewFragment.
         */
        @JvmStatic
        fun newInstance(
            youtubeId: String,
            isLandscape: Boolean = false,
            autoPlay: Boolean = false,
            currentSecond: Float = 0f,
            isYoutubeShort: Boolean = false
        ): YouTubeViewFragment {
            // The values go into the arguments bundle so they survive fragment recreation, and
            // onCreate reads them back.
            val fragment = YouTubeViewFragment()
            val args = Bundle()
            args.putString(ARG_YOUTUBE_ID, youtubeId)
            args.putBoolean(ARG_IS_LANDSCAPE, isLandscape)
            args.putBoolean(ARG_AUTO_PLAY, autoPlay)
            args.putFloat(ARG_CURRENT_SECOND, currentSecond)
            args.putBoolean(ARG_IS_YOUTUBE_SHORT, isYoutubeShort)
            fragment.arguments = args
            return fragment
        }

        /**
         * Keys shared by newInstance and onCreate. A missing key reads back as null, false or 0.
         */
        private const val ARG_YOUTUBE_ID = "youtubeId"
        private const val ARG_IS_LANDSCAPE = "isLandscape"
        private const val ARG_AUTO_PLAY = "autoPlay"
        private const val ARG_CURRENT_SECOND = "currentSecond"
        private const val ARG_IS_YOUTUBE_SHORT = "isYoutubeShort"
    }
}
