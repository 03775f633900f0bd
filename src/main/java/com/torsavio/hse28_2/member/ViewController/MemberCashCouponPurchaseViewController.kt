/*
 * Shows a form for buying a cash coupon by amount: onViewCreated builds the toolbar and form, then
 * registers itself as the data model's delegate and fetches the coupon. didRecieveDataUpdate
 * stores the coupon's minimum buy amount and shows it in a label element. The submit button runs
 * validateForm, which rebuilds formData, and createSubmitAction then sends the amount to
 * addCashCouponToCart. didCashCouponPurchase offers a dialog that can replace this screen with the
 * shopping cart, and didFailWithError hides the loading overlay and shows the error.
 */
package com.torsavio.hse28_2.member.ViewController

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.CashCoupon
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.addFragmentToBackStack
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.member.Model.MemberCashCouponPurchaseDataModel
import com.torsavio.hse28_2.member.Model.MemberCashCouponPurchaseDataModelDelegate
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import app.form2.BasicFormSection
import app.form2.CustomEditTextRenderer
import app.form2.FormLabelBinder
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.form
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import prefs.AppPreferences

class MemberCashCouponPurchaseViewController: ErrorHandlingFragment(), MemberCashCouponPurchaseDataModelDelegate {
    private var toolbarBack: RelativeLayout? = null
    private var toolbarTitle: TextView? = null

    class ValueChangedListener : OnFormElementValueChangedListener {
        override fun onValueChanged(formElement: BaseFormElement<*>) {
        }
    }

    companion object {

    }

    /**
     * Each constant's ordinal is used as its form element's tag number. Its value is the key
     * stored in formData.
     */
    enum class FormTag(val value: String) {
        MinBuyHKD(""),
        Amount("amount");
    }

    private val logTag = "MemberCashCouponPurchaserVC"
    var param1: String? = null
    var param2: String? = null
    /**
     * Stays null until coupon data arrives, or when the coupon's minBuyHKD is missing or does not
     * parse.
     */
    var minBuyAmount: Int? = null
    lateinit var formBuilder: FormBuilder
    private lateinit var rv_cash_coupon_purchaser_form: RecyclerView
    /**
     * Created lazily because requireContext() only works once the fragment is attached.
     */
    private val dataModel: MemberCashCouponPurchaseDataModel by lazy { MemberCashCouponPurchaseDataModel(requireContext()) }
    /**
     * Rebuilt on each validateForm call and read by the submit action as (key, value) pairs.
     */
    private val formData: MutableList<Pair<String, String>> = mutableListOf()

    /**
     * Both AppPreferences entry keys are cleared before popping, so the toolbar and system back
     * paths reset them the same way. The isAdded check skips everything once the fragment is
     * detached.
     */
    private fun createBackAction(): () -> Unit {
        return {
            if (this.isAdded) {
                AppPreferences.setString("appEntry", "");
                AppPreferences.setString("appSubEntry", "");
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Maps an element's tag number back to a FormTag value by matching ordinals. For example, 1
     * gives "amount", and a number with no matching constant, such as 5, gives an empty string.
     */
    private fun getTagValue(tag: Int): String {
        var _tag = ""
        FormTag.values().find { seq -> seq.ordinal == tag }?.let {
            _tag = it.value
        }
        return _tag
    }

    /**
     * Only elements where H() equals the Amount ordinal are checked here. An unparsable entry
     * counts as 0, so with a minimum of 500, "300" gets the minimum-buy message and "800" moves on
     * to the required check. The result is whether element.q() is null afterwards.
     */
    private fun validateAmount(element: BaseFormElement<*>): Boolean {
        if (element.H() == FormTag.Amount.ordinal) {
            val  val_amount = element.S().stringToIntOrNull() ?: 0
            // Falls back to 1000 until the coupon data has been received
            val minBuy = this.minBuyAmount ?: 1000
            if (minBuy > val_amount) {
                element.k0(resources.getString(R.string.member_cash_coupon_minimum_buy, minBuy.toString()))
            } else {
                if (element.S().trim().toString().run { isEmpty() }) {
                    element.k0(resources.getString(R.string.form_required))
                } else {
                    element.k0(null)
                }
            }
        }
        return element.q() == null
    }

    /**
     * Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the back stack is popped through the
     * entry named logTag as well. The cart is then pushed in its place. When goToCart is false,
     * the action does nothing.
     */
    private fun createCompleteAction(goToCart: Boolean): () -> Unit {
        return {
            if (goToCart) {
                parentFragmentManager.popBackStack(logTag, 1)
                val controller = ShoppingCartViewController()
                addFragmentToBackStack(
                    R.id.fragmentContainer, controller, parentFragmentManager, controller.getLogTag()
                )
            }
        }
    }

    /**
     * This must run before setupForm, because it assigns the RecyclerView that form() binds to.
     */
    private fun setupToolbar() {
        toolbarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        toolbarTitle = requireView().findViewById<TextView>(R.id.tv_tool_bar_title)
        rv_cash_coupon_purchaser_form =
            (requireView().findViewById(R.id.rv_coupon_purchase_form) as RecyclerView).apply {
                this.layoutManager = LinearLayoutManager(requireContext())
            }

        toolbarTitle?.text = resources.getString(R.string.member_cash_coupon_purchaser)
        toolbarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createBackAction().invoke()
            }
        })
    }

