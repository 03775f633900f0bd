/*
 * Throttled click handler that passes its fixed URL to the navigation data model's checkAppUrl.
 * Nothing happens when no model is returned.
 */
package app.property.listing

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class NavigationClickListener(private val actions: PropertyItemActions, private val url: String?) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        PropertyItemActions.navigationDataModel(actions)?.checkAppUrl(url!!)
    }
}
