/*
 * Throttled click handler that asks the adapter delegate to reset its data. It does nothing when
 * there is no delegate.
 */
package app.property.listing

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class ResetDataAltClickListener(private val actions: PropertyItemActions) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        actions.adapterDelegate?.resetData()
    }
}
