/*
 * Copies the id of the chosen category into a shared reference whenever the spinner selection
 * changes. Clearing the selection leaves the last id in place.
 */
package app.property.listing

import android.view.View
import android.widget.AdapterView
import com.torsavio.hse28_2.basic.model.CategoryItem2
import kotlin.jvm.internal.Ref

class SpinnerSelectionListener(private val selected: Ref.ObjectRef<String>, private val categories: List<CategoryItem2>) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The position indexes categories directly, so the spinner's entries must be in the same
        // order as this list.
        selected.element = categories[position].id
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
