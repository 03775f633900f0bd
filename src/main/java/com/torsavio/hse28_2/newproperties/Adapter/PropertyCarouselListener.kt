/*
 * Handles taps on the property picture carousel. A tap on a YouTube item opens a video fragment
 * that starts from the holder's current second. A tap on any other item opens a gallery of every
 * picture, positioned on the tapped one. Both fragments go into the detail fragment container
 * through the view controller's parent fragment manager and use the holder as their delegate.
 * Per-item binding and long clicks do nothing.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class PropertyCarouselListener(
    private val picInfos: List<PicInfo>,
    private val holder: NewPropertiesDetailAdapter.PictureSliderHolder,
    private val adapter: NewPropertiesDetailAdapter
) : CarouselListener {
    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
    }

    override fun onClick(position: Int, carouselItem: CarouselItem) {
        val TAG = "PropertyDetailVC"
        // Any exception, such as a position outside picInfos, is only logged, so a tap that fails
        // opens nothing.
        try {
            val info = picInfos.get(position)
            Log.i(TAG, "type:${info?.type?.name}")
            if (picInfos.get(position).type == Property_Key.PICTYPE.YOUTUBE) {
                // A YouTube item without a youtubeId does nothing when tapped.
                picInfos.get(position).youtubeId?.let { id ->
                    val videoFragment = YouTubeViewFragment.newInstance(id, false, true, holder.currentSecond)
                    videoFragment.delegate = holder
                    showFragment(
                        R.id.new_properties_detail_fragment_container,
                        videoFragment,
                        adapter.viewController.parentFragmentManager,
                        "YouTubeVC"
                    )
                }
            } else {
                // These are four parallel lists with one entry per picInfo, in order, so index i
                // in each list describes the same item. A missing caption, type or id becomes an
                // empty string, which keeps the lists aligned.
                val mImageArray = arrayListOf<String>()
                val mImageCaptionArray = arrayListOf<String>()
                val mImageTypeArray = arrayListOf<String>()
                val mImageYoutubeIdArray = arrayListOf<String>()
                picInfos.forEach {
                    mImageArray.add(it.url)
                    mImageCaptionArray.add(it.caption ?: "")
                    mImageTypeArray.add(it.type?.name ?: "")
                    mImageYoutubeIdArray.add(it.youtubeId ?: "")
                }
                val galleryFragment = ImageSliderFragment.newInstance(
                    imagesList = ArrayList(mImageArray),
                    captionList = ArrayList(mImageCaptionArray),
                    seleted = position,
                    typeList = mImageTypeArray,
                    youtubeIdList = mImageYoutubeIdArray,
                ).apply {
                    delegate = this@PropertyCarouselListener.holder
                }
                // The gallery goes through replaceFragment, while the video branch uses
                // showFragment with the tag "YouTubeVC".
                replaceFragment(
                    R.id.new_properties_detail_fragment_container,
                    galleryFragment,
                    adapter.viewController.parentFragmentManager
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "error:" + e.message)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewBinding? {
        return super.onCreateViewHolder(inflater, parent)
    }

    override fun onLongClick(position: Int, carouselItem: CarouselItem) {
    }
}
