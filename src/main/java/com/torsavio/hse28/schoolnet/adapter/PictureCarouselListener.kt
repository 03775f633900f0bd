/*
 * Handles taps on the carousel images. onClick chooses by the tapped PicInfo's type: YouTube opens
 * a YouTubeViewFragment, and MP4 opens a VideoFragment that seeks to the adapter's stored video
 * index and position. Any other type opens an ImageSliderFragment over the whole list, starting at
 * the tapped slide. Each fragment goes into the same container through the detail fragment's
 * parent fragment manager under a fixed tag. The bind, long-click and view-holder callbacks do
 * nothing of their own.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class PictureCarouselListener(private val adapter: SchoolnetDetailAdapter, private val picInfos: List<PicInfo>, private val host: SchoolnetDetailAdapter.CarouselHost): CarouselListener {

    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
    }

    /**
     * position indexes picInfos directly; any exception here, an out-of-range index included, is
     * caught and logged, so a tap may do nothing but does not propagate an error.
     */
    override fun onClick(position: Int, carouselItem: CarouselItem) {
        try{
            val logTag = adapter.logTag

            Log.i(logTag, "type:" + picInfos[position].type?.name)
            when (picInfos[position].type) {
                Property_Key.PICTYPE.YOUTUBE -> {
                    // A null youtubeId makes the tap do nothing.
                    picInfos[position].youtubeId?.let {
                        val youTubeFragment = YouTubeViewFragment.newInstance(it,
                            false, true,host.getRatio()
                        )
                        youTubeFragment.setDelegate(host)
                        showFragment(R.id.schoolnet_detail_fragment_container,youTubeFragment, adapter.fragment.parentFragmentManager, tag = "YouTubeVC" )
                    }
                }
                Property_Key.PICTYPE.MP4 -> {
                    // The source handed to VideoFragment is this PicInfo's youtubeId value; a null
                    // makes the tap do nothing.
                    picInfos[position].youtubeId?.let {
                        // The seek values come from the adapter, whereas the scroll listener's
                        // video button reads them from the host.
                        val seekIndex = adapter.videoIndex
                        val seekPosition = adapter.videoPosition
                        val videoFragment = VideoFragment.newInstance(it, seekIndex, seekPosition)
                        videoFragment.setDelegate(host)
                        showFragment(R.id.schoolnet_detail_fragment_container,videoFragment, adapter.fragment.parentFragmentManager, tag = "VideoVC" )
                    }
                }
                else -> {
                    // Four parallel lists are filled in picInfos order, so index i in each
                    // describes the same slide. Missing captions, types and ids become empty
                    // strings, while urls keeps nulls as they are.
                    val urls = ArrayList<String?>()
                    val descArrayListOne = ArrayList<String>()
                    val typeStrList = ArrayList<String>()
                    val youtubeIdArrayListOne = ArrayList<String>()
                    picInfos.forEach { it ->
                        urls.add(it.url)
                        descArrayListOne.add(it.caption?: "")
                        typeStrList.add(it.type?.name?: "")
                        youtubeIdArrayListOne.add(it.youtubeId?: "")
                    }
                    // The tapped position is passed as the slider's starting index, so tapping the
                    // third image opens the slider at index 2 over every picture.
                    showFragment(R.id.schoolnet_detail_fragment_container,ImageSliderFragment.newInstance(
                        ArrayList(urls), ArrayList(descArrayListOne), position, false, typeStrList,
                        youtubeIdArrayListOne, "", true,
                        adapter.fragment, host.createPictureListener()
                    ), adapter.fragment.parentFragmentManager, tag = "ImgeSliderVC")
                }
            }
        }catch (e:Exception){
            Log.e(adapter.logTag, "error:" + e.message)
        }

    }

    override fun onLongClick(position: Int, carouselItem: CarouselItem) {
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): ViewBinding {
        // Defers to the default view binding that CarouselListener provides.
        return super.onCreateViewHolder(inflater, group)
    }

}
