package app.form2

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.torsavio.hse28_2.basic.model.ButtonFormItem
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import hk.com.squarefoot.app.R

/**
 * Renders a ButtonFormItem as a block of free-text rows, one per item, and a button (its title)
 * that adds an empty row. Assigning the item's items redraws the rows; its onLongClick empties them.
 */
class BlockFormBuilder(
    private val context: Context,
    private val formBuilder: FormBuilder,
    @LayoutRes private val layoutID: Int?
) : BaseFormViewBinder() {

    val viewBinder = ViewRenderer<ButtonFormItem, ViewFinder>(layoutID ?: R.layout.form_element_block, ButtonFormItem::class.java) { model, finder, _ ->
        val itemView = finder.rootView
        baseSetup(model, null, null, null, itemView, null, null)
        model.container = finder.find(R.id.formBlockContainer) as LinearLayout
        val button = finder.find(R.id.formBlockButton) as Button
        model.button = button
        model.backgroundColor?.let { button.setBackgroundColor(it) }
        model.onClick = { showItems(model) }
        model.onLongClick = { model.items = emptyList() }
        button.setOnClickListener {
            addRow(model, "")
            model.valueChanged()
        }
        showItems(model)
    }

    fun build() = viewBinder
    @JvmName("viewBinderFn")
    fun getViewBinder() = viewBinder

    private fun showItems(model: ButtonFormItem) {
        val container = model.container ?: return
        container.removeAllViews()
        model.editTexts.clear()
        model.items.forEach { addRow(model, it) }
    }

    private fun addRow(model: ButtonFormItem, text: String) {
        val container = model.container ?: return
        val row = EditText(container.context)
        row.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        row.setText(text)
        row.hint = "${model.editTexts.size + 1}."
        container.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        model.editTexts.add(row)
    }
}
