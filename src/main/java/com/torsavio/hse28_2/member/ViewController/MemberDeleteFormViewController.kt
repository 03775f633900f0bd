/*
 * Runs a fragment for deleting the signed-in member's account. onCreate reads the user id and
 * email from the arguments. onViewCreated sets this fragment as the data model's delegate, then
 * builds the toolbar and form on the main thread. The send button asks MemberDeleteDataModel for
 * an email verification code. didSendEmailVerifyCode shows the reply, may pre-fill the token field
 * from it, and turns on the token field and delete button. Pressing delete runs validateForm,
 * which copies the token field into token; doDelete then sends that token to deleteMember, and
 * didDeleteMember reports the outcome.
 */
package com.torsavio.hse28_2.member.ViewController

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.dismissLoadingDialog
import com.torsavio.hse28_2.basic.model.hideKeyboard
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.textInputEditText
import com.torsavio.hse28_2.member.Model.MemberDeleteDataModel
import com.torsavio.hse28_2.member.Model.MemberDeleteDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import prefs.AppPreferences

import app.form2.BasicFormSection
import app.form2.CustomEditTextRenderer
import app.form2.FormLabelBinder
import app.form2.TextInputBinder

import hk.com.squarefoot.app.R

import app.swipe.ActionRunner

import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.form

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MemberDeleteFormViewController : ErrorHandlingFragment(), MemberDeleteDataModelDelegate {

    /**
     * Tags are the constants' ordinals (UserId 0, Email 1, TokenHeader 2, Token 3, SendEmailVC 4,
     * DeleteAccount 5), so reordering constants changes the tags used by validateElement,
     * getTagValue and getFormElement. Only Token has a non-empty value, and getTagValue's
     * non-empty check in validateForm makes Token the only field copied out.
     */
    enum class FormTag(val value: String) {
        UserId(""),
        Email(""),
        TokenHeader(""),
        Token("token"),
        SendEmailVC(""),
        DeleteAccount("")
    }

    /**
     * Serves as the log tag, the analytics page name and the base of both screen-view names.
     */
    val logTag = "MemberDeleteFormVC"

    private lateinit var recyclerView: RecyclerView
    private lateinit var formBuilder: FormBuilder

    // UI
    private var backButtonLayout: RelativeLayout? = null
    private var toolbarTitle: TextView? = null
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    var delegate: MemberDeleteFormViewControllerDelegate? = null

    /**
     * Written only by validateForm and read only by doDelete; it keeps its last value if a later
     * validation does not overwrite it.
     */
    private var token: String? = null

    // private params
    private var userId: String? = null
    private var email: String? = null

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): MemberDeleteFormViewController {
            return MemberDeleteFormViewController().apply {
                arguments = Bundle().apply {
                    putString("UserId", param1)
                    putString("Email", param2)
                }
            }
        }
    }

    /**
     * Read once per instance, on first use. Only the exact stored string "CN" enables China mode,
     * and a missing preference falls back to "HK". A change made while the fragment lives is not
     * seen.
     */
    private val isChinaMode: Boolean by lazy {
        (AppPreferences.getString("CNorHKmode", "HK")) == "CN"
    }

    /**
     * Builds a fresh lambda on each call. The isAdded check keeps popBackStack from running after
     * detach, when parentFragmentManager would throw IllegalStateException.
     */
    private fun getBackAction(): () -> Unit {
        return {
            if (isAdded) {
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Only an element whose H() equals FormTag.Token's ordinal gets its error set here. A blank or
     * whitespace-only text sets the required message through k0, anything else clears it with
     * k0(null). Any other element keeps whatever q() already holds, and the result is true exactly
     * when q() is null.
     */
    private fun validateElement(e: BaseFormElement<*>): Boolean {
        when (e.H()) {
            FormTag.Token.ordinal ->
                if (e.S().trim().toString().length == 0)
                    e.k0(getString(R.string.form_required))
                else
                    e.k0(null)
        }
        return e.q() == null
    }

    /**
     * Must run after onCreateView, since requireView throws without a view. recyclerView is
     * lateinit, so buildForm must come after this method. The back tap goes through
     * ThrottledClickListener and the shared back action.
     */
    private fun initViews() {
        backButtonLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        toolbarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        toolbarTitle?.setText(resources.getString(R.string.member_delete_user))
        recyclerView = requireView().findViewById(R.id.member_delete_form_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        backButtonLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                getBackAction().invoke()
            }
        })
    }

    /**
     * Maps a tag back to its FormTag by ordinal, e.g. 3 gives "token" and 0 gives "". A tag
     * matching no constant also gives "".
     */
    private fun getTagValue(tag: Int): String {
        val f = FormTag.values().firstOrNull { it.ordinal == tag }
        return f?.let { it.value } ?: ""
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun buildForm() {
        // Elements appear in the order they are declared. Both required headers reuse the
        // TokenHeader ordinal, so looking that tag up cannot pick a single header.
        if (isAdded && context != null) {
            // EmptyValueListener makes typing trigger nothing, so validation only happens when the
            // delete button is pressed.
            formBuilder = form(recyclerView, EmptyValueListener(), true) {
                textInputEditText(FormTag.UserId.ordinal) {
                    hint = resources.getString(R.string.member_user_id)
                    q0(5)
                    endIconMode = 0
                    inputType = 1
                    x0(1)
                    E0(userId)
                    enabled = false
                }
                textInputEditText(FormTag.Email.ordinal) {
                    hint = resources.getString(R.string.member_profile_email)
                    q0(5)
                    endIconMode = 0
                    inputType = 1
                    x0(2)
                    E0(email)
                    enabled = false
                }
                customLabel {
                    B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
                    z0("\u6CE8\u9500\u8D26\u53F7\u987B\u77E5\n" +
                            "\n" +
                            "1.\u5F53\u60A8\u63D0\u4EA4\u6CE8\u9500\u7533\u8BF7\u4E14\u901A\u8FC7\u8EAB\u4EFD\u6838\u9A8C\u540E\uFF0C\u60A8\u7684\u8D26\u6237\u5C06\u4F1A\u7ACB\u5373\u88AB\u6CE8\u9500" +
                            "\u3002\u8D26\u6237\u4E00\u7ECF\u6CE8\u9500\u5C06\u65E0\u6CD5\u590D\u539F\uFF0C\u8BF7\u60A8\u5728\u63D0\u4EA4\u6CE8\u9500\u7533\u8BF7\u524D\u4ED4\u7EC6" +
                            "\u9605\u8BFB\u672C\u987B\u77E5\u5E76\u8C28\u614E\u64CD\u4F5C\u3002\n" +
                            "\n" +
                            "2.\u6CE8\u9500\u6210\u529F\u540E\uFF0C\u60A8\u8D26\u6237\u4E0B\u7684\u6570\u636E\u548C\u4E2A\u4EBA\u4FE1\u606F\u5C06\u4F1A\u572815\u4E2A\u5DE5\u4F5C" +
                            "\u65E5\u5185\u88AB\u5220\u9664\u3002\n" +
                            "\n" +
                            "3.\u6CD5\u5F8B\u3001\u884C\u653F\u6CD5\u89C4\u53E6\u6709\u89C4\u5B9A\u7684\u60C5\u51B5\u4E0B\uFF0C\u6211\u4EEC\u4F1A\u4FDD\u5B58\u60A8" +
                            "\u8D26\u6237\u4E0B\u7684\u90E8\u5206\u6570\u636E\u548C\u4E2A\u4EBA\u4FE1\u606F\uFF0C\u6211\u4EEC\u4E0D\u4F1A\u518D\u6B21\u5C06\u8FD9\u4E9B\u6570" +
                            "\u636E\u548C\u4E2A\u4EBA\u4FE1\u606F\u7528\u4E8E\u65E5\u5E38\u4E1A\u52A1\u6D3B\u52A8\u4E2D\u3002\n" +
                            "\n" +
                            "4.\u6CE8\u9500\u6210\u529F\u540E\uFF0C\u60A8\u4ECD\u5E94\u5BF9\u60A8\u5728\u6CE8\u9500\u6210\u529F\u524D\u7684\u884C\u4E3A" +
                            "\u627F\u62C5\u76F8\u5E94\u7684\u8D23\u4EFB\u3002\n" +
                            "\n" +
                            "5.\u5982\u679C\u60A8\u5BF9\u8D26\u6237\u6CE8\u9500\u6709\u4EFB\u4F55\u7591\u95EE\u6216\u5EFA\u8BAE\uFF0C\u60A8\u53EF\u4EE5\u901A\u8FC7\u62E8" +
                            "\u625310000000000\u6216\u53D1\u9001\u90AE\u4EF6\u81F3support@helpdesk.example\u8054\u7CFB\u6211" +
                            "\u4EEC\u3002")
                    e0(false)
                    selectable = false
                    G0(isChinaMode)
                }
                requiredHeader(FormTag.TokenHeader.ordinal) {
                    e0(false)
                    G0(false)
                }
                // Built with G0(false); didSendEmailVerifyCode later calls G0(true) on this
                // element once a code has been sent.
                customEditText(FormTag.Token.ordinal) {
                    z0(resources.getString(R.string.form_verificationCode_email))
                    n0(resources.getString(R.string.member_form_register_verifycode))
                    i0(8388611)
                    e0(false)
                    x0(1)
                    G0(false)
                    s0(1)
                    q0(6)
                }
                requiredHeader(FormTag.TokenHeader.ordinal) {
                    e0(false)
                }
                button(FormTag.SendEmailVC.ordinal) {
                    E0(resources.getString(R.string.form_verificationCode_email_send))
                    F0(ContextCompat.getColor(requireContext(), R.color.color_white))
                    Y(ContextCompat.getColor(requireContext(), R.color.color_red))
                    e0(false)
                    // Any loading dialog is dismissed before the request starts. The reply arrives
                    // later through didSendEmailVerifyCode or didFailWithError.
                    T().add { s, formElement ->
                        Log.i(logTag, "nextAction :")
                        dismissLoadingDialog()
                        dataModel.requestEmailVerifyCode()
                    }
                }
                requiredHeader {
                    // The warning text is set only in China mode; otherwise the header keeps its
                    // default content.
                    if (isChinaMode) {
                        z0("-- \u6CE8\u9500\u540E\u8D26\u6237\u4E0D\u53EF\u6062\u590D\uFF0C\u8BF7\u8C28\u614E\u64CD\u4F5C --")
                    }
                    e0(false)
                }
                // Created with G0(false) and switched with G0(true) in didSendEmailVerifyCode. The
                // label depends on isChinaMode.
                button(FormTag.DeleteAccount.ordinal) {
                    E0(
                        if (isChinaMode)
                            resources.getString(R.string.member_agree_delete_user)
                        else
                            resources.getString(R.string.member_delete_user)
                    )
                    F0(ContextCompat.getColor(requireContext(), R.color.color_white))
                    Y(ContextCompat.getColor(requireContext(), R.color.color_red))
                    e0(false)
                    G0(false)
                    // validateForm must succeed before doDelete runs, because validateForm is what
                    // fills token, which doDelete reads.
                    T().add { s, formElement ->
                        if (validateForm()) {
                            doDelete()
                        }
                    }
                }
                requiredHeader {
                    e0(false)
                }
            }
        }
        // These renderers let formBuilder display the custom element types declared above.
        formBuilder.addRenderer(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.addRenderer(BasicFormSection(formBuilder, null).viewRenderer())
        formBuilder.addRenderer(TextInputBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.addRenderer(FormLabelBinder(requireContext(), formBuilder, null).renderer)
    }

    /**
     * Only elements with H() > -1 and U() true and p() true are checked. Any failure marks the
     * form invalid, but the loop still visits every remaining element. A passing element with a
     * non-empty FormTag value and non-empty text has its text stored. With an invalid form, an
     * alert is shown (if attached) and false is returned.
     */
    private fun validateForm(): Boolean {
        // 获取当前焦点视图并清除焦点
        view?.clearFocus()

        // One invalid element is enough to keep this false for the rest of the loop.
        var isValid = true
        formBuilder.elements.forEach { element ->
            if (element.H() > -1 && element.U()) {
                if (element.p()) {
                    val isElementValid = validateElement(element)
                    if (!isElementValid) {
                        isValid = false
                    } else {
                        val tag = getTagValue(element.H())
                        if (tag.isNotEmpty() && element.S().isNotEmpty()) {
                            when (element.H()) {
                                FormTag.Token.ordinal ->
                                    token = element.S()
                            }
                        }
                    }
                }
            }
        }
        if (isValid == false) {
            if (isAdded) {
                showAlertDialog(
                    this, requireContext(), getString(R.string.form_invalid_msg),
                    positiveButtonText = getString(R.string.common_confirm)
                )
            }
        }
        return isValid
    }

    /**
     * Needs a context, so it must first be touched while attached; onViewCreated touches it first
     * to set the delegate.
     */
    val dataModel: MemberDeleteDataModel by lazy {
        MemberDeleteDataModel(requireContext())
    }

    /**
     * Hides the keyboard and dismisses any loading dialog first. A null or empty token sends no
     * request and gives no message.
     */
    private fun doDelete() {
        hideKeyboard()
        dismissLoadingDialog()
        if ((token?.length ?: 0) > 0) {
            dataModel.deleteMember(token ?: "")
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press confirm. Only resultCode 1 pops this
     * fragment and then notifies the delegate; any other code, or null, just closes the dialog and
     * leaves the form open.
     */
    override fun didDeleteMember(result: String?, resultCode: Int?) {
        if (isAdded) {
            dismissFragmentDialogs(this)
            AlertDialog.Builder(requireContext()).apply {
                setMessage(result)
                setPositiveButton(this@MemberDeleteFormViewController.context?.getString(R.string.common_confirm)) { _, _ ->
                    when (resultCode) {
                        1 -> {
                            getBackAction().invoke()
                            delegate?.let {
                                it.didDeleteMember()
                            }
                        }
                    }
                }
                setCancelable(false)
            }.create().show()
        }
    }

    /**
     * Shows the reply first, then tries to pre-fill the token. It then reverses the send button's
     * colours and calls G0(true) on the delete button and token field. All of this happens only
     * while attached.
     */
    override fun didSendEmailVerifyCode(result: String?) {
        if (isAdded) {
            dismissFragmentDialogs(this)
            if (context != null) {
                showAlertDialog(
                    this, context!!, message = result,
                    positiveButtonText = context?.getString(R.string.common_confirm)
                )
            }
            try {
                // Captures exactly ten digits that follow a fixed prefix and optional whitespace.
                // For example, the prefix followed by " 0123456789" yields "0123456789", which E0
                // writes into the token field. A run of nine digits does not match, and the field
                // stays as typed.
                val regex = "\u522A\u9664Token:\\s*(\\d{10})".toRegex()
                val matchResult = regex.find(result ?: "")
                val token = matchResult?.groupValues?.getOrNull(1) // 获取匹配的 token 值
                if (token != null && token.length > 0) {
                    (formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.Token.ordinal))?.apply {
                        E0(token)
                    }
                }
            } catch (e: Exception) {

            }
            (formBuilder.getFormElement<FormButtonElement>(FormTag.SendEmailVC.ordinal))?.apply {
                F0(ContextCompat.getColor(requireContext(), R.color.color_red))
                Y(ContextCompat.getColor(requireContext(), R.color.color_white))
            }
            (formBuilder.getFormElement<FormButtonElement>(FormTag.DeleteAccount.ordinal))?.apply {
                G0(true)
            }
            (formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.Token.ordinal))?.apply {
                G0(true)
            }
        }
    }

    /**
     * Dismisses this fragment's dialogs and hands errorMsg and errorCode to showError. fatal,
     * redirectTo and dismissVCOnCancel are not used.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (isAdded) {
            dismissFragmentDialogs(this)
            showError(errorMsg, errorCode)
        }
    }


    /**
     * The arguments are read before any view exists, so the disabled fields can show them in
     * buildForm.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            userId = it.getString("UserId")
            email = it.getString("Email")
        }
        activity?.onBackPressedDispatcher?.let {
            // Passing this as lifecycle owner means the dispatcher only routes back presses to
            // this callback while the fragment is at least started, and drops it when the fragment
            // is destroyed.
            it.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    getBackAction().invoke()
                }
            })
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_member_delete_form_view_controller, container, false)
    }

    override fun onDestroy() {
        // removeFragmentById runs before super.onDestroy.
        removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Removes the listener added in onViewCreated, so a destroyed view cannot keep
        // re-registering back actions.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Analytics events are sent only when the "baiduAnalytics" preference is true; this pairs
        // with onPageStart in onResume under the same page name.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this, "${logTag}_onResume")
        if (isAdded && AppPreferences.getBoolean( "baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag)
        // Registers the back action right away, then again each time the back stack returns to its
        // depth at creation. Example: the depth is 2 here, another fragment pushes it to 3, and
        // popping back to 2 registers again.
        ActionRunner().register(getBackAction())
        // Register the back action again whenever this fragment is back on top of the stack
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
                ActionRunner().register(getBackAction())
            }
        }.also { parentFragmentManager.addOnBackStackChangedListener(it) }
        // Recorded after the listener is added but before any back-stack change can fire, so the
        // listener compares against the depth at creation.
        stateCode = parentFragmentManager.backStackEntryCount
        // The delegate is set before the form exists, so callbacks from the form's buttons reach
        // this fragment.
        dataModel.delegate = this
        // initViews must finish before buildForm, because buildForm reads the lateinit
        // recyclerView and would throw UninitializedPropertyAccessException otherwise.
        CoroutineScope(Dispatchers.Main).launch {
            run setupTask@ {
                initViews()
                return@setupTask
            }
            // 在主線程中運行表單初始化
            withContext(Dispatchers.Main) {
                buildForm()
            }
        }
    }

}
