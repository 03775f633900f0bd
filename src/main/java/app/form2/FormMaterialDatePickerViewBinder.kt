/*
 * Binds a form element that holds a date range. It fills the start and end labels from the model,
 * and a tap on the main layout opens a Material range picker. For each element the renderer calls
 * bind, which stores the found views on the model, wires the click, then runs the base setup and
 * builder steps. When the user confirms, the listener writes both dates into the model's text
 * fields and its numeric min and max values, and puts "start,end" into the value field; the
 * negative button resets them. The saved min and max are read back on the next tap to preselect
 * the range.
 */
package app.form2

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.DateValidatorPointForward
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.TextFormElement
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import androidx.core.util.Pair as LongPair

class FormMaterialDatePickerViewBinder(val context: Context, val formBuilder: FormBuilder, private val fragment: FragmentManager, @LayoutRes val layoutID: Int?) : BaseFormViewBinder() {
    /** The renderer to register with the form. */
    fun viewRenderer() = renderer

    /**
     * Uses layoutID when given, otherwise the default date picker layout. Payloads are ignored, so
     * each bind redraws the whole row.
     */
    val renderer: ViewRenderer<TextFormElement, ViewFinder> = ViewRenderer<TextFormElement, ViewFinder>(
        layoutID ?: R.layout.form_element_material_date_picker, TextFormElement::class.java,
        { model, viewFinder, payloads -> bind(this, model, viewFinder) }
    )

    companion object {
        private fun bind(binder: FormMaterialDatePickerViewBinder, model: TextFormElement, viewFinder: ViewFinder) {

            // region Find Views
            val titleView = viewFinder.find(R.id.formElementTitle) as? AppCompatTextView
            val mainView = viewFinder.find(R.id.formElementMainLayout) as? LinearLayout
            val dividerView = viewFinder.find(R.id.formElementDivider) as? View
            val tvStartDateTitle = viewFinder.find(R.id.tv_start_date_title) as? TextView
            val tvStartDate = viewFinder.find(R.id.tv_start_date) as? TextView
            val tvEndDateTitle = viewFinder.find(R.id.tv_end_date_title) as? TextView
            val tvEndDate = viewFinder.find(R.id.tv_end_date) as? TextView
            // The cast uses as rather than as?, so the layout must contain formElementValue as a
            // ClearableEditText, or binding throws.
            val valueView = viewFinder.find(R.id.formElementValue) as ClearableEditText
            // The model's text fields are reused for the range: valueText labels the end date,
            // subtitleText labels the start date, hintText holds the start date and errorText
            // holds the end date.
            model.valueText?.let { tvEndDateTitle?.setText(it) }
            model.subtitleText?.let { tvStartDateTitle?.setText(it) }
            model.hintText?.let { tvStartDate?.setText(it) }
            model.errorText?.let { tvEndDate?.setText(it) }

            model.valueEditText = valueView
            model.valueView = tvEndDateTitle
            model.subtitleView = tvStartDateTitle
            model.hintView = tvStartDate
            model.errorView = tvEndDate

            mainView?.setOnClickListener(DateRangeClickListener(binder, model))
            // endregion Find Views
            binder.baseSetup(model, dividerView, titleView, null, viewFinder.rootView, mainView, valueView)
            binder.applyBuilder(model, binder.formBuilder)
            binder.applyBuilderDefaults(model, binder.formBuilder)
            binder.applyLayoutRules(model, binder.formBuilder)

            // A tap on the value field runs the model's clickAction, if any, and does not open the
            // picker; only the main layout opens it.
            valueView.setOnClickListener {
                model.clickAction?.invoke()
            }
        }



    }

    class DateRangeClickListener(val binder: FormMaterialDatePickerViewBinder, val model: TextFormElement) : ThrottledClickListener() {
        override fun onThrottledClick(view: View) {
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // The picker returns UTC-midnight values, so they are formatted in UTC.
            dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
            var picker: MaterialDatePicker<LongPair<Long, Long>>? = null

            // Preselects the saved range only when both ends are set. In either branch,
            // DateValidatorPointForward.now() blocks days before today.
            if (model.maxValue != null && model.minValue != null) {
                picker = MaterialDatePicker.Builder.dateRangePicker()
                    .setTitleText(model.titleText ?: "")
                    .setCalendarConstraints(CalendarConstraints.Builder().setValidator(DateValidatorPointForward.now()).build())
                    .setSelection(LongPair(model.minValue, model.maxValue))
                    .build()
            } else {
                picker = MaterialDatePicker.Builder.dateRangePicker()
                    .setTitleText(model.titleText ?: "")
                    .setCalendarConstraints(CalendarConstraints.Builder().setValidator(DateValidatorPointForward.now()).build())
                    .build()
            }
            // Declared locally so it shares this tap's formatter and model. Because minValue and
            // maxValue are set here, the next tap takes the preselecting branch above.
            fun pickerAction(selection: LongPair<Long, Long>) {
                // selection.first is the start date and selection.second is the end date; the values are
                // stored as epoch milliseconds, as the picker returns them.
                model.hintText = dateFormatter.format(selection.first)
                model.errorText = dateFormatter.format(selection.second)
                // Save the selected range as long values
                model.minValue = selection.first
                model.maxValue = selection.second

                val startDate = selection.first
                val endDate = selection.second

                Log.i("FormMaterialDatePickerViewBinder", "press startDate:" + startDate + " endDate:" + endDate);

                // Joins both dates with a bare comma, giving the shape yyyy-MM-dd,yyyy-MM-dd.
                val dateText = "" + dateFormatter.format(selection.first) + "," + dateFormatter.format(selection.second)
                (model.valueEditText as ClearableEditText).setText(dateText)
            }

            picker!!.addOnPositiveButtonClickListener { o ->
                pickerAction(o)
            }
            // Only the negative button clears the range; closing the picker any other way leaves
            // the model as it was.
            picker.addOnNegativeButtonClickListener { view ->
                model.hintText = "YYYY-MM-DD"
                model.errorText = "YYYY-MM-DD"
                // Clear the saved range
                model.minValue = null
                model.maxValue = null
                (model.valueEditText as ClearableEditText).setText("")
            }
            // Shown through the binder's FragmentManager under the tag "dateRangePicker".
            picker.show(binder.fragment, "dateRangePicker")

        }
    }
}
