/*
 * Feeds a data-bound list to a RecyclerView whose adapter is a CashCouponUsageRecordListAdapter.
 */
package app.binding2

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

object UsageRecordBindings {
    
    @BindingAdapter("android:usageRecordItems")
    @JvmStatic
    fun setUsageRecordItems(recyclerView: RecyclerView, items: List<Any>?) {
        val adapter = recyclerView.adapter
        if (items != null) {
            // Any other adapter, or none attached yet, makes the call do nothing.
            if (adapter is CashCouponUsageRecordListAdapter) {
                adapter.setItems(items)
            }
        } else {
            // A null binding passes an empty list, so setItems never receives null.
            if (adapter is CashCouponUsageRecordListAdapter) {
                adapter.setItems(ArrayList())
            }
        }
    }
}
