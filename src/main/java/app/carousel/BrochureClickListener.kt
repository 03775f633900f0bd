/*
 * Handles a tap on a brochure entry by recording a brochure click for the current listing detail
 * and then opening the brochure in a PdfViewFragment inside the detail fragment container. The
 * pair's second value is passed as the URI string, and its first value is used as both the name
 * and the title.
 */
package app.carousel

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.serviceaptment.model.SyroLioActionDataModel
import hk.com.squarefoot.app.R
import pdf.PdfViewFragment

class BrochureClickListener(
    private val listingFragment: ListingFragment,
    private val pair: Pair<String, String>
) : ThrottledClickListener() {
    override fun onThrottledClick(view: View) {
        // add ga
        listingFragment.controller.let {
            val id = it.detail?.id
            // The click is counted only when the detail has an id. A missing timestamp is sent as
            // an empty string.
            if (id != null) {
                it.actionModel?.incrementCounter(
                    SyroLioActionDataModel.ACTION.add_brochure_counter,
                    SyroLioActionDataModel.FIELD.brochure_click,
                    id,
                    it.detail?.timestamp ?: ""
                )
            }
        }
        val fragment = PdfViewFragment.newInstance(
            uriString = pair.second,
            name = pair.first,
            title = pair.first
        )
        AppUtils.showFragment(
            R.id.syroLio_detail_fragment_container,
            fragment,
            listingFragment.controller.parentFragmentManager,
            fragment.logTag
        )

    }
}
