/*
 * Opens a website URL through an ACTION_VIEW intent, first counting a website click when the
 * detail has an id. Nothing happens while the activity is finishing. Exceptions from the count or
 * the launch, such as no app being able to handle the URL, are caught and logged when a context is
 * available.
 */
package app.carousel

import android.content.Intent
import android.net.Uri
import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.serviceaptment.model.SyroLioActionDataModel

class WebsiteClickListener(
    private val listingFragment: ListingFragment,
    private val url: String
) : ThrottledClickListener() {
    override fun onThrottledClick(view: View) {
        if (!listingFragment.controller.requireActivity().isFinishing) {
            try {
                // add ga
                listingFragment.controller.detail?.id?.let {
                    listingFragment.controller.actionModel?.incrementCounter(
                        SyroLioActionDataModel.ACTION.add_website_counter,
                        SyroLioActionDataModel.FIELD.website_url_click,
                        it,
                        listingFragment.controller.detail?.timestamp ?: ""
                    )
                }
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                listingFragment.controller.requireActivity().startActivity(intent)
            } catch (ex: Exception) {
                val ctx = AppUtils.getSafeContext(listingFragment.controller)
                ctx?.let { AppUtils.logException(it, ex) }
            }
        }
    }
}
