/*
 * Handles the search button: it builds fresh criteria from the adapter's buy/rent, type and date
 * fields, shows the range in the header and sends the criteria to the delegate. It does nothing
 * while either date is null, and each search resets the region to "HK", so the district rows and
 * radio row start from HK again.
 */
package app.historical

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import hk.com.squarefoot.app.R

class SearchClickListener(private val adapter: HistoricalDataListAdapter, private val holder: HistoricalDataListAdapter.HeaderViewHolder): ThrottledClickListener(){
    override fun onThrottledClick(v: View) {
        if (adapter.startDate != null && adapter.endDate != null) {
            adapter.criteria = mutableListOf(
                Pair("buy_rent", adapter.buyRent),
                Pair("district", adapter.district),
                Pair("start_date",  adapter.startDate ?: ""),
                Pair("end_date", adapter.endDate ?: "")
            )
            holder.dateRangeText.text =
                holder.dateRangeText.context.getString(
                    R.string.historical_data_from_to,
                    adapter.startDate ?: "",
                    adapter.endDate ?: ""
                )
            adapter.region = "HK"
            adapter.delegate?.didUpdateCritera(adapter.criteria)
        }
    }
}
