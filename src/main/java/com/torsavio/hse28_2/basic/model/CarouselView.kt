/*
 * Maps a real item index (0 until dataSize) onto the growing virtual adapter position that the
 * snap helper reports. Setting currentPosition clamps the index and shifts currentVirtualPosition
 * within the current cycle. That setter then picks an instant jump, a smooth scroll or a
 * jump-then-smooth scroll from the two scroll flags.
 */
package com.torsavio.hse28_2.basic.model

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import org.imaginativeworld.whynotimagecarousel.ImageCarousel
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.utils.getSnapPosition

open class CarouselView(context: Context, attributeSet: AttributeSet?) :
        ImageCarousel(context, attributeSet) {

    /**
     * The real index is the virtual one modulo dataSize: virtual 12 with 5 items gives 2.
     */
    override fun getCurrentPosition(): Int = if (currentVirtualPosition == -1)
            -1 else currentVirtualPosition % dataSize
    override fun setCurrentPosition(value: Int) {
            // Targets at most one step away animate directly; farther ones take the
            // jump-then-smooth path, unless programmaticScroll is set.
            smoothScroll = abs(value - currentPosition) < 2
            var checkedValue = value
            // Out-of-range targets clamp to the last or first item, or to NO_POSITION when there
            // is no data, which then returns early.
            if (checkedValue >= dataSize) {
                checkedValue = if (dataSize > 0)
                    dataSize - 1
                else
                    RecyclerView.NO_POSITION
            } else if (checkedValue < 0) {
                checkedValue = if (dataSize > 0)
                    0
                else
                    RecyclerView.NO_POSITION
            }
            lastPosition = checkedValue
            if (checkedValue == RecyclerView.NO_POSITION || dataSize == 0) {
                return
            }
            // Moving by the difference keeps the carousel in its current cycle: with 5 items at
            // virtual 12 (real 2), target 4 gives virtual 14. When nothing is snapped, -1 % 5 is
            // -1, so target 3 gives -1 + 4 = 3.
            val recyclerViewFocusPosition = currentVirtualPosition % dataSize
            if (recyclerViewFocusPosition > checkedValue) {
                currentVirtualPosition -= recyclerViewFocusPosition - checkedValue
            } else if (recyclerViewFocusPosition < checkedValue) {
                currentVirtualPosition += checkedValue - recyclerViewFocusPosition
            }
        }

    override fun getCurrentVirtualPosition(): Int = snapHelper?.getSnapPosition(recyclerView.layoutManager)
            ?: RecyclerView.NO_POSITION
        @SuppressLint("NotifyDataSetChanged")
    override fun setCurrentVirtualPosition(value: Int) {
            var checkedValue = value
            // Rejecting Int.MAX_VALUE also keeps checkedValue + 1 below from overflowing.
            if (checkedValue >= Integer.MAX_VALUE || checkedValue < 0) {
                checkedValue = RecyclerView.NO_POSITION
            }
            lastVirtualPosition = checkedValue
            if (checkedValue == RecyclerView.NO_POSITION || dataSize == 0) {
                return
            }
            if (programmaticScroll) {
                recyclerView.scrollToPosition(checkedValue)
            } else if (smoothScroll) {
                recyclerView.smoothScrollToPosition(checkedValue)
            } else {
                // Jump next to the target first, then smooth-scroll onto it
                val jumpTo = checkedValue + 1
                if (jumpTo == RecyclerView.NO_POSITION || jumpTo > Int.MAX_VALUE) {
                    recyclerView.smoothScrollToPosition(checkedValue)
                } else {
                    // Landing one item past the target and then smooth-scrolling back animates a
                    // single step, however far away the target was.
                    recyclerView.scrollToPosition(jumpTo)
                    adapter?.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(checkedValue)
                }
            }
        }

    override fun setData(data: List<CarouselItem>) {
        super.setData(data)
        // Preloading runs only when the list has more items than preloadNumber. With preloadNumber
        // 2 and ten items, indices 0–2 and 7–9 are passed to loadImageIfValidUrl.
        if (data.isNotEmpty() && data.size >= 1 && preloadNumber >= 1 && data.lastIndex >= preloadNumber) {
            // Preload the images of the leading items and of the items near the end
            data.forEachIndexed { index, carouselItem ->
                if (index == 0 || index <= preloadNumber || index >= data.lastIndex - preloadNumber) {
                    carouselItem.imageUrl?.let { it2 -> it2.loadImageIfValidUrl(this.myContext) }
                }
            }
        }
    }

    /**
     * setCurrentVirtualPosition reads both flags, and every setCurrentPosition call rewrites
     * smoothScroll. The last* fields keep the clamped request, including NO_POSITION.
     */
    var programmaticScroll: Boolean = false
    var smoothScroll = true
    var lastPosition = RecyclerView.NO_POSITION
    var lastVirtualPosition = RecyclerView.NO_POSITION

    /**
     * The flag stays set only while the position setter runs, so the virtual-position change it
     * triggers uses scrollToPosition with no animation.
     */
    fun jumpToPosition(position: Int) {
        programmaticScroll = true
        currentPosition = position
        programmaticScroll = false
    }
}

/** The news detail names this carousel so. */
typealias ImageCarouselView = CarouselView
