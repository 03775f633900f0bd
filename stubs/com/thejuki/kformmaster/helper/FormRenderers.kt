// Stand-in for k-form-master (not served here): only the members this app calls.
package com.thejuki.kformmaster.helper

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.vivchar.rendererrecyclerviewadapter.ViewFinder
import com.github.vivchar.rendererrecyclerviewadapter.ViewHolder
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormEmailEditTextElement
import com.thejuki.kformmaster.model.FormHeader
import com.thejuki.kformmaster.model.FormLabelElement
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import com.thejuki.kformmaster.model.FormPhoneEditTextElement
import com.thejuki.kformmaster.model.FormPickerDateElement
import com.thejuki.kformmaster.model.FormPickerDateTimeElement
import com.thejuki.kformmaster.model.FormPickerDropDownElement
import com.thejuki.kformmaster.model.FormSegmentedElement
import com.thejuki.kformmaster.model.FormSingleLineEditTextElement
import com.thejuki.kformmaster.model.FormSliderElement
import com.thejuki.kformmaster.model.FormSwitchElement
import com.thejuki.kformmaster.model.FormTextViewElement
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import java.util.Calendar

/** The built-in kinds' rows, built in code: title, value view, error and divider. */
internal object FormRenderers {
    private val TITLE = View.generateViewId()
    private val VALUE = View.generateViewId()
    private val ERROR = View.generateViewId()
    private val DIVIDER = View.generateViewId()

