/*
 * Throttled click handler that resets the adapter delegate's data, and is skipped when the
 * delegate is null.
 */
package app.property.listing

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class ResetDataClickListener(private val actions: PropertyItemActions) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        actions.adapterDelegate?.resetData()
    }
}
