/*
 * Shows a list of images in a full-screen pager that wraps from the last image to the first and
 * back. onViewCreated builds an ImagePagerAdapter with an extra page at each end. It passes the
 * adapter and the fragment itself to a PageChangeListener, which writes the position label,
 * caption and selectedPosition back into this fragment. Set images, captions and currentIndex
 * before the view is created, because onViewCreated reads them only once. After the fragment
 * stops, it reports the last selected index to delegate if that differs from the index it opened
 * on.
 */
package com.torsavio.hse28_2.basic.controller.Picture

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.torsavio.hse28_2.basic.controller.Filter.MultiTouchViewPager
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R

class InfiniteViewFragment : Fragment() {
    val logTag = "Infinite_VC"
    var delegate: Infinite_ViewController_ControllerDelegate? = null
    var images: List<String> = ArrayList()
    var captions: List<String>? = null
    internal var captionView: TextView? = null
    internal var positionView: TextView? = null
    private var closeButton: Button? = null
    /**
     * Zero-based index of the image to open on. The pager page is one higher, because page 0 is
     * the leading extra page.
     */
    var currentIndex: Int? = null
    /**
     * Zero-based index set by PageChangeListener. On an extra end page it briefly holds -1 or
     * images.size, until the wrap jump selects a real page again.
     */
    internal var selectedPosition: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is the lifecycle owner here, so the callback acts only while the fragment
        // is started, and back pops just this viewer.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    parentFragmentManager.popBackStack()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        return inflater.inflate(R.layout.fragment_infinite_view_controller, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.removeFragmentById(this, id)
    }

    override fun onPause() {
        super.onPause()
        // Analytics page timing is sent only when the stored preference allows it. isAdded guards
        // requireContext, which throws once the fragment is detached.
        if (isAdded && prefs.AppPreferences.getBoolean("baiduAnalytics", false)) {
            com.baidu.mobstat.StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, "${logTag}_onResume")
        if (isAdded && prefs.AppPreferences.getBoolean("baiduAnalytics", false)) {
            com.baidu.mobstat.StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onStart() {
        // Full screen while the viewer is shown
        activity?.window?.addFlags(1024)
        super.onStart()
    }

    override fun onStop() {
        // Removes the window flag added in onStart when the viewer leaves the screen.
        activity?.window?.clearFlags(1024)
        // The fields are read 50 ms later, not now. The delegate is called only when a page was
        // selected and it differs from currentIndex: opened at 2 and left on 0 reports 0, while
        // opened and left at 2 reports nothing.
        android.os.Handler().postDelayed({
            val selected = this.selectedPosition
            val currentIndex = this.currentIndex
            if (selected != null && (currentIndex == null || selected != currentIndex)) {
                this.delegate?.didSelectPic(selected)
            }
        }, 50)
        super.onStop()
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, logTag)

        closeButton = requireView().findViewById(R.id.infinite_view_close)
        positionView = requireView().findViewById(R.id.infinite_view_position)
        captionView = requireView().findViewById(R.id.infinite_view_caption)
        closeButton?.setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        val pagerAdapter = ImagePagerAdapter(images)
        val pager = requireActivity().findViewById(R.id.infinite_view_pager) as MultiTouchViewPager?
        val pageChangeListener = PageChangeListener(pagerAdapter, this, pager)
        // With a single image, swiping is turned off so the picture cannot wrap onto itself.
        pager?.setPagingEnabled(images.size > 1)
        pager?.addOnPageChangeListener(pageChangeListener)
        pager?.adapter = pagerAdapter

        currentIndex?.let {
            // Index 0 opens on page 1 and index 2 on page 3, skipping the leading extra page.
            pager?.setCurrentItem(it + 1, false)
        }
    }

    // Holds one extra page at each end so that paging wraps around
    inner class ImagePagerAdapter(private val imagesList: List<String>) : androidx.viewpager.widget.PagerAdapter() {
        /**
         * Count of real images, which PageChangeListener uses to tell the extra end pages apart.
         */
        val imageCount: Int
            get() = imagesList.size

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            // An empty list gives no pages, so there are no extra ends either. Three images give
            // five pages, where 0 and 4 are the extra ends.
            if (imagesList.size == 0) {
                return 0
            }
            return imagesList.size + 2
        }

        override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
            return viewGroup
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }
}
