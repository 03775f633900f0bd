/*
 * Stores the chosen index type id on the adapter without rebinding anything; rows and radio
 * options follow it on the next search or header rebind.
 */
package app.historical

import android.view.View
import android.widget.AdapterView

class TypeSelectListener(private val adapter: HistoricalDataListAdapter, private val holder: HistoricalDataListAdapter.HeaderViewHolder): AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Position indexes typeOptions, the list behind the spinner's adapter, and a null id falls
        // back to "ALL_HK".
        val newValue = holder.typeOptions[position].id ?: "ALL_HK"
        // 儲存選擇的類型
        adapter.district = newValue
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
