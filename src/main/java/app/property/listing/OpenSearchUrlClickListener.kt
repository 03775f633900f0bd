/*
 * Throttled click handler that shows an open-link dialog for the render's search URL, using the
 * clicked view's context. A null render or null URL does nothing.
 */
package app.property.listing

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showOpenLinkDialog
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender

class OpenSearchUrlClickListener(private val render: SearchRender?) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        render?.searchUrl?.let {
            v.context.showOpenLinkDialog(it)
        }
    }
}
