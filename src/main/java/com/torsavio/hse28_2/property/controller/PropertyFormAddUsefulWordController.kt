/*
 * Shows a form with a chi field and an eng field, each followed by a length counter, plus submit
 * and reset buttons, and reports a submitted pair to a delegate. newInstance packs an action, an
 * id, both original strings and a type into arguments. onCreate reads them, and onViewCreated
 * builds the form, whose title, prefill and reset behaviour follow the action. Submitting
 * validates the fields, calls the delegate, then pops the fragment. The back key, the toolbar back
 * button and a return of the parent back stack to its depth at view creation all share one close
 * path.
 */
package com.torsavio.hse28_2.property.controller

import app.swipe.ActionRunner
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.property.model.PropertyUsefulWordDataModel
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormTextViewElement
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.form
import com.thejuki.kformmaster.helper.text
import hk.com.squarefoot.app.R
import insets.EdgeInsets
import app.form2.CustomEditTextRenderer

class PropertyFormAddUsefulWordController : Fragment() {
    private val logTag = "PropertyFormAddUsefulWordVC"
    /**
     * This is the limit for the chi field and the denominator of its counter, so typing 12
     * characters shows "12/150"; setField also applies it as the field's maximum length.
     */
    private val chiMaxLength = 150
    /**
     * Plays the same role for the eng field, which also gets 80 max lines instead of 40.
     */
    private val engMaxLength = 1000

    /**
     * These are filled from arguments in onCreate. chiStr and engStr are the originals, used to
     * detect unchanged input, to prefill in edit mode and to restore on reset.
     */
    private var action: String? = null
    private var wordsId: String? = null
    private var chiStr: String? = null
    private var engStr: String? = null
    private var wordType: String? = null
    private var toolBarTitle: TextView? = null
    private var toolBarBack: RelativeLayout? = null
    private var delegate: PropertyFormAddUsefulWordControllerDelegate? = null
    /**
     * Holds the parent back stack depth recorded in onViewCreated; onBackStackChanged closes this
     * screen when the depth returns to this value.
     */
    private var backStackCount = 0
    /**
     * Kept in a field so onDestroyView removes the same instance that onViewCreated added.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }
    private lateinit var formBuilder: FormBuilder
    private lateinit var recyclerView: RecyclerView

    /**
     * The delegate is optional; with none set, submitting still closes the screen but reports
     * nothing.
     */
    fun setDelegate(delegate: PropertyFormAddUsefulWordControllerDelegate?) {
        this.delegate = delegate
    }

    private fun submitForm() {
        // Element tags are FormTag ordinals, so these lookups rely on buildForm having registered
        // elements under AdChi and AdEng.
        val chiEle = formBuilder.getElement(FormTag.AdChi.ordinal) as FormCustomEditTextElement
        val engEle = formBuilder.getElement(FormTag.AdEng.ordinal) as FormCustomEditTextElement

        // When both S() values equal the originals, the screen just closes, skipping validation
        // and the delegate, for example when an edit is submitted untouched.
        if (chiEle.S() == chiStr && engEle.S() == engStr) {
            createBackAction().invoke()
            return
        }

        // The || short-circuits, so when the chi check fails, eng is not validated in this pass
        // and shows no error yet.
        if (!validateElement(chiEle) || !validateElement(engEle)) {
            return
        }
        if (action?.isNotEmpty() == true) {
            // An id is required unless the action is AddCat.
            if (wordsId?.isNotEmpty() == true || action == PropertyUsefulWordDataModel.ACTION.AddCat.tag) {
                if (chiEle.S().isNotEmpty() && engEle.S().isNotEmpty()) {
                    // Both values are trimmed before they are reported, and the screen closes only
                    // after the delegate call.
                    delegate?.didAddUsefulWord(action!!, wordsId!!, chiEle.S().trim(), engEle.S().trim())
                    createBackAction().invoke()
                }
            }
        }
    }

    /**
     * Wraps closeController in a lambda so the back key, toolbar, submit and back-stack listener
     * all share one close path.
     */
    private fun createBackAction(): () -> Unit {
        return { closeController() }
    }

