/*
 * Keeps the carousel's counter, category tabs and YouTube play button in step with scrolling.
 * While the list moves, onScrolled records the current position in the view holder and rewrites
 * the counter. Once scrolling settles, onScrollStateChanged resets the picture, YouTube and
 * floor-plan tabs, highlights the tab matching the current item's type and stores that type in the
 * holder. The play button is hidden whenever scrolling is not idle and is shown again only when
 * the settled item is a YouTube item.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.model.AppUtils.setTextViewDrawableColor
import com.torsavio.hse28_2.newproperties.Adapter.NewHomesDetailAdapter.CarouselViewHolder
import com.torsavio.hse28_2.property.controller.PicInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.PICTYPE
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

internal class CarouselScrollHandler(
    private val adapter: NewHomesDetailAdapter,
    private val picInfos: List<PicInfo>,
    private val holder: CarouselViewHolder,
    private val carouselItems: List<CarouselItem>
) : CarouselOnScrollListener {

    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
        position: Int,
        carouselItem: CarouselItem?
    ) {
        Log.i(adapter.getLogTag(), "position:$position")
        CarouselViewHolder.updateCurrentPosition(holder,position)
        // Positions are zero-based, so the first of eight items shows 1/8. The total comes from
        // carouselItems, not picInfos.
        CarouselViewHolder.getCounterView(holder).text = "${position + 1}/${carouselItems.size}"
    }

    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int,
        position: Int,
        carouselItem: CarouselItem?
    ) {
        Log.i(adapter.getLogTag(), "newState:" + newState)
        Log.i(adapter.getLogTag(), "newState position:" + position)

        try {
                // This is read before the state is checked, so a position outside picInfos throws
                // on every state change and is only logged by the catch below. picInfos is assumed
                // to be indexed like carouselItems.
                val picInfo = picInfos[position]
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    // Reset every tab, then highlight the tab of the current item
                    CarouselViewHolder.getPicTab(holder)?.let {
                        it.setTextViewDrawableColor(
                            holder.view.context,
                            R.color.color_white,
                            R.color.color_white,
                            R.drawable.slr_camera,
                            17,
                            1
                        )
                    }
                    CarouselViewHolder.getYoutubeTab(holder)?.let {
                        it.setTextViewDrawableColor(
                            holder.view.context,
                            R.color.color_white,
                            R.color.color_white,
                            R.drawable.youtube,
                            17,
                            1
                        )
                    }
                    CarouselViewHolder.getFloorPlanTab(holder)?.let {
                        it.setTextViewDrawableColor(
                            holder.view.context,
                            R.color.color_white,
                            R.color.color_white,
                            R.drawable.floor_plan,
                            17,
                            1
                        )
                    }
                    // Only the matching tab gets color_slider_pos as its first colour, while the
                    // other two keep the white reset above. Each case then records the item's type
                    // in the holder through selectPicType.
                    when (picInfo.type)
                    {
                        PICTYPE.PIC ->
                        {
                            CarouselViewHolder.getPicTab(holder).setTextViewDrawableColor(
                                holder.view.context,
                                R.color.color_slider_pos,
                                R.color.color_white,
                                R.drawable.slr_camera,
                                17,
                                1
                            )
                            CarouselViewHolder.selectPicType(holder, PICTYPE.PIC)
                        }

                        PICTYPE.YOUTUBE ->
                        {
                            CarouselViewHolder.getYoutubeTab(holder).setTextViewDrawableColor(
                                holder.view.context,
                                R.color.color_slider_pos,
                                R.color.color_white,
                                R.drawable.youtube,
                                17,
                                1
                            )
                            // The button is shown only here, and every non-idle state hides it
                            // again in the else branch, so it stays hidden after settling on a
                            // picture or floor plan.
                            CarouselViewHolder.getYoutubeButton(holder).visibility = View.VISIBLE
                            // A new listener is attached on each settle so the button plays the
                            // video of the item now shown.
                            CarouselViewHolder.getYoutubeButton(holder)?.setOnClickListener(
                                YouTubeClickListener(picInfo, holder, adapter)
                            )
                            CarouselViewHolder.selectPicType(holder, PICTYPE.YOUTUBE)
                        }

                        PICTYPE.FLOORPLAN ->
                        {
                            CarouselViewHolder.getFloorPlanTab(holder).setTextViewDrawableColor(
                                holder.view.context,
                                R.color.color_slider_pos,
                                R.color.color_white,
                                R.drawable.floor_plan,
                                17,
                                1
                            )
                            CarouselViewHolder.selectPicType(holder, PICTYPE.FLOORPLAN)
                        }

                        // An item without a type returns after the reset, leaving no tab
                        // highlighted and the holder's selected type unchanged.
                        null -> return
                    }
                }
                else
                {
                    // This covers dragging and settling, so the button disappears as soon as the
                    // user starts moving the carousel.
                    CarouselViewHolder.getYoutubeButton(holder).visibility = View.GONE
                }
        }
        catch (e: Exception)
        {
            Log.e(adapter.getLogTag(),"error:"+e.message)
        }
    }
}
