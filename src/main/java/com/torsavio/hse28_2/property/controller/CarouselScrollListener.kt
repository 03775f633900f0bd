/*
 * Keeps the property detail carousel's controls in step with the slide being scrolled to. On each
 * scroll, the PicInfo at the same position in picList decides which of the four type buttons is
 * highlighted after all four are reset to white. It also decides whether the YouTube or VR
 * container is shown, with a click listener for that item. The shared CarouselSetup holds the
 * views, the current index and the type display, and the position counter is rewritten on every
 * scroll.
 */
package com.torsavio.hse28_2.property.controller

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost.CarouselSetup
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * picList is read by carousel position, so it must hold one entry per slide in the same order as
 * items. items is only counted for the position label.
 */
class CarouselScrollListener(
    private val picList: MutableList<PicInfo>,
    private val setup: CarouselSetup,
    private val items: MutableList<CarouselItem>,
    private val host: DetailActionHost,
) : CarouselOnScrollListener {
    /**
     * Only logs the state and position; all view updates happen in onScrolled.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int, itemPosition: Int, carouselItem: CarouselItem?) {
        Log.i("PropertyDetailVC", "newState:"+newState)
        Log.i("PropertyDetailVC", "newState position:"+itemPosition)
    }
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int, position: Int, carouselItem: CarouselItem?) {
        Log.i("PropertyDetailVC", "position:"+position)
        // Everything that depends on picList sits inside this try. A position with no matching
        // PicInfo throws before any button is touched and is logged below. The index and counter
        // after the block are still updated.
        try {
            val item = picList[position]
            val color_slider_pos = R.color.color_slider_pos
            val color_white = R.color.color_white
            val slr_camera = R.drawable.slr_camera
            // All four buttons are reset to white before the type switch, so at most one ends up
            // highlighted. Scrolling from a YouTube slide to a picture slide, for example, turns
            // the YouTube button back to white and the picture button to the slider colour.
            setup.picButton?.applyTextViewStyleDefaults(
                context = setup.carouselView.context, textColorResId = color_white, imageColorResId = color_white, drawableResId = slr_camera, 17, 1,
            )
            setup.youtubeButton?.applyTextViewStyleDefaults(
                context = setup.carouselView.context, textColorResId = color_white, imageColorResId = color_white, drawableResId = R.drawable.youtube, 17, 1,
            )
            setup.floorPlanButton?.applyTextViewStyleDefaults(
                context = setup.carouselView.context, textColorResId = color_white, imageColorResId = color_white, drawableResId = R.drawable.floor_plan, 17, 1,
            )
            setup.vrButton?.applyTextViewStyleDefaults(
                context = setup.carouselView.context, textColorResId = color_white, imageColorResId = color_white, drawableResId = R.drawable.vr, 17, 1,
            )
            // Both containers start hidden on every scroll and are shown again only in the YouTube
            // or VR branch.
            setup.vrContainer.visibility = View.GONE
            setup.youtubeContainer.visibility = View.GONE
            // Floor-plan and picture slides only highlight their button. Any other type leaves all
            // buttons white, hides both containers and skips showPicType.
            when (item.type) {
                Property_Key.PICTYPE.YOUTUBE -> {
                    setup.youtubeButton.applyTextViewStyleDefaults(
                        context = setup.carouselView.context, textColorResId = color_slider_pos, imageColorResId = color_white, drawableResId = R.drawable.youtube, 17, 1,
                    )
                    setup.youtubeContainer.visibility = View.VISIBLE
                    // A fresh listener is set on each scroll onto a YouTube slide, so a tap opens
                    // the item now shown rather than an earlier one.
                    setup.youtubeContainer?.setOnClickListener(CarouselYoutubeClickListener(item, setup, host))
                    setup.showPicType(Property_Key.PICTYPE.YOUTUBE)
                }
                Property_Key.PICTYPE.FLOORPLAN -> {
                    setup.floorPlanButton.applyTextViewStyleDefaults(
                        context = setup.carouselView.context, textColorResId = color_slider_pos, imageColorResId = color_white, drawableResId = R.drawable.floor_plan, 17, 1,
                    )
                    setup.showPicType(Property_Key.PICTYPE.FLOORPLAN)
                }
                Property_Key.PICTYPE.VR -> {
                    setup.vrButton.applyTextViewStyleDefaults(
                        context = setup.carouselView.context, textColorResId = color_slider_pos, imageColorResId = color_white, drawableResId = R.drawable.vr, 17, 1,
                    )
                    setup.vrContainer.visibility = View.VISIBLE
                    setup.vrContainer.setOnClickListener(CarouselVrClickListener(item, host))
                    setup.showPicType(Property_Key.PICTYPE.VR)
                }
                Property_Key.PICTYPE.PIC -> {
                    setup.picButton.applyTextViewStyleDefaults(
                        context = setup.carouselView.context, textColorResId = color_slider_pos, imageColorResId = color_white, drawableResId = slr_camera, 17, 1,
                    )
                    setup.showPicType(Property_Key.PICTYPE.PIC)
                }
                else -> {}
            }
        } catch (e: Exception) {
            Log.e("PropertyDetailVC", "error:"+e.message)
        }

        setup.setCurrentIndex(position)
        // The label is one-based: position 0 of 5 items reads 1/5.
        setup.counter.text = "${(position.plus(1))}/${items.count()}"
    }
}
