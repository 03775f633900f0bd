/*
 * Shows the result of an email verification step: the email string passed to newInstance goes to
 * MemeberRegisterFormDataModel once the view exists, and the model's delegate callbacks write its
 * message or error into the description text. The system back button, the login link and the
 * toolbar back button all run the same pop action on the parent fragment manager. A back stack
 * listener re-arms that action through ActionRunner whenever the stack depth returns to the value
 * recorded when this view was built.
 */
package com.torsavio.hse28_2.member.ViewController

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModel
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModelDelegate
import registration.RegisterSettings
import app.swipe.ActionRunner
import hk.com.squarefoot.app.R

class MemberEmailVerifyViewController : ErrorHandlingFragment(), MemeberRegisterFormDataModelDelegate {
    // 0. SET UP METHOD
    private var argString: String? = null
    private var argInt: Int? = null
    private val screenTag: String = "MemberEmailVerifyVC"
    /**
     * Held as a field so the same instance can be removed in onDestroyView; a new lambda there
     * would not match the registered one.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { dismissIfTopOfStack() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            argString = it.getString(ARG_PARAM1)
            // Bundle.getInt yields 0 when the key is absent, so argInt is non-null whenever
            // arguments exist.
            argInt = it.getInt(ARG_PARAM2)
        }
        // Bound to this fragment as lifecycle owner, so the callback stops taking back presses
        // once the fragment is destroyed; while enabled it replaces the default back behaviour.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backActionFor().invoke()
            }
        })
    }

    override fun onDestroyView() {
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_member_email_verify_view_controller, container, false)
    }

    //MARK: ACTIONS
    private val formDataModel by lazy { createFormDataModel() }
    /**
     * Built lazily because requireContext throws before the fragment is attached; its first use is
     * in onViewCreated.
     */
    private fun createFormDataModel() =  MemeberRegisterFormDataModel(requireContext())
    @JvmName("getFormDataModelFn") private fun getFormDataModel() = formDataModel

    //MARK: UI
    private var descriptionView: TextView? = null
    private var loginView: TextView? = null

    private var toolBarBack: RelativeLayout? = null
    private var toolBarTitle: TextView? = null

    //MARK: BACK NAV
    private fun createPopAction(): () -> Unit = {
        if (isAdded) {
            // Guarded by isAdded because parentFragmentManager throws once the fragment is
            // detached, for example when a click arrives after removal.
            parentFragmentManager.popBackStack()
        }
    }
    /**
     * Every back path goes through here, so one change covers the system back, the login link and
     * the toolbar button.
     */
    private fun backActionFor(): () -> Unit {
        return createPopAction()
    }

    // Re-registers the back action once this screen is the top of the back stack again.
    private fun dismissIfTopOfStack() {
        if (!isAdded) return
        // Example: if this view was created with 2 entries, pushing another screen makes it 3 and
        // nothing happens; popping back to 2 sets the pop action again.
        if (parentFragmentManager.backStackEntryCount != stateCode) return
        ActionRunner().setAction(createPopAction())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, screenTag)
        ActionRunner().setAction(createPopAction())
        // Added on every onViewCreated and removed in onDestroyView, so only one is registered.
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        stateCode = parentFragmentManager.backStackEntryCount

        getFormDataModel().delegate = this
        argString?.let {
            // Runs on every onViewCreated, so a view recreated when coming back from the back
            // stack sends the verification again.
            getFormDataModel().verifyEmail(it)
        }

        descriptionView = requireView().findViewById(R.id.tv_member_email_verify_desc)

        loginView = requireView().findViewById(R.id.tv_login)
        loginView?.setTextColor(
            createColorStateListFromResources(
                requireContext(),
                R.color.color_acticePressGary,
                R.color.color_acticeNormalBlue,
                android.R.attr.state_pressed
            )
        )
        loginView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // The login link opens no screen itself; it pops this screen just like the back
                // buttons.
                backActionFor().invoke()
            }
        })

        // custom top bar
        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        toolBarTitle?.text = getString(R.string.member_form_email_verify)
        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                backActionFor().invoke()
            }
        })


    }


    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MemberEmailVerifyViewController.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: Int) =
            MemberEmailVerifyViewController().apply {
                arguments = Bundle().apply {
                    // param1 becomes argString in onCreate, which onViewCreated passes to
                    // verifyEmail; the keys must match those read there.
                    putString(ARG_PARAM1, param1)
                    putInt(ARG_PARAM2, param2)
                }
            }
    }

    //MARK: delegate
    override fun didMemeberRegisterForm(
        tag: MemeberRegisterFormDataModel.TAG,
        result: Boolean,
        msg: String?
    ) {
        // Shown for every tag and result; a null msg leaves the description empty.
        descriptionView?.text = msg
    }

    override fun didrequestPrivacyTerms(register: RegisterSettings?) {
    }

    override fun didRequestSmsCode(result: Boolean, msg: String?) {
    }

    override fun didPhoneCheck(
        canSendSms: Boolean,
        phone_email_status: String?,
        waiting_for_email_verify: String?,
        msg: String?
    ) {
    }

    override fun didEmailCheck(result: Boolean, msg: String?) {
    }

    override fun didSubmitForm(result: Boolean, msg: String?) {
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: String?
    ) {
        // Only errorMsg is shown; errorCode, fatal, redirectTo and the other flags are ignored by
        // this screen.
        descriptionView?.text = errorMsg
    }

    override fun didVerifyCodeCheck(result: Boolean, msg: String) {
    }

    override fun didMobileVerifyCodeCheck(result: Boolean, msg: String?) {
    }

    override fun didCloudflareTurnstile(html: String?) {
    }

    override fun didForgotPasswordWithCode(
        email: String,
        userId: String,
        emailVerifyCode: String
    ) {
    }


}