    /**
     * Only AdChi and AdEng get a rule: k0 receives the form_required string when the trimmed S()
     * is empty (for example "   ") and null otherwise. The result is whether q() is null
     * afterwards, so any other element passes or fails on whatever q() already holds.
     */
    private fun validateElement(element: BaseFormElement<*>): Boolean {
        when (element.H()) {
            FormTag.AdChi.ordinal, FormTag.AdEng.ordinal -> {
                element.k0(when {
                    element.S().trim().length == 0 -> getString(R.string.form_required)
                    else -> null
                })
            }
        }
        return (element.q() == null)
    }

    /**
     * The title follows the action. An Edit action relies on wordType "word" or "cat" to choose
     * its string, and any other combination gives an empty title.
     */
    private fun getTitleText(): String {
        return when {
            action == PropertyUsefulWordDataModel.ACTION.AddCat.tag -> getString(R.string.property_form_useful_word_group_add)
            action == PropertyUsefulWordDataModel.ACTION.AddWord.tag -> getString(R.string.property_form_useful_word_add_word)
            action == PropertyUsefulWordDataModel.ACTION.Edit.tag && wordType == "word" -> getString(R.string.property_form_useful_word_edit_word)
            action == PropertyUsefulWordDataModel.ACTION.Edit.tag && wordType == "cat" -> getString(R.string.property_form_useful_word_group_edit)
            else -> ""
        }
    }

    /**
     * Copies the five argument strings written by newInstance; any missing key leaves its field
     * null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            action = it.getString("action")
            wordsId = it.getString("wordsId")
            chiStr = it.getString("chiStr")
            engStr = it.getString("engStr")
            wordType = it.getString("type")
        }
        // setup back button pressed event
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            // The callback is registered with this fragment as lifecycle owner, so it is active
            // only while the fragment is at least started and is dropped when the fragment is
            // destroyed.
            override fun handleOnBackPressed() {
                createBackAction().invoke()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_property_form_add_useful_word_controller, container, false)
    }

    override fun onDestroyView() {
        // Removing the listener here pairs with the add in onViewCreated, so a recreated view does
        // not leave a second listener attached.
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(logTag)
        ActionRunner().runAction(createBackAction())
        // setup back stack event listener
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        // The depth is read after the listener is registered and becomes the reference value for
        // onBackStackChanged.
        backStackCount = parentFragmentManager.backStackEntryCount

        // setup view ID
        toolBarTitle = this.requireView().findViewById(R.id.tv_tool_bar_title)
        toolBarBack = this.requireView().findViewById(R.id.rl_tool_bar_back)
        // setup common layout
        toolBarTitle?.text = getTitleText()
        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createBackAction().invoke()
            }
        })
        recyclerView = this.requireView().findViewById(R.id.rv_item)
        val context = this.requireContext()
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The form is built inside this block, and the custom renderer is created from the
        // finished builder before its viewBinder is added to it.
        getContext()?.let { context ->
            formBuilder = form(
                    this.recyclerView, EmptyValueChangeListener(), true) {
                buildForm(context, this)
            }
            val renderer = CustomEditTextRenderer(requireContext(), formBuilder, null)
            formBuilder.addRenderer(renderer.viewBinder)
        }
    }

    private fun onBackStackChanged() {
        // The guard prevents touching a missing manager once the fragment is detached.
        if (!isAdded) return

        // Equal depth means entries pushed above this fragment since view creation have been
        // popped again, so the screen runs its close action.
        if (parentFragmentManager.backStackEntryCount == backStackCount) {
            ActionRunner().runAction(createBackAction())
        }
    }

    private fun closeController() {
        // parentFragmentManager throws when the fragment has no manager, so the pop is skipped
        // once the fragment is detached; the keyboard is hidden before the pop.
        if (isAdded) {
            hideKeyboardForFragment()
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Adds elements in display order: chi field, chi counter, eng field, eng counter, submit,
     * reset. Each field's listener looks up its counter by tag only when a change happens, so the
     * counter can be added after the field.
     */
    private fun buildForm(context: Context, form: FormBuilder) {
        // set custom edit text (gravity)
        form.customEditText(FormTag.AdChi.ordinal) {
            // setField applies the limits, prefill and hint. On each change, the listener shows
            // the container only for non-empty input, passes a count such as "12/150" to the chi
            // counter's E0, and re-runs validation so that clearing the field shows the required
            // message at once.
            setField(this, this)
            // 2. add value change listener to the field
            this.T().add { s, e ->
                containerVisible = (s?.length ?: 0) > 0
                (form.getElement(FormTag.DescChiCounter.ordinal) as FormTextViewElement).E0("${s?.length ?: 0}/$chiMaxLength")
                validateElement(e)
            }
        }

        form.text(FormTag.DescChiCounter.ordinal) {
            i0(Gravity.END)
            e0(true)
            z0(context.getString(R.string.form_translate_chi))
            B0(Color.GRAY)
            A0(Color.GRAY)
            // The initial count comes from the original chiStr length, with null counted as 0.
            E0("${chiStr?.length ?: 0}/$chiMaxLength")
            j0(false)
            y0(false)
            v0(EdgeInsets(16, 3, 16, 0))
            // The counters ignore their own changes; only the field listeners write to them.
            T().add { _, _ ->
                // ignore
            }
        }

        form.customEditText(FormTag.AdEng.ordinal) {
            setField(this, this)
            // 2. add value change listener to the field
            this.T().add { s, e ->
                containerVisible = (s?.length ?: 0) > 0
                (form.getElement(FormTag.DescEngCounter.ordinal) as FormTextViewElement).E0("${s?.length ?: 0}/$engMaxLength")
                validateElement(e)
            }
        }

        form.text(FormTag.DescEngCounter.ordinal) {
            i0(Gravity.END)
            e0(true)
            z0(context.getString(R.string.form_translate_eng))
            B0(Color.GRAY)
            A0(Color.GRAY)
            E0("${engStr?.length ?: 0}/$engMaxLength")
            j0(false)
            y0(false)
            v0(EdgeInsets(16, 3, 16, 0))
            T().add { _, _ ->
                //ignore
            }
        }

        form.button {
            E0(getString(R.string.common_submit))
            F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
            e0(false)
            // Each change on the submit button goes to submitForm.
            T().add { _, _ ->
                submitForm()
            }
        }
        form.button {
            E0(context.getString(R.string.common_submit_reset))
            F0(ContextCompat.getColor(context, R.color.color_hse28green))
            // Reset restores the original strings for actions other than AddCat and AddWord, and
            // empties both fields for those two add actions.
            T().add { _, _ ->
                if (action != PropertyUsefulWordDataModel.ACTION.AddCat.tag && action != PropertyUsefulWordDataModel.ACTION.AddWord.tag) {
                    (form.getElement(FormTag.AdChi.ordinal) as FormCustomEditTextElement).E0(chiStr)
                    (form.getElement(FormTag.AdEng.ordinal) as FormCustomEditTextElement).E0(engStr)
                } else {
                    (form.getElement(FormTag.AdChi.ordinal) as FormCustomEditTextElement).E0("")
                    (form.getElement(FormTag.AdEng.ordinal) as FormCustomEditTextElement).E0("")
                }
            }
        }
    }

