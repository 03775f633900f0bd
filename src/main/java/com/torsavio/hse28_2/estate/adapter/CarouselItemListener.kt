/*
 * Handles taps on the listing's media carousel by opening a viewer fragment in
 * estate_detail_fragment_container. The tapped position selects a PicInfo. YOUTUBE entries open
 * YouTubeViewFragment, MP4 entries open VideoFragment with the adapter's currentWindow and
 * playbackPosition, and every other type opens an image slider over the whole list. Both players
 * get the view holder as their delegate. Any exception while building or showing the fragment is
 * logged and swallowed, so a tap at a position outside picInfos only writes a log line.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import androidx.viewbinding.ViewBinding
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.adapter.EstateDetailAdapter.CarouselViewHolder
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.PICTYPE
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * picInfos is indexed directly by the carousel position, so it must follow the same order as the
 * carousel's items.
 */
internal class CarouselItemListener(
    private val adapter: EstateDetailAdapter,
    private val picInfos: List<PicInfo>,
    private val holder: CarouselViewHolder
) :
    CarouselListener {

    /**
     * Left empty because this listener only reacts to taps.
     */
    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {}

    override fun onClick(position: Int, carouselItem: CarouselItem) {
        try {
            Log.i(adapter.logTag, "type:${picInfos.get(position).type?.name}")
            when (picInfos.get(position).type) {
                PICTYPE.YOUTUBE -> {
                    // The video id is read from youtubeId, so a YOUTUBE entry without one ignores
                    // the tap.
                    picInfos.get(position).youtubeId?.let {
                        val showVideoVC2 = YouTubeViewFragment.newInstance(
                            it,
                            false,
                            true,
                            holder.youtubeSecond
                        )
                        // Setting the holder as delegate routes the player's callbacks to this
                        // carousel row.
                        showVideoVC2.delegate = holder
                        AppUtils.showFragment(
                            R.id.estate_detail_fragment_container,
                            showVideoVC2,
                            adapter.fragment.parentFragmentManager,
                            "YouTubeVC"
                        )
                    }
                }
                PICTYPE.MP4 -> {
                    // MP4 entries also keep their video reference in youtubeId, so a null value
                    // there skips the tap.
                    picInfos.get(position).youtubeId?.let {
                        // currentWindow and playbackPosition are read from the adapter, so this
                        // branch and VideoClickListener start from the same saved playback fields.
                        val videoVC = VideoFragment.factory.newInstance(
                            it,
                            adapter.currentWindow,
                            adapter.playbackPosition
                        )
                        videoVC.setDelegate(holder)
                        AppUtils.showFragment(
                            R.id.estate_detail_fragment_container,
                            videoVC,
                            adapter.fragment.parentFragmentManager,
                            "VideoVC"
                        )
                    }
                }
                else -> {
                    // Four parallel lists are built over all of picInfos, one entry per item, so
                    // index i describes the same item in each list and the slider can open at the
                    // tapped position. Null captions, types and ids become empty strings, which
                    // keeps the lists the same length. For example, with three items where the
                    // second has no caption, captions is [c0, "", c2], and a tap at position 1
                    // opens the slider on the second item.
                    var urls = arrayListOf<String>()
                    var captions = arrayListOf<String>()
                    var types = arrayListOf<String>()
                    var youtubeIds = arrayListOf<String>()
                    picInfos.forEach {
                        urls.add(it.url)
                        captions.add(it.caption ?: "")
                        types.add(it.type?.name ?: "")
                        youtubeIds.add(it.youtubeId ?: "")
                    }
                    AppUtils.showFragment(
                        R.id.estate_detail_fragment_container,
                        ImageSliderFragment.newInstance(
                            ArrayList(urls),
                            ArrayList(captions),
                            position,
                            false,
                            typeList = types,
                            youtubeIdList = youtubeIds,
                            title = "",
                            hidePosition = true, myLifeCycleOwner = adapter.fragment, myImage = holder.carousel
                        ),
                        adapter.fragment.parentFragmentManager,
                        "ImgeSliderVC"
                    )
                }
            }
        } catch (e: java.lang.Exception) {
            // Only the message is logged, and the tap otherwise has no effect.
            Log.e(adapter.logTag, "error:${e.message}")
        }
    }

    override fun onLongClick(position: Int, carouselItem: CarouselItem) {}
}
