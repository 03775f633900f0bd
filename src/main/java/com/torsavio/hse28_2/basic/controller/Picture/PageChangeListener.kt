/*
 * Makes the image pager wrap around and keeps the fragment's label, caption and selectedPosition
 * in step with the page shown. Landing on an extra end page only records which real page to jump
 * to. The jump happens once scrolling comes to rest.
 */
package com.torsavio.hse28_2.basic.controller.Picture

import androidx.viewpager.widget.ViewPager
import com.torsavio.hse28_2.basic.controller.Filter.MultiTouchViewPager

class PageChangeListener(
    private val adapter: InfiniteViewFragment.ImagePagerAdapter,
    private val fragment: InfiniteViewFragment,
    private val pager: MultiTouchViewPager?
) : ViewPager.OnPageChangeListener {

    // Real page to jump to once the scroll onto an extra end page settles, or -1
    private var pendingPage: Int = -1

    /**
     * With three images, page 0 queues page 3 and page 4 queues page 1. Pages 1 to 3 set the
     * label, such as "2/3", and show caption position - 1; this is skipped while the fragment is
     * detached or has no captions.
     */
    override fun onPageSelected(position: Int) {
        val page = position
        when (page) {
            0 -> pendingPage = adapter.imageCount
            adapter.imageCount + 1 -> pendingPage = 1
            else -> {
                if (fragment.isAdded) {
                    fragment.positionView?.text = "$position/${fragment.images.size}"
                    val captions = fragment.captions
                    if ((captions?.size ?: 0) > 0 && captions != null) {
                        fragment.captionView?.text = captions[position - 1]
                    }
                }
            }
        }
        fragment.selectedPosition = position - 1
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {
        val pending = pendingPage
        // State 0 is ViewPager's idle state, so the jump runs without animation after the swipe
        // settles. Clearing pendingPage makes it run only once.
        if (pending >= 0 && state == 0) {
            pager?.setCurrentItem(pending, false)
            pendingPage = -1
        }
    }
}