    private class CodeRenderer<M : BaseFormElement<*>>(type: Class<M>, val makeValueView: (Context) -> View,
                                                       binder: (M, ViewFinder, List<Any>) -> Unit) :
        ViewRenderer<M, ViewFinder>(0, type, { m, f, p -> binder(m, f, p) }) {
        override fun createViewHolder(parent: ViewGroup): ViewHolder<ViewFinder> {
            val ctx = parent.context
            val pad = (12 * ctx.resources.displayMetrics.density).toInt()
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(pad, pad / 2, pad, pad / 2)
            }
            row.addView(TextView(ctx).apply { id = TITLE })
            row.addView(makeValueView(ctx).apply { id = VALUE })
            row.addView(TextView(ctx).apply { id = ERROR; visibility = View.GONE })
            row.addView(View(ctx).apply { id = DIVIDER; layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1); setBackgroundColor(0x1F000000) })
            return ViewHolder(row)
        }
    }

    private val base = BaseFormViewBinder()

    private fun <M : BaseFormElement<*>> FormBuildHelper.kind(type: Class<M>, makeValueView: (Context) -> View,
                                                            bind: (M, View) -> Unit = { _, _ -> }) {
        registerCustomViewBinder(CodeRenderer(type, makeValueView) { m, f, _ ->
            val valueView = f.find<View>(VALUE)
            valueView.tag = m
            base.baseSetup(m, f.find(DIVIDER), f.find(TITLE), f.find(ERROR), f.getRootView(), null, valueView)
            base.applyBuilder(m, this)
            base.applyBuilderDefaults(m, this)
            base.applyLayoutRules(m, this)
            base.applyPostBinding(m)
            bind(m, valueView)
        })
    }

    /** An edit text that writes what is typed into the element it is bound to (its tag); a read-only (disabled) value reads in grey. */
    private fun editText(ctx: Context, type: Int, lines: Int = 1): View = ClearableEditText(ctx).apply {
        inputType = type
        setTextColor(ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()), intArrayOf(0xFF757575.toInt(), textColors.defaultColor)))
        if (lines > 1) { isSingleLine = false; minLines = lines }
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                @Suppress("UNCHECKED_CAST")
                val element = tag as? BaseFormElement<String> ?: return
                val text = s?.toString() ?: ""
                if (element.valueAsString != text) element.formValue = text
            }
        })
    }

    /** A picker's value field: an edit text that is not typed into (a tap opens the picker), as the library draws it. */
    private fun pickerText(ctx: Context): View = ClearableEditText(ctx).apply { isFocusable = false; isFocusableInTouchMode = false }

    private fun <T> pickText(options: List<T>?): Array<String> = options.orEmpty().map { it.toString() }.toTypedArray()

    fun registerDefaults(fb: FormBuildHelper) = with(fb) {
        kind(FormHeader::class.java, { TextView(it) }) { m, v ->
            (v as TextView).visibility = View.GONE
            m.formTitleView?.setOnClickListener { if (m.collapsible) toggleHeader(m) }
        }
        kind(FormSingleLineEditTextElement::class.java, { editText(it, InputType.TYPE_CLASS_TEXT) })
        kind(FormMultiLineEditTextElement::class.java, { editText(it, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE, 3) })
        kind(FormEmailEditTextElement::class.java, { editText(it, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) })
        kind(FormPhoneEditTextElement::class.java, { editText(it, InputType.TYPE_CLASS_PHONE) })
        kind(FormTextViewElement::class.java, { TextView(it) })
        kind(FormLabelElement::class.java, { TextView(it) })
        kind(FormButtonElement::class.java, { Button(it) }) { m, v ->
            m.backgroundColor?.let { v.setBackgroundColor(it) }
            m.showButtonWord()
            v.setOnClickListener { m.valueChanged() }
        }
        @Suppress("UNCHECKED_CAST")
        kind(FormSwitchElement::class.java as Class<FormSwitchElement<Any>>, { SwitchCompat(it) }) { m, v ->
            val sw = v as SwitchCompat
            sw.setOnCheckedChangeListener(null)
            sw.text = m.title
            m.formTitleView?.visibility = View.GONE
            sw.isChecked = m.isOn()
            sw.setOnCheckedChangeListener { _, checked -> m.formValue = if (checked) m.onValue else m.offValue }
        }
        @Suppress("UNCHECKED_CAST")
        kind(FormPickerDropDownElement::class.java as Class<FormPickerDropDownElement<Any>>, { TextView(it) }) { m, v ->
            v.setOnClickListener {
                val options = m.options.orEmpty()
                AlertDialog.Builder(v.context).setTitle(m.dialogTitle ?: m.title)
                    .setItems(pickText(options)) { _, which -> m.formValue = options[which] }.show()
            }
        }
        @Suppress("UNCHECKED_CAST")
        kind(FormSegmentedElement::class.java as Class<FormSegmentedElement<Any>>, { RadioGroup(it).apply { orientation = RadioGroup.HORIZONTAL } }) { m, v ->
            val group = v as RadioGroup
            group.setOnCheckedChangeListener(null)
            group.removeAllViews()
            m.options.orEmpty().forEachIndexed { i, option ->
                group.addView(RadioButton(v.context).apply {
                    id = i + 1; text = option.toString(); isChecked = option == m.formValue
                    m.textSize?.let { textSize = it }
                    m.tintColor?.let { buttonTintList = android.content.res.ColorStateList.valueOf(it) }
                    val margin = (m.marginDp * v.resources.displayMetrics.density).toInt()
                    layoutParams = RadioGroup.LayoutParams(if (m.fillSize) 0 else ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, if (m.fillSize) 1f else 0f).apply { marginEnd = margin }
                })
            }
            group.setOnCheckedChangeListener { _, id -> m.options?.getOrNull(id - 1)?.let { m.formValue = it } }
        }
        kind(FormPickerDateElement::class.java, { pickerText(it) }) { m, v ->
            v.setOnClickListener {
                val c = Calendar.getInstance().apply { m.formValue?.date?.let { time = it } }
                DatePickerDialog(v.context, { _, y, mo, d ->
                    m.setDateValue(Calendar.getInstance().apply { clear(); set(y, mo, d) }.time)
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
            }
        }
        kind(FormPickerDateTimeElement::class.java, { pickerText(it) }) { m, v ->
            v.setOnClickListener {
                val c = Calendar.getInstance().apply { (m.formValue?.date ?: m.minimumDate)?.let { time = it } }
                DatePickerDialog(v.context, { _, y, mo, d ->
                    TimePickerDialog(v.context, { _, h, min ->
                        m.setDateValue(Calendar.getInstance().apply { clear(); set(y, mo, d, h, min) }.time)
                    }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), m.use24HourView).show()
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).apply {
                    m.minimumDate?.let { datePicker.minDate = it.time }
                }.show()
            }
        }
        kind(FormSliderElement::class.java, { SeekBar(it) }) { m, v ->
            val bar = v as SeekBar
            bar.setOnSeekBarChangeListener(null)
            bar.max = m.max - m.min
            bar.progress = (m.formValue ?: m.min) - m.min
            bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(s: SeekBar, p: Int, fromUser: Boolean) { if (fromUser) m.formValue = p + m.min }
                override fun onStartTrackingTouch(s: SeekBar) {}
                override fun onStopTrackingTouch(s: SeekBar) {}
            })
        }
    }
}
