/*
 * Binds a form row that shows a title, an optional subtitle and a switch to a TextFormElement2
 * model, inside a renderer-based recycler adapter. The renderer sends each bind to the companion's
 * bindView. bindView looks up the row's views, sizes the title, sets the switch from the model,
 * stores view references on the model and attaches listeners. The checked-change listener is
 * removed before the switch is set from the model and added back only afterwards. As a result,
 * only later toggles reach onCheckedChanged, which stores the matching on or off value and reports
 * the change to the FormBuilder.
 */
package app.form2

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.thejuki.kformmaster.view.BaseFormViewBinder
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import hk.com.squarefoot.app.R

class BrandFormElements(
    private val context: Context,
    private val formBuilder: FormBuilder,
    @LayoutRes private val layoutId: Int?
) : BaseFormViewBinder() {
    /**
     * A null layoutId falls back to the default switch layout, and each bind passes this binder so
     * the static helpers can reach its context and formBuilder.
     */
    val renderer = ViewRenderer<TextFormElement2, ViewFinder>(
        layoutId
            ?: R.layout.form_element_cus_switch, TextFormElement2::class.java
    ) { x, viewFinder, payloads ->
        bindView(this, x, viewFinder, payloads)
    }

    /**
     * The view must not be null, because the `!!` throws before any listener is set.
     */
    fun bindClick(x: TextFormElement2, view: View?, SwitchValue: SwitchCompat?) {
        view!!.setOnClickListener {
            onSwitchClick(x, SwitchValue, it)
        }
    }

    companion object {
        // A click anywhere on the row runs the click action and flips the switch
        private fun onSwitchClick(x: TextFormElement2, SwitchValue: SwitchCompat?, view: View) {
            x.B()?.let {
                it()
            }
            // Flipping the switch here fires the checked-change listener set in bindView, so a row
            // click stores the new value just as a direct toggle does.
            SwitchValue!!.setChecked(!SwitchValue.isChecked())

        }

        fun bindView(
            brandFormElements: BrandFormElements,
            model: TextFormElement2,
            finder: ViewFinder,
            payloads: List<Any?>
        ) {
            val title = finder.find<View>(R.id.formElementTitle) as? AppCompatTextView
            val mainLayout = finder.find<View>(R.id.formElementMainLayout) as? LinearLayout

            val errorView = finder.find<View>(R.id.formElementError) as? AppCompatTextView
            val divider = finder.find<View>(R.id.formElementDivider)

            val subTitle = finder.find<View>(R.id.formElementSubTitle) as? AppCompatTextView
            val view = finder.rootView
            if (title != null) {
                // For a model whose hint equals the English language value, a textSize of 16 gives
                // a title of 14sp; any other hint keeps 16sp.
                title.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    if (model.hint == APP_LANG.English.app_lang) model.textSize - 2F else model.textSize
                )
            }


            var SwitchValue = finder.find<View>(R.id.formElementValue) as SwitchCompat
            // Recycled rows keep the previous model's listener, so it is cleared before setChecked
            // to stop the old model from receiving a change.
            SwitchValue.setOnCheckedChangeListener(null)
            SwitchValue.setChecked(model.isOn())
            brandFormElements.baseSetup(model, divider, title, errorView, view, null, SwitchValue)
            if (subTitle != null) {
                // The subtitle lookup is optional, so rows without one skip this step.
                setTextOrHide(subTitle, model.text)
            }
            model.textView = subTitle
            model.h0(SwitchValue)
            model.u0(mainLayout)
            brandFormElements.bindClick(model, view, SwitchValue)

            // This listener is added only after the switch state and the click wiring are done, so
            // the binding itself never triggers a value change.
            SwitchValue.setOnCheckedChangeListener { buttonView, isChecked ->
                onCheckedChanged(model, brandFormElements, buttonView, isChecked)
            }
            SwitchValue.setOnClickListener {
                runClickAction(model, it)
            }
        }

        private fun onCheckedChanged(
            x: TextFormElement2,
            brandFormElements: BrandFormElements,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            x.k0(null)
            if (isChecked) {
                // When the switch is checked, onValue is passed; when it is unchecked, offValue is
                // passed.
                x.D0(x.onValue)
            } else {
                x.D0(x.offValue)
            }
            val r: FormBuilder = brandFormElements.formBuilder
            // The builder is notified after the new value is passed, so it sees the updated state.
            r.onValueChanged(x)

        }

        fun runClickAction(x: TextFormElement2, view: View) {
            x.B()?.let {
                it()
            }

        }
    }

}
