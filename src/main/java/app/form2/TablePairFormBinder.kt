/*
 * Builds a ViewRenderer that shows a ContainerFormItem's options as rows of left and right text.
 * On bind it stores the main layout on the item, sets changeListener to a callback that rebuilds
 * the rows, and calls it once. Later calls to changeListener repeat the rebuild from the item's
 * current options. Each rebuild empties the layout and inflates one row per option, with first on
 * the left and second on the right.
 */
package app.form2

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.ContainerFormItem
import com.thejuki.kformmaster.view.BaseFormViewBinder
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

class TablePairFormBinder(val formBuilder: FormBuilder, @LayoutRes val layoutID: Int?) :  BaseFormViewBinder() {

    private val tag:String = "FormCusTablePairViewBinder"

    private var binder = ViewRenderer<ContainerFormItem, ViewFinder>(
        layoutID ?: R.layout.form_element_table_pair,
        ContainerFormItem::class.java
    ) {
        item, view, _ ->

        val mainLayout:LinearLayout? = view.find<View>(R.id.formElementRequiredMainLayout) as? LinearLayout
        item.layout = mainLayout
        item.changeListener = createRowsCallback(item)
        item.changeListener?.let{ callback -> callback() }
        val rootView: View = view.rootView
        // This row type has no divider, title, error or value view, so only the root and the main
        // layout are passed.
        this.baseSetup(item,null, null, null,rootView,mainLayout,null)
        this.applyBuilder(item, formBuilder)
        this.applyBuilderDefaults(item, formBuilder)
        this.applyLayoutRules(item, formBuilder)
        this.applyPostBinding(item)
    }

    companion object {
        private fun populateRows(item: ContainerFormItem) {
            // Cleared first, even when options is null or empty, so an empty list leaves no stale
            // rows behind.
            item.layout?.removeAllViews()
            if ((item.options?.size ?: 0) > 0) {
                item.layout?.let {
                    val context = it.context
                    item.options?.forEach { option ->
                        val tableRow = LayoutInflater.from(context).inflate(R.layout.form_element_table_pair_row, null)
                        val leftText = tableRow.findViewById<TextView>(R.id.tv_left)
                        leftText.text = option.first
                        val rightText = tableRow.findViewById<TextView>(R.id.tv_right)
                        rightText.text = option.second
                        // Rows are added in option order, so [(A, 1), (B, 2)] gives two rows, A|1
                        // above B|2.
                        item.layout?.addView(tableRow)
                    }
                }
            }
        }
    }

    private fun createRowsCallback(item: ContainerFormItem): (() -> Unit)? = {
        populateRows(item)
    }

    fun get(): ViewRenderer<ContainerFormItem, ViewFinder> {
        return binder
    }
}
