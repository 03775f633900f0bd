/*
 * Handles taps on a room type's media carousel by opening a full-screen viewer in the container
 * R.id.rl_fragment_container. A YouTube item opens a YouTubeViewFragment for just that video. Any
 * other item opens an ImageSliderFragment built from the whole media list, starting at the tapped
 * index. The adapter supplies the log tag and the hosting fragment, whose fragment managers show
 * the viewer, and the holder supplies the carousel view and the YouTube second value. Binding,
 * view creation and long clicks keep the carousel's default behaviour.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.Media
import com.torsavio.hse28_2.basic.model.MediaInfo
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class CarouselActionListener(
    private val adapter: RoomTypeDetailAdapter,
    private val mediaList: List<MediaInfo>,
    private val holder: RoomTypeDetailAdapter.PictureSliderViewHolder
) : CarouselListener {

    override fun onBindViewHolder(
        binding: ViewBinding,
        item: CarouselItem,
        position: Int
    ) {
    }

    /**
     * Any exception here, such as a position past the end of mediaList, is logged and swallowed,
     * so a bad tap leaves the carousel unchanged.
     */
    override fun onClick(position: Int, carouselItem: CarouselItem) {
        try {
            Log.i(adapter.logTag, "type:" + mediaList[position].type?.name)
            if (mediaList[position].type == Media.TYPE.YOUTUBE) {
                // A YouTube item with no id does nothing. The holder becomes the fragment's
                // delegate before the fragment is shown.
                mediaList[position].youtubeId?.let { youtubeId ->
                    val newVC = YouTubeViewFragment.newInstance(
                        youtubeId, false,
                        true, holder.youTubeSecond
                    )
                    newVC.delegate = holder
                    AppUtils.showFragment(
                        R.id.rl_fragment_container,
                        newVC,
                        adapter.viewController.parentFragmentManager,
                        "YouTubeVC"
                    )
                }
            } else {
                // All items are collected, not just the tapped one, so the slider can page through
                // the whole list. Each item adds exactly one entry to every list, which keeps the
                // four lists aligned by index. For example, a tap on the third of five items
                // passes five entries in each list, with seleted = 2.
                val urlList = mutableListOf<String?>()
                val descriptionList = mutableListOf<String?>()
                val mediaTypeList = mutableListOf<String?>()
                val youtubeIdList = mutableListOf<String?>()
                mediaList.forEach {
                    urlList.add(it.url)
                    // Null captions, type names and YouTube ids become empty strings. Null URLs
                    // are turned into empty strings by orEmpty below.
                    descriptionList.add(it.caption?: "")
                    mediaTypeList.add(it.type?.name?:"")
                    youtubeIdList.add(it.youtubeId?: "")
                }
                val newVC = ImageSliderFragment.newInstance(
                    imagesList = ArrayList(urlList.map { it.orEmpty() }),
                    captionList = ArrayList(descriptionList.map { it.orEmpty() }),
                    seleted = position,
                    typeList = ArrayList(mediaTypeList.map { it.orEmpty() }),
                    youtubeIdList = ArrayList(youtubeIdList.map { it.orEmpty() }),
                    myLifeCycleOwner = adapter.viewController,
                    myImage = holder.carousel
                )
                // The slider goes through the child fragment manager, while the YouTube branch
                // uses the parent fragment manager.
                AppUtils.showFragment(
                    R.id.rl_fragment_container,
                    newVC,
                    adapter.viewController.childFragmentManager,
                    "ImgeSliderVC"
                )
            }
        } catch (e: Exception) {
            Log.e(adapter.logTag, "error:" + e.message)
        }
    }

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup
    ): ViewBinding? {
        // Returning the superclass result keeps the carousel library's default item binding.
        return super.onCreateViewHolder(layoutInflater, viewGroup)
    }

    override fun onLongClick(position: Int, carouselItem: CarouselItem) {
        // no need
    }
}
