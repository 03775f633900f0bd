/*
 * Binds a FormCusSliderElement to a layout holding a seek bar, a unit label and a
 * ClearableEditText, and keeps the bar, the text and the element in step in both directions. The
 * ViewRenderer lambda finds the views, sets the starting progress and attaches a seek-bar listener
 * that sends every progress change through updateSeekBar. bindFocusListener parses what was typed
 * when the text field loses focus. Three modes are handled: readOnly keeps tenths snapped to
 * halves, editable keeps thousandths, and the default mode snaps to steps or stepSize.
 * updateSeekBar and bindFocusListener call formBuilder.notifyValueChanged on each path.
 */
package app.form2

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.FormCusSliderElement
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.view.BaseFormViewRenderer
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import java.math.RoundingMode
import java.text.DecimalFormat
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import kotlin.math.roundToInt

/**
 * context is used only for toasts in the focus listener, and formBuilder only receives
 * notifyValueChanged calls.
 */
class SliderFormElementRenderer(
    private val context: Context,
    private val formBuilder: FormBuilder,
    @LayoutRes private val layoutId: Int?
) : BaseFormViewRenderer() {

    /**
     * A null layoutId falls back to R.layout.form_element_cus_slider. The lambda runs on every
     * bind, so view references and listeners are replaced each time a recycled view gets a new
     * element.
     */
    private val renderer = ViewRenderer(
        layoutId ?: R.layout.form_element_cus_slider,
        FormCusSliderElement::class.java,
    ) { slider: FormCusSliderElement, finder: ViewFinder, _: List<Any?> ->
        val title = finder.find<View>(R.id.formElementTitle) as? AppCompatTextView
        val mainLayout = finder.find<View>(R.id.formElementMainLayout) as? LinearLayout
        val errorTextView = finder.find<View>(R.id.formElementError) as? AppCompatTextView
        val divider = finder.find<View>(R.id.formElementDivider)
        val rootLayout = finder.rootView
        // The seek bar and progress field use hard casts, so a custom layout must give these ids
        // exactly these types or binding throws ClassCastException. The title, layouts and label
        // use as? and may be absent.
        val sliderSeekBar = finder.find<View>(R.id.formElementValue) as AppCompatSeekBar
        val unitTextView = finder.find<TextView>(R.id.formElementUnit)
        val progressNumber = finder.find<View>(R.id.formElementProgressText) as? TextView
        val progress = finder.find<View>(R.id.formElementProgress) as ClearableEditText

        with(this) {
            baseSetup(slider, divider, title, errorTextView, rootLayout, mainLayout, progress)

            // When R() returns null, minValue is passed to E0 before the branches below read R().
            if (slider.R() == null)
                slider.E0(slider.minValue)

            slider.labelView = progressNumber
            // The bar max is maxValue in every mode, so its unit depends on the mode: thousandths
            // when editable and tenths when readOnly.
            sliderSeekBar.max = slider.maxValue

            // editable is tested before readOnly here, while bindFocusListener and updateSeekBar
            // test readOnly first.
            when {
                slider.editable -> {
                    // Editable mode keeps the bar in thousandths of the value, so value 1.5 sets
                    // progress 1500.
                    sliderSeekBar.progress = (slider.value * 1000).toInt()
                    progress.setText("${slider.value}")
                }
                slider.readOnly -> {
                    val df = DecimalFormat("0.#")
                    // Rounds to the nearest half: an R() of 37 gives 3.7, doubled to 7.4, rounded
                    // to 7 and halved to 3.5. progressValue then becomes 35 and the field shows
                    // "3.5".
                    val rate = ((slider.R() ?: 0) / 10.0 * 2).roundToInt() / 2.0
                    slider.k0(null)
                    val progressValue = (10 * rate).toInt()
                    slider.D0(progressValue)
                    formBuilder.notifyValueChanged(slider)
                    sliderSeekBar.progress = progressValue
                    (slider.m() as ClearableEditText).setText("${df.format(rate)}")
                }
                else -> {
                    // The default mode uses raw integer progress, and the cast requires R() to
                    // hold an Int.
                    sliderSeekBar.progress = slider.R() as Int
                    progress.setText(slider.S())
                }
            }

            // The input type and IME options are applied only when x() and v() return non-null.
            slider.x()?.let { progress.setRawInputType(it) }
            slider.v()?.let { progress.setImeOptions(it) }
            slider.textView = unitTextView
            slider.seekBar = sliderSeekBar
            slider.h0(progress)
            // Every progress change, whether from the user or from code, goes through
            // updateSeekBar. Setting progress inside it calls back here only when the snapped
            // value differs, because SeekBar notifies only on an actual change.
            sliderSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(sli: SeekBar, p: Int, fromUser: Boolean) {
                    updateSeekBar(slider, sliderSeekBar, p)
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

            // Registered last, after h0 has received the progress field. The listener is attached
            // to whatever m() returns.
            bindFocusListener(context, slider, formBuilder)
        }
    }

    // Clears the value on focus; on focus loss parses the typed text and clamps it to the slider range.
    private fun bindFocusListener(context: Context, formField: BaseFormElement<*>, formBuilder: FormBuilder) {
        // No listener is set when m() returns null.
        formField.m()?.setOnFocusChangeListener { view, focus ->
            when (focus) {
                true -> {
                    // On focus gain, E0(null) is called only when e() is true.
                    if (formField.e()) formField.E0(null)
                }
                false -> {
                    // If the field is not a ClearableEditText, parsing and notification are
                    // skipped entirely.
                    val progress = formField.m() as? ClearableEditText
                    if (progress != null) {
                        // This hard cast smart-casts formField for the rest of the block. A
                        // non-slider element throws ClassCastException here.
                        formField as FormCusSliderElement
                        if (formField.readOnly) {
                            try {
                                val num = progress.text.toString()
                                val rint = num.replace("[^\\d.{1}]".toRegex(), "")
                                val number = StringBuilder()
                                var flag = false
                                // Only the first '.' is kept, so text such as 4.25.7 becomes 4.257
                                // before parsing.
                                for (item in rint) {
                                    when {
                                        item == '.' -> if (!flag) {
                                            number.append(item)
                                            flag = true
                                        }
                                        else -> number.append(item)
                                    }
                                }
                                // If the text is empty after filtering, the bar and field reset to
                                // 0. The notification after the mode branches still runs.
                                if (number.length>0) {
                                    val val_num = number.toString().toDouble()
                                    Log.i("decimal", (number.toString().toDouble() * 1000).toString())
                                    // A maxValue of 55 caps typed input at 5.5.
                                    if (val_num > formField.maxValue / 10.0) {
                                        // D0 is not called here. The new bar progress reaches the
                                        // element through the seek-bar listener, if the progress
                                        // actually changed.
                                        formField.seekBar?.progress = formField.maxValue
                                        (formField.m() as ClearableEditText).setText("${DecimalFormat("0.#").format(formField.maxValue / 10.0)}")
                                    } else {
                                        val df = DecimalFormat("0.#")
                                        // Example: 4.257 doubles to 8.514, rounds to 9 and halves
                                        // to 4.5, which is stored as progress 45 and shown as
                                        // "4.5".
                                        val rate = (val_num * 2).roundToInt() / 2.0
                                        formField.k0(null)
                                        val progressValue = (10 * rate).toInt()
                                        formField.D0(progressValue)
                                        formBuilder.notifyValueChanged(formField)
                                        Log.i("rate", "${df.format(rate)}")
                                        formField.seekBar?.progress = progressValue
                                        (formField.m() as ClearableEditText).setText("${df.format(rate)}")
                                    }
                                } else {
                                    formField.seekBar?.progress = 0
                                    (formField.m() as ClearableEditText).setText("0")
                                }
                            } catch (e: NumberFormatException) {
                                // When parsing fails, a short toast is shown and the bar and text
                                // stay as they were.
                                Toast.makeText(context, "輸入錯誤", Toast.LENGTH_SHORT).show()
                            }
                        } else if (formField.editable) {
                            try {
                                val num = progress.text.toString()
                                val rint = num.replace("[^\\d.{1}]".toRegex(), "")
                                val number = StringBuilder()
                                var flag = false
                                for (item in rint) {
                                    when {
                                        item == '.' -> if (!flag) {
                                            number.append(item)
                                            flag = true
                                        }
                                        else -> number.append(item)
                                    }
                                }
                                if (number.length>0) {
                                    Log.i("decimal", (number.toString().toDouble() * 1000).toString())
                                    // A maxValue of 5500 caps input at 5.5.
                                    if (number.toString().toDouble() > formField.maxValue / 1000.0) {
                                        // In this mode only value is assigned. The bar is not
                                        // moved here.
                                        formField.value = formField.maxValue / 1000.0
                                    } else {
                                        val df = DecimalFormat("0.###")
                                        df.roundingMode = RoundingMode.FLOOR
                                        formField.value = number.toString().toDouble()
                                    }
                                } else {
                                    // Empty input only resets the text to "0", and value keeps its
                                    // previous number.
                                    progress.setText("0")
                                }
                            } catch (e: NumberFormatException) {
                                Toast.makeText(context, "輸入錯誤", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            try {
                                val num = progress.text.toString()
                                val pattern = Regex("\\d+")
                                var number = ""
                                // All digit runs are joined, so "1a2b3" parses as 123. Signs and
                                // dots are dropped, so "-4.5" gives 45.
                                pattern.findAll(num).forEach {
                                    number += it.value
                                }
                                // If there are no digits, number stays empty and toInt throws
                                // NumberFormatException, which shows the toast. Only the upper
                                // bound is enforced in this mode.
                                if (number.toInt() > formField.maxValue) {
                                    formField.progress = formField.maxValue
                                } else {
                                    formField.progress = number.toInt()
                                }

                            } catch (e: NumberFormatException) {
                                Toast.makeText(context, "輸入錯誤", Toast.LENGTH_SHORT).show()
                            }
                        }
                        // Runs for every mode once a ClearableEditText is found, even after a
                        // parse failure was caught.
                        formBuilder.notifyValueChanged(formField)
                    }
                }
            }
        }
    }

    // updateSeekBar updates the progress bar of the SeekBar and text view.
    private fun updateSeekBar(slider: FormCusSliderElement, sliderSeekBar: AppCompatSeekBar, sliderValue: Int) {
        val value = sliderValue

        // Progress 37 snaps to 35. Setting progress to 35 calls back with 35, which maps to
        // itself, so the calls stop there.
        if (slider.readOnly) {
            val df = DecimalFormat("0.#")
            val rate = (value / 10.0 * 2).roundToInt() / 2.0
            slider.k0(null)
            val progressValue = (10 * rate).toInt()
            slider.D0(progressValue)
            formBuilder.notifyValueChanged(slider)
            Log.i("rate", "${df.format(rate)}")
            sliderSeekBar.progress = progressValue
            (slider.m() as ClearableEditText).setText("${df.format(rate)}")
        } else if (slider.editable) {
            val df = DecimalFormat("0.###")
            // Formats to at most three decimals and parses the text back, falling back to 0.0 if
            // parsing fails. Progress 1500 gives 1.5, which is stored as progress 1500 again.
            val rate = df.format(value/1000.toDouble()).parseDoubleOrNull() ?: 0.0
            slider.k0(null)
            slider.value = rate
            val progressValue = (1000 * rate).toInt()
            slider.D0(progressValue)
            formBuilder.notifyValueChanged(slider)
            Log.i("rate", "${df.format(rate)}")
            sliderSeekBar.progress = progressValue
            (slider.m() as ClearableEditText).setText("${df.format(rate)}")
        } else {
            val maxValue = slider.maxValue.toDouble()
            val minValue = slider.minValue.toDouble()
            var realValue =
                if (slider.steps != null) {
                    //
                    // Steps is specified. Calculate the closest step based on the value.
                    //
                    slider.steps?.let { stepCount ->
                        val steps = stepCount.toDouble()
                        val range = maxValue - minValue
                        // Example: with min 10, max 110 and 4 steps, a value of 60 gives position
                        // round(50 / 100 * 4) = 2. perStepValue is 25, so the result is 2 * 25 +
                        // 10 = 60.
                        val position = ((value - minValue) / range * steps).roundToInt()

                        // Calculate the width of each step.
                        val perStepValue = range / steps
                        (position * perStepValue).roundToInt() + slider.minValue
                    } ?: 0
                } else if (slider.steps == null && slider.stepSize != null) {
                    //
                    // StepSize is specified. Calculate the closest stepSize based on the value.
                    //
                    slider.stepSize?.let { stepSize ->
                        val remainder = minValue % stepSize.toDouble()
                        // Example: with min 3 and stepSize 5 the remainder is 3, so a value of 14
                        // gives position round(11 / 5) = 2 and a result of 2 * 5 + 3 = 13.
                        val position = ((value - remainder) / stepSize).roundToInt()
                        position * stepSize + remainder.roundToInt()
                    } ?: 0
                } else
                    value

            // Sanity check.
            realValue = when {
                // Clamps the snapped result, since rounding can land outside the range.
                realValue < slider.minValue -> slider.minValue
                realValue > slider.maxValue -> slider.maxValue
                else -> realValue
            }

            // Save the slider value.
            slider.k0(null)
            // progress and D0 both receive the same snapped value before the listeners are
            // notified.
            slider.progress = realValue
            slider.D0(realValue)
            formBuilder.notifyValueChanged(slider)

            // If the snapped value differs from the current progress, this triggers one more
            // updateSeekBar call, which snaps to the same value.
            sliderSeekBar.progress = realValue

            // Update text
            (slider.m() as ClearableEditText).setText("${slider.R()}")
        }
    }

    /**
     * Exposes the private renderer.
     */
    val Renderer: ViewRenderer<FormCusSliderElement, ViewFinder>
        get() = renderer
}