    /**
     * Elements are tagged with FormTag ordinals so that validateForm, getTagValue and
     * didRecieveDataUpdate can find them again by number.
     */
    private fun setupForm() {
        formBuilder = form(
            rv_cash_coupon_purchaser_form, ValueChangedListener(), true
        ) {
            customLabel(FormTag.MinBuyHKD.ordinal) {
                this.B0(resources.getColor(R.color.color_Browze, null))
                this.Y(resources.getColor(R.color.color_SuperLightBrowze, null))
                this.e0(false)
                this.clickable = false
            }

            requiredHeader {
                this.z0("")
                this.e0(false)
            }
            customEditText(FormTag.Amount.ordinal){
                z0(getString(R.string.member_cash_coupon_HKD))
                i0(Gravity.START)
                f0(true)
                e0(false)
                Z(false)
                w0(20)
                x0(1)
                type = FormCustomEditTextElement.TYPE.Int
                labelVisible = true
                y0(true)
                val amountHint = "(" + resources.getString( R.string.form_please_enter) + " - " + getString(R.string.mortgage_calculator_price_HKD)+")"
                this.n0(amountHint)
                this.s0(2)
                this.q0(6)
                // The element's containerVisible flag follows the value: true while it has at
                // least one character, false when it is null or empty.
                T().add { value, valid ->
                  if ((value?.length ?: 0) > 0) {
                      this.containerVisible = true
                  } else {
                      this.containerVisible = false
                  }
                }
            }
            button {
                E0(getString(R.string.common_submit))
                F0(ContextCompat.getColor(requireContext(), R.color.color_white))
                Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
                e0(false)
                // Submission only happens when validateForm returns true. Otherwise validateForm
                // has already shown the invalid-form alert.
                T()!!.add { element, any ->
                   val valid = validateForm()
                   if(valid) {
                      val action = createSubmitAction()
                      action.invoke()
                   }
                }
            }
            button {
                E0(requireContext().getString(R.string.common_submit_reset))
                F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
                // Looks up the amount element by its Amount ordinal tag and calls b() on it.
                T()!!.add { element, any ->
                    val element = this@form.getFormElement<FormCustomEditTextElement>(FormTag.Amount.ordinal)

                    element.b()
                }
            }
        }

        // The custom binders are registered after form() returns, using the builder that form()
        // just produced.
        formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.registerCustomViewBinder(FormLabelBinder(requireContext(), formBuilder, null).viewRenderer())
    }

    /**
     * Uses the first formData pair keyed by the Amount value. If validation stored none, the
     * action does nothing and the loading overlay is not shown.
     */
    private fun createSubmitAction(): () -> Unit {
        return {
            hideKeyboardForFragment(this)
            formData.filter { it.first == FormTag.Amount.value }
                .firstOrNull()?.let { (key,amount) ->
                    loadingLayout?.setVisibleOrGone(true)
                    dataModel.addCashCouponToCart(amount)
                }
        }
    }

