/*
 * Keeps the carousel's overlays in step with the page being shown: the play button, the VR/PDF
 * icon, the description and its gradient, the page counter and the two radio groups. onScrolled
 * can fire many times for the same page, so it only acts when the position differs from
 * holder.selectedPicIndex. onScrollStateChanged hides both buttons on every state change and
 * rebuilds them only once scrolling is idle. Both read the same pics map, keyed by carousel
 * position, and both overwrite holder.picParams. The idle path picks a button by checking
 * PicDetail2 flags in a fixed order, while the scroll path uses holder.resolvePicType.
 */
package app.carousel

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.model.emptyToInvisibleVisibility
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import app.picture.PicDetail2
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class CarouselScrollListener(
    private val fragment: ListingFragment,
    private val holder: ListingFragment.CarouselHolder,
    private val pics: Map<Int, PicDetail2>,
) : CarouselOnScrollListener {
    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int,
        position: Int,
        carouselItem: CarouselItem?
    ) {
        Log.i(fragment.logTag, "newState:" + newState)
        Log.i(fragment.logTag, "newState position:" + position)
        // Both buttons are hidden on every state change, so they stay hidden while the user drags;
        // only the idle branch below can show them again.
        holder.playButton.visibility = View.GONE
        holder.vrIcon.visibility = View.GONE

        // Only update the overlays once the carousel has settled
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            try {
                // A position with no entry in pics gives null, so every flag check below fails and
                // the final else branch runs, leaving both buttons hidden and the description
                // empty.
                val picDetail = pics[position]
                holder.picParams = carouselItem?.headers?.toMutableMap()
                // Keep the radio groups in sync with the current item
                carouselItem?.headers?.get("GroupIndexID")?.let { stringToIntOrNull(it) }
                    ?.let { holder.picTypeGroup.check(it.toInt()) }
                // If either header is missing, the check call is skipped and that group keeps its
                // current selection.
                carouselItem?.headers?.get("CatIndexID")?.let { stringToIntOrNull(it) }
                    ?.let { holder.picSubTypeGroup.check(it.toInt()) }
                holder.gradientLayout.visibility =
                    emptyToInvisibleVisibility(picDetail?.thumbnail?.desc ?: "")
                holder.descText.text = picDetail?.thumbnail?.desc ?: ""
                // The first matching flag wins. An item flagged both isMP4 and isVr shows only the
                // play button, and a floor plan shows no button.
                if (picDetail?.isFloorPlan == true) {
                    Log.i(fragment.logTag, "picDetail: isFloorPlan")
                } else if (picDetail?.isMP4 == true) {
                    Log.i(fragment.logTag, "picDetail: isMP4")
                    // No listener is attached on this branch, so the play button keeps whichever
                    // listener was set last, for example by onScrolled.
                    holder.playButton.visibility = View.VISIBLE
                } else if (picDetail?.isPdf == true) {
                    Log.i(fragment.logTag, "picDetail: isPdf")
                    holder.vrIcon.visibility = View.VISIBLE
                    holder.vrIcon.setImageResource(R.drawable.pdf2)
                } else if (picDetail?.isVr == true) {
                    Log.i(fragment.logTag, "picDetail: isVr")
                    holder.vrIcon.visibility = View.VISIBLE
                    holder.vrIcon.setImageResource(R.drawable.vr)
                } else if (picDetail?.youtubeVideo != null) {
                    Log.i(fragment.logTag, "picDetail: youtubeVideo")
                    holder.playButton.visibility = View.VISIBLE
                    holder.playButton.setOnClickListener(
                        YoutubeClickListener(
                            picDetail,
                            holder,
                            fragment,
                        )
                    )
                } else {
                    Log.i(fragment.logTag, "picDetail: PIC")
                }
            } catch (ex: Exception) {
                // An exception is logged and not rethrown, so the overlays can be left partly
                // updated.
                Log.e(fragment.logTag, "error:" + ex.message)
            }
        }
    }

    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
        position: Int,
        carouselItem: CarouselItem?
    ) {
        // Only react when the page actually changed
        if (holder.selectedPicIndex == null || holder.selectedPicIndex != position) {
            // position is used directly as an index into holder.carouselItems, so it must lie
            // within that list.
            holder.picParams = holder.carouselItems[position].headers?.toMutableMap()
            holder.playButton.visibility = View.GONE
            holder.vrIcon.visibility = View.GONE
            pics[position]?.also { picDetail ->
                when (holder.resolvePicType(picDetail).first) {
                    Property_Key.PICTYPE.MP4, Property_Key.PICTYPE.YOUTUBE -> {
                        holder.playButton.visibility = View.VISIBLE
                        holder.playButton.setOnClickListener(
                            Mp4ClickListener(
                                pics[position],
                                holder,
                                fragment,
                            )
                        )
                    }
                    Property_Key.PICTYPE.PDF -> {
                        holder.vrIcon.visibility = View.VISIBLE
                        holder.vrIcon.setImageResource(R.drawable.pdf2)
                    }
                    Property_Key.PICTYPE.VR -> {
                        holder.vrIcon.visibility = View.VISIBLE
                        holder.vrIcon.setImageResource(R.drawable.vr)
                    }
                    else -> {
                    }
                }
                holder.gradientLayout.visibility =
                    emptyToInvisibleVisibility(picDetail.thumbnail?.desc ?: "")
                holder.descText.text = picDetail.thumbnail?.desc ?: ""
            }
            Log.i(
                fragment.logTag,
                "CarouselOnScrollListlistOne:" + position + " listOne size:" + holder.carouselItems.size
            )
            // Recording the index makes the guard above skip later callbacks for the same page.
            holder.selectedPicIndex = position
            // The counter is one-based; for example, position 0 of 5 items shows "1/5".
            holder.pageText.text = (position + 1).toString() + "/" + holder.carouselItems.size
        }
    }
}
