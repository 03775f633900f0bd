/*
 * Throttled click that asks the delegate to download Excel for the adapter's current date strings,
 * sending empty strings when unset.
 */
package app.historical

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class DownloadClickListener(private val adapter: HistoricalDataListAdapter): ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        adapter.delegate?.didDownloadExcel(adapter.startDate ?: "", adapter.endDate ?: "")
    }
}