    private fun validateForm(): Boolean {
        hideKeyboardForFragment(this)
        // formData is cleared first so that repeated submits do not pile up earlier amounts.
        formData.clear()
        this.view?.clearFocus()
        var isValidForm = true
        formBuilder.elements.forEach { element ->
            // get types which supports validation
            if (element.H() > -1 && element.U() && getTagValue(element.H()).length > 0 && element.p()) {
                if (!this.validateAmount(element)) {
                    isValidForm = false
                } else {
                    val key = this.getTagValue(element.H())
                    // An element that passes validation is only added when both its key and S()
                    // are non-empty.
                    if (key.length > 0 && element.S().length > 0) {
                        Log.i(logTag, "form_key - " + key + "  value:" + element.R())
                        when (element.H()) {
                            FormTag.Amount.ordinal -> {
                                formData.add(Pair(key, element.S()))
                            }
                        }
                    }
                }
            }
        }

        // The alert is skipped when the fragment is no longer added, because requireContext()
        // would throw.
        if (!isValidForm) {
            if (isAdded) {
                this.showAlertDialog(
                    this.requireContext(),
                    msg = getString(R.string.form_invalid_msg),
                    confirmTitle = getString(R.string.common_confirm)
                )
            }
        }
        Log.i(logTag, "isValidForm - $isValidForm  formData:${formData.buildQueryString()}")
        return isValidForm
    }

    /**
     * Called by the data model after addCashCouponToCart succeeds. Confirming the dialog runs
     * createCompleteAction(true), which moves to the cart.
     */
    override fun didCashCouponPurchase() {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            this.showAlertDialog(
                this.requireContext(), header = resources.getString(R.string.purchase_garvinex_success_added),
                confirmTitle = resources.getString(R.string.common_proceed), cancelTitle = resources.getString(R.string.common_cancel),
                confirmAction = this.createCompleteAction(true)
            )
        }
    }

    /**
     * Only errorMsg and errorCode are used. The fatal, redirectTo and dismissVCOnCancel arguments
     * are ignored here.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        loadingLayout?.setVisibleOrGone(false)
        this.showError(errorMsg,errorCode)
    }

    /**
     * This reads formBuilder, so it depends on setupForm having run before fetchCashCoupon, as
     * onViewCreated arranges. A null coupon resets minBuyAmount to null, which makes
     * validateAmount fall back to 1000.
     */
    override fun didRecieveDataUpdate(cashCoupon: CashCoupon?) {
        if (!isAdded) return
        loadingLayout?.setVisibleOrGone(false)
        Log.i(logTag, "cashCoupon:"+cashCoupon?.minBuyHKD)
        this.minBuyAmount = cashCoupon?.minBuyHKD?.stringToIntOrNull()
        cashCoupon?.let{ it ->
            it.minBuyHKD?.let {
                minBuy -> (this.formBuilder.getFormElement(FormTag.MinBuyHKD.ordinal) as SpannableFormElement).run {
                    this.G0(true)
                    this.z0(getString(R.string.member_cash_coupon_minimum_buy, minBuy))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment is recreated from saved state, it pops the back stack instead of
        // restoring the form.
        if (savedInstanceState != null) {
            parentFragmentManager.popBackStack()

        }
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }

        // Registered with this fragment as the lifecycle owner, so the callback is only active
        // while the fragment's lifecycle is started.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val backAction = createBackAction()
                backAction.invoke()
            }
        })

        // Hides the activity's bottom navigation while this screen is open. Nothing in this class
        // shows it again.
        this.activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.apply {
            visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_member_cash_coupon_purchaser_view_controller,
            container,
            false
        )
    }

    override fun onDestroy() {
        removeFragmentById(this, this.id)
        super.onDestroy()
    }

    /**
     * This is paired with the onPageStart call in onResume under the same logTag. It only runs
     * when the baiduAnalytics preference is true.
     */
    override fun onPause() {
        super.onPause()
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()

        // The screen view is logged on every resume under a tag with "_onResume" appended,
        // separate from the one logged in onViewCreated.
        logFragmentScreenView(this, logTag.plus("_onResume"))
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag)
        // The overlay stays visible until didRecieveDataUpdate or didFailWithError hides it.
        loadingLayout?.setVisibleOrGone(true)
        // The steps run in order on the main thread: the toolbar assigns the RecyclerView, the
        // form fills it, and only then are the delegate set and the fetch started. This ensures
        // callbacks find formBuilder initialised.
        CoroutineScope(Dispatchers.Main).launch {
            setupToolbar()
            setupForm()
            withContext(Dispatchers.Main) {
                dataModel.delegate = this@MemberCashCouponPurchaseViewController
                dataModel.fetchCashCoupon()
            }
        }
    }
}
