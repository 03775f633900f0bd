/*
 * Handles taps on the new-homes detail image carousel. A tapped YouTube item opens a video player
 * at the start second stored in the view holder. Any other item opens a full-screen image slider
 * over every item of the listing, starting at the tapped one. Both screens go into the detail
 * fragment container through the host fragment's parent fragment manager, and any failure is
 * logged rather than thrown.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.newproperties.Adapter.NewHomesDetailAdapter.CarouselViewHolder
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

internal class CarouselItemClickListener(
    private val adapter: NewHomesDetailAdapter,
    private val picInfos: List<PicInfo>,
    private val holder: CarouselViewHolder
) : CarouselListener {

    override fun onClick(position: Int, carouselItem: CarouselItem) {
        try {
            Log.i(adapter.getLogTag(),"type:"+picInfos[position].type?.name)
            // Only the tapped item's type decides the branch. picInfos must be indexed the same as
            // the carousel items, otherwise the wrong item opens or the index throws.
            if (picInfos[position].type == Property_Key.PICTYPE.YOUTUBE) {
                // A YouTube item with no youtubeId does nothing on tap.
                picInfos[position].youtubeId?.let {
                    val vc = YouTubeViewFragment.factory.newInstance(
                        youtubeId = it,
                        autoPlay = false,
                        startYouTube = true,
                        startSecond = CarouselViewHolder.getStartSecond(holder)
                    )
                    // The view holder is handed to the player as its delegate, the same holder
                    // that supplies the start second.
                    vc.setDelegate(holder)
                    AppUtils.showFragment(
                        fragment_container_id = R.id.new_properties_detail_fragment_container,
                        fragment = vc,
                        it2 = adapter.getHostFragment().parentFragmentManager,
                        tag = "YouTubeVC"
                    )
                }
            } else {
                // Four parallel lists are built, one entry per picInfo in order, so index i refers
                // to the same item in each. Null captions, types and ids become empty strings to
                // keep every list the same length, while a null url is kept. For example, tapping
                // position 2 of five items gives five-entry lists and startIndex 2, with YouTube
                // items included in the slider.
                val imageUrlList = mutableListOf<String?>()
                val caption = mutableListOf<String>()
                val objType = mutableListOf<String>()
                val youtubeVideoId = mutableListOf<String>()
                picInfos.forEach {
                    imageUrlList.add(it.url)
                    caption.add(it.caption.orEmpty())
                    objType.add(it.type?.name.orEmpty())
                    youtubeVideoId.add(it.youtubeId.orEmpty())
                }
                AppUtils.replaceFragment(
                    fragment_container_id = R.id.new_properties_detail_fragment_container,
                    ImageSliderFragment.factory.newInstance(
                        imageUrlList = ArrayList(imageUrlList),
                        captionList = ArrayList(caption),
                        startIndex = position,
                        needWaterMark = false,
                        youtubeObjType = objType,
                        youtubeVideoId = youtubeVideoId,
                        propertyId = adapter.getPropertyId(),
                        canSliding = true,
                        parentVC = adapter.getHostFragment(),
                        delegate = CarouselViewHolder.getDelegate(holder)
                    ), it = adapter.getHostFragment().parentFragmentManager
                )
            }
        }
        catch (e:Exception)
        {
            // This covers, for example, a position outside picInfos, in which case the tap is
            // ignored.
            Log.e(adapter.getLogTag(),"error:"+e.message)
        }
    }

    override fun onBindViewHolder(
        binding: ViewBinding,
        item: CarouselItem,
        position: Int
    ) {

    }

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding? {
        // Defers to the interface's default implementation.
        return super.onCreateViewHolder(layoutInflater, parent)
    }

    override fun onLongClick(position: Int, carouselItem: CarouselItem) {

    }
}
