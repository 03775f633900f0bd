/*
 * Keeps a listing card's carousel indicators in step with swiping. When scrolling settles, it
 * redraws the dot indicator and re-styles the YouTube, floor-plan and VR count labels so that the
 * one matching the current picture is highlighted. It then logs a scrollPic event and stores the
 * position in the holder as the previous position for the next settle. While scrolling, it updates
 * the page text. The holder supplies the dot count, center position and previous position, and
 * showPicCounts is a shared flag that is read on every settle.
 */
package app.property.listing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.property.listing.PropertyItemActions.PropertyItemHolder
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.PICTYPE
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import me.relex.circleindicator.CircleIndicator2
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import prefs.AppPreferences

class CarouselScrollListener(
    private val carouselItems: List<org.imaginativeworld.whynotimagecarousel.model.CarouselItem>,
    private val holder: PropertyItemHolder,
    private val actions: PropertyItemActions,
    private val showPicCounts: Ref.BooleanRef,
    private val picTypes: Map<String, PICTYPE>,
    private val context: Context,
    private val render: SearchRender?,
    private val items: List<String>,
) : CarouselOnScrollListener {
    companion object {
        /**
         * Redraws the indicator with the holder's dot count and the selected dot on the center
         * position. It serves as the delayed reset after a mid-list swipe.
         */
        fun updateIndicatorPosition(indicator: CircleIndicator2, holder: PropertyItemHolder) {
            indicator.createIndicators(PropertyItemHolder.indicatorCount(holder), PropertyItemHolder.centerPosition(holder))
        }
    }

    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int,
        position: Int,
        carouselItem: org.imaginativeworld.whynotimagecarousel.model.CarouselItem?
    ) {
        val color_slider_pos = R.color.color_slider_pos
        val color_white = R.color.color_white
        val floor_plan = R.drawable.floor_plan
        val youtube = R.drawable.youtube
        val vr = R.drawable.vr
        // Only the idle state is handled. Dragging and settling states do nothing.
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // With more pictures than dots, the dot row acts as a window. The selected dot
                // follows the position at the start, stays near the center through the middle, and
                // moves right near the end.
                if (carouselItems.size > PropertyItemHolder.indicatorCount(holder)) {
                    if (position > PropertyItemHolder.centerPosition(holder)) {
                        // Near-end test: the number of pictures after this one is at most the
                        // center position. Example: with 10 pictures and center 2, position 8
                        // leaves 1 picture after it, so this branch runs.
                        if ((carouselItems.size - (position + 1)) <= PropertyItemHolder.centerPosition(holder)) {
                            // Near the end of the list the selected dot moves past the center
                            val indicatorPosition = when (carouselItems.size - position) {
                                // With center 2 and 10 pictures, position 9 selects dot 5,
                                // position 8 selects dot 4, and position 7 selects dot 3. Any
                                // larger gap keeps the center dot.
                                1 -> PropertyItemHolder.centerPosition(holder) + 3
                                2 -> PropertyItemHolder.centerPosition(holder) + 2
                                3 -> PropertyItemHolder.centerPosition(holder) + 1
                                else -> PropertyItemHolder.centerPosition(holder)
                            }
                            val indicator = holder.binding.customIndicator
                            indicator.createIndicators(PropertyItemHolder.indicatorCount(holder), indicatorPosition)
                        } else {
                            Log.i(actions.logTag, "previousPosition:${PropertyItemHolder.previousPosition(holder)} position:${position}")
                            val indicator = holder.binding.customIndicator
                            // Comparing with the previous settled position gives the swipe
                            // direction. The selected dot shifts one place right for a forward
                            // swipe and one place left otherwise.
                            if (position > PropertyItemHolder.previousPosition(holder)) {
                                indicator.createIndicators(PropertyItemHolder.indicatorCount(holder), PropertyItemHolder.centerPosition(holder) + 1)
                            } else {
                                indicator.createIndicators(PropertyItemHolder.indicatorCount(holder), PropertyItemHolder.centerPosition(holder) - 1)
                            }
                            // Move the selected dot back to the center after a short delay
                            Handler(Looper.getMainLooper()).postDelayed({
                                updateIndicatorPosition(
                                    indicator,
                                    holder
                                )
                            }, 100)
                        }
                    } else {
                        // In the start region the position is at most the center, so it maps
                        // straight to a dot.
                        holder.binding.customIndicator.createIndicators(PropertyItemHolder.indicatorCount(holder), position)
                    }
                } else {
                    // When every picture has its own dot, the indicator shows one dot per picture.
                    // A single picture hides the indicator.
                    if (carouselItems.size > 1) {
                        holder.binding.customIndicator.createIndicators(carouselItems.size, position)
                        holder.binding.customIndicator.visibility = View.VISIBLE
                    } else {
                        holder.binding.customIndicator.visibility = View.GONE
                    }
                }
                // All three labels are reset to the white style first, so only the label matched
                // below keeps the highlight colour. The plain picture counter is hidden in this
                // mode.
                if (showPicCounts.element) {
                    Log.i(actions.logTag, "onScrolled:${picTypes[carouselItem?.imageUrl]?.name}")
                    holder.binding.tvPicCount.visibility = View.GONE
                    holder.binding.tvYoutubeCount.applyTextViewStyleDefaults(
                        context,
                        color_white,
                        color_white,
                        youtube,
                        14,
                        1
                    )
                    holder.binding.tvFloorPlanCount.applyTextViewStyleDefaults(
                        context,
                        color_white,
                        color_white,
                        floor_plan,
                        14,
                        1
                    )
                    holder.binding.tvVrCount.applyTextViewStyleDefaults(
                        context,
                        color_white,
                        color_white,
                        vr,
                        14,
                        1
                    )

                    // A null carouselItem, or a URL missing from picTypes, matches else and leaves
                    // every label unhighlighted.
                    when (picTypes[carouselItem?.imageUrl]) {
                        PICTYPE.YOUTUBE -> {
                            holder.binding.tvYoutubeCount.applyTextViewStyleDefaults(
                                context,
                                color_slider_pos,
                                color_white,
                                youtube,
                                14,
                                1
                            )
                        }

                        PICTYPE.FLOORPLAN -> {
                            holder.binding.tvFloorPlanCount.applyTextViewStyleDefaults(
                                context,
                                color_slider_pos,
                                color_white,
                                floor_plan,
                                14,
                                1
                            )
                        }

                        PICTYPE.VR -> {
                            // A VR picture at position 0 is not highlighted.
                            if (position != 0) {
                                holder.binding.tvVrCount.applyTextViewStyleDefaults(
                                    context,
                                    color_slider_pos,
                                    color_white,
                                    vr,
                                    14,
                                    1
                                )
                            }
                        }

                        else -> Unit
                    }
                }

                // Same scrollPic logging as on tap: the first picture is skipped, and a null
                // render logs an empty id.
                if (position > 0) {
                    val searchAdid = render?.searchAdid ?: ""
                    AppPreferences.logEvent(
                        "scrollPic",
                        "{\"id\":$searchAdid, \"position\":$position}"
                    )

                }
                // This must run after the indicator logic, which reads the previous position to
                // work out the swipe direction.
                PropertyItemHolder.setPreviousPosition(holder, position)
            }
        }
    }

    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
        position: Int,
        carouselItem: org.imaginativeworld.whynotimagecarousel.model.CarouselItem?
    ) {
        // Example: position 0 with 5 items shows 1/5. The text is refreshed on every scroll
        // callback, not only when scrolling settles.
        holder.binding.tvPicPage.text =
            "${position + 1}/${items.size}"

        Log.i(actions.logTag, "listScrollPic:$position")
    }
}
