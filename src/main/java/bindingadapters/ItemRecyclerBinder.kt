package bindingadapters

import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.transactiondata.Adapter.TransDataAdapter

object ItemRecyclerBinder {
    @JvmStatic
    fun setItems(recyclerView: RecyclerView, items: List<Any>?) {
        // A null list clears the rows; adapters other than TransDataAdapter are left untouched.
        (recyclerView.adapter as? TransDataAdapter)?.replaceData(items ?: emptyList())
    }
}
