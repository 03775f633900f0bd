/*
 * Reacts to a buy/rent spinner pick: it stores the chosen option id on the adapter, then rebuilds
 * the header's type spinner so its choices follow the new buy/rent value.
 */
package app.historical

import android.view.View
import android.widget.AdapterView

class BuyRentSelectListener(private val adapter: HistoricalDataListAdapter, private val holder: HistoricalDataListAdapter.HeaderViewHolder): AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Position indexes the holder's buyRentOptions, the same list the spinner adapter shows. A
        // null list or null id falls back to "BUY".
        val newValue = holder.buyRentOptions?.get(position)?.id ?: "BUY"
        // 儲存並重新整理類型下拉選單
        adapter.buyRent = newValue
        holder.populateTypeSpinner()
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