    /**
     * The ordinals are the element tags: AdChi 0, AdEng 1, DescEngCounter 2, DescChiCounter 3.
     * Reordering the entries changes every tag lookup.
     */
    enum class FormTag(val value: String) {
        AdChi("chi"),
        AdEng("eng"),
        DescEngCounter(""),
        DescChiCounter("")
    }

    /**
     * buildForm passes the same element as both parameters. The tag of ele picks the eng settings
     * for AdEng, and any other tag gets the chi settings.
     */
    private fun setField(ele: FormCustomEditTextElement, form: FormCustomEditTextElement) {
        form.i0(Gravity.START)
        form.required = false
        form.e0(false)
        form.visible = false
        form.formMaxLength = when (ele.H()) {
            FormTag.AdEng.ordinal -> engMaxLength
            else -> chiMaxLength
        }
        form.maxLines = when (ele.H()) {
            FormTag.AdEng.ordinal -> 80
            else -> 40
        }
        // Prefills only when the action contains the lowercase substring "edit"; a null action or
        // any other action starts empty.
        form.E0(when {
            action?.contains("edit") == true -> when (ele.H()) {
                FormTag.AdEng.ordinal -> engStr
                else -> chiStr
            }
            else -> ""
        })
        form.hint = when (ele.H()) {
            FormTag.AdEng.ordinal -> getString(R.string.property_form_useful_word_eng)
            else -> getString(R.string.property_form_useful_word_chi)
        }
        form.inputType = 6
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String, param3: String, param4: String, param5: String) =
            PropertyFormAddUsefulWordController().apply {
                arguments = Bundle().apply {
                    putString("action", param1)
                    putString("wordsId", param2)
                    putString("chiStr", param3)
                    putString("engStr", param4)
                    putString("type", param5)
                }
            }
    }
}
