/*
 * Handles taps on the property detail image carousel by looking up the tapped entry in items by
 * position and opening a fragment in property_detail_fragment_container chosen by its PICTYPE. A
 * YouTube entry opens a player, a VR entry opens a web view, and any other type opens an image
 * slider built from the whole list. The host supplies the busy check, the fragment manager and the
 * detail title, while setup supplies the video scale, the delegate and the extra slider fields.
 */
package com.torsavio.hse28_2.property.controller

import android.util.Log
import androidx.viewbinding.ViewBinding
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost.CarouselSetup
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener

/**
 * Opens the tapped carousel item: a YouTube video, a VR page or the image slider.
 */
internal class CarouselClickListener(
    private val host: DetailActionHost,
    private val items: List<PicInfo>,
    private val setup: CarouselSetup
) : CarouselListener {
    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {}

    override fun onClick(position: Int, carouselItem: CarouselItem) {
        // Taps that arrive while the host reports busy are dropped without logging.
        if (host.isBusy()) return
        try {
            // position indexes items directly, so items must be in the same order as the
            // carousel's items; an out-of-range position throws and ends in the catch below.
            val pic = items[position]
            Log.i("PropertyDetailVC", "type:${pic.type?.name}")
            when (pic.type) {
                Property_Key.PICTYPE.YOUTUBE -> {
                    // An item with no YouTube id opens nothing.
                    val videoId = pic.youtubeId ?: return
                    val vc = YouTubeViewFragment.factory.newInstance(
                        videoId, false, true,
                        CarouselSetup.scaleOf(setup)
                    )
                    // setup receives the player's delegate callbacks.
                    vc.delegate = setup
                    AppUtils.showFragment(
                        R.id.property_detail_fragment_container,
                        vc,
                        host.getFragmentManager(),
                        "YouTubeVC"
                    )
                }
                Property_Key.PICTYPE.VR -> {
                    // The VR page URL is read from the youtubeId field; if it is missing, the tap
                    // does nothing.
                    val vrUrl = pic.youtubeId ?: return
                    // The detail title becomes the page title, falling back to "VR" when the host
                    // has no render.
                    val title = host.getDetailRender()?.detailTitle ?: "VR"
                    val vc = WebViewFragment.factory.create(vrUrl, title, pic.caption)
                    AppUtils.showFragment(
                        R.id.property_detail_fragment_container,
                        vc,
                        host.getFragmentManager(),
                        "WebVC"
                    )
                }
                else -> {
                    // Any other type, including null, opens the slider over every item, not only
                    // the tapped one. The four lists are filled in lockstep, so index i in each
                    // describes items[i], and nulls become empty strings. For example, three items
                    // tapped at position 1 give three-entry lists, with the slider starting on the
                    // second.
                    val photos: MutableList<String> = mutableListOf()
                    val photoDescs = mutableListOf<String>()
                    val type = arrayListOf<String>()
                    val youtubeUrls = arrayListOf<String>()
                    items.forEach { item ->
                        photos.add(item.url)
                        photoDescs.add(item.caption ?: "")
                        type.add(item.type?.name ?: "")
                        youtubeUrls.add(item.youtubeId ?: "")
                    }
                    val title = host.getDetailRender()?.detailTitle ?: "VR"
                    AppUtils.replaceFragment(
                        R.id.property_detail_fragment_container,
                        ImageSliderFragment.factory.newInstance(
                            ArrayList(photos), ArrayList(photoDescs), position,
                            false,
                            type,
                            youtubeUrls,
                            title, true,
                            host.getHostFragment(),
                            CarouselSetup.extraFieldsOf(setup)
                        ),
                        host.getFragmentManager()
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception from the lookup or from building the fragment is logged here and not
            // rethrown.
            Log.e("PropertyDetailVC", "error:${e.message}")
        }
    }

    override fun onLongClick(position: Int, carouselItem: CarouselItem) {}
}
