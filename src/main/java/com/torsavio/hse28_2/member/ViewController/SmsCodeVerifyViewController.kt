/*
 * Runs the screen where the user enters or receives a mobile SMS verification code and has it
 * checked through MemeberRegisterFormDataModel. When the view is created it makes itself the
 * model's delegate and either resumes a countdown still running in the shared SessionTimer or
 * requests a new code. didRequestSmsCode then starts the SMS Retriever, the resend countdown and
 * the broadcast receiver. A code that is typed and confirmed, or delivered through onOTPReceived,
 * must be at least 8 characters; it is appended to verifyCodePairs and sent to verifyMobileCode.
 * On success, the register flow notifies the delegate and pops this screen, while the other path
 * submits the form and then pops back to the register form. Lifecycle callbacks repeatedly
 * unregister and re-register the receiver, catching the exception thrown when it is not
 * registered.
 */
package com.torsavio.hse28_2.member.ViewController

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.baidu.mobstat.StatService
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.Task
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.smsverification.MySMSBroadcastReceiver
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.showDialogWithContext
import com.torsavio.hse28_2.basic.model.showLoadingOverlay
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModel
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModelDelegate
import hk.com.squarefoot.app.R
import locale.LocaleHelper
import prefs.AppPreferences
import registration.RegisterSettings
import countdown.SessionTimer

/**
 * Bundle keys read back in onCreate: param1 holds the email, param2 the userId and param3 the
 * toolbar title.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val ARG_PARAM3 = "param3"

/**
 * A simple [Fragment] subclass.
 * Use the [SmsCodeVerifyViewController.newInstance] factory method to
 * create an instance of this fragment.
 */
class SmsCodeVerifyViewController : Fragment(), MySMSBroadcastReceiver.OTPReceiveListener, MemeberRegisterFormDataModelDelegate {

    /**
     * Set by the caller before use. In didMobileVerifyCodeCheck it decides whether a successful
     * check only notifies the delegate or goes on to submit the whole form.
     */
    var isRegisterFlow: Boolean = false

    companion object {
        /**
         * The tag for the debug log
         */
        val TAG = "MemberSmsCodeVerifyVC"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @param param3 Parameter 3.
         * @return A new instance of fragment SmsCodeVerifyViewController.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String, param3: String) =
                SmsCodeVerifyViewController().apply {
                    // The three strings go in positional order, so callers must pass email, userId
                    // and title in that order.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                        putString(ARG_PARAM3, param3)
                    }
                }
    }

    private var delegate: MemberSmsCodeVerifyViewControllerDelegate? = null
    val self: SmsCodeVerifyViewController by lazy {
        this
    }
    private var otpTextView: TextView? = null
    private var otpCode: String? = null

    fun setDelegate(p: MemberSmsCodeVerifyViewControllerDelegate?) {
        this.delegate = p
    }

    val receiver: MySMSBroadcastReceiver by lazy {
        MySMSBroadcastReceiver()
    }

    /**
     * Key/value pairs later handed to submitForm. Each confirm or received OTP appends another
     * "register_verifycode_mobile" pair, and this class never clears the list.
     */
    var verifyCodePairs: MutableList<Pair<String, String>> = mutableListOf()
    private var email: String = ""
    private var userId: String = ""
    private val model: MemeberRegisterFormDataModel by lazy {
        MemeberRegisterFormDataModel(requireContext())
    }
    private var title: String? = null

    private var toolBarBackLayout: RelativeLayout? = null
    private var toolBarTitleView: TextView? = null
    private var resendLayout: RelativeLayout? = null
    private var confirmLayout: RelativeLayout? = null
    private var confirmTextView: TextView? = null
    private var resendTextView: TextView? = null
    private var sendToPhoneTextView: TextView? = null
    private var errorMsgTextView: TextView? = null
    private var timer: CountDownTimer? = null
    /**
     * Set in onStop when a countdown existed while SessionTimer was running. onStart reads it once
     * and resets it to decide whether to resume the countdown.
     */
    private var timerCancelledOnStop: Boolean = false
    /**
     * Countdown length in milliseconds. The default of 180000 is 3 minutes, and startSmsRetriever2
     * replaces it with SessionTimer.lastTickMillis when that timer is still running.
     */
    private var millis: Long = 180000

    /**
     * Must run after the view exists, because every lookup goes through requireView(), which
     * throws before onCreateView has returned a view.
     */
    private fun bindViews() {
        val colorWhite = R.color.colorWhite
        val color_LightGray = R.color.color_LightGray

        this.toolBarBackLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        this.toolBarTitleView = requireView().findViewById(R.id.tv_tool_bar_title)
        this.toolBarTitleView?.text = this.title
        this.toolBarBackLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createBackAction()
                    .invoke()
            }
        })

        this.resendLayout = requireView().findViewById(R.id.rl_resend)
        this.confirmLayout = requireView().findViewById(R.id.rl_confirm)
        this.confirmTextView = requireView().findViewById(R.id.tv_confirm)
        this.resendTextView = requireView().findViewById(R.id.tv_resend)
        this.otpTextView = requireView().findViewById(R.id.otpTxtView)

        this.errorMsgTextView = requireView().findViewById(R.id.tv_error_msg)
        this.sendToPhoneTextView = requireView().findViewById(R.id.tv_send_to_phone)

        this.otpTextView?.clearFocus()
        // Setup views with styling
        this.resendTextView?.applyTextViewStyleDefaults(requireContext(), color_LightGray, color_LightGray, textSize = 14, textStyle = 1)
        // Grey styling marks resend as not yet available; the countdown's onFinish switches it to
        // the gainsboro style when resend is enabled.
        this.resendLayout?.background = requireContext().createRoundedButtonDrawable(
                R.color.color_superLightGray,
                R.color.color_Gray
        )

        this.confirmTextView?.applyTextViewStyleDefaults(requireContext(), colorWhite, colorWhite, textSize = 14, textStyle = 1)
        this.confirmLayout?.background = requireContext().createRoundedButtonDrawable(
                R.color.color_Lighthse28green,
                R.color.color_hse28green
        )

        // Resend restyles the button grey and asks the model for a new code with the same email,
        // the first LocaleHelper language code and userId. The answer arrives in
        // didRequestSmsCode, which restarts the retriever and countdown.
        this.resendLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                val color_LightGray = R.color.color_LightGray
                Log.i(TAG, "SMS Retriever rl_resend")
                this@SmsCodeVerifyViewController.resendTextView?.applyTextViewStyleDefaults(requireContext(), color_LightGray, color_LightGray, textSize = 14, textStyle = 1)
                this@SmsCodeVerifyViewController.resendLayout?.background = requireContext().createRoundedButtonDrawable(
                        R.color.color_superLightGray,
                        R.color.color_Gray
                )
                model.requestSmsCode(
                        "",
                        email,
                        LocaleHelper(
                                requireContext()
                        )
                                .languageCodes[0],userId
                )
            }
        })

        // The confirm button lets the user verify a code typed by hand, as an alternative to
        // automatic retrieval.
        this.confirmLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                Log.i(TAG, "SMS Retriever rl_confirm")
                // Always take the code currently shown in the input field
                otpCode = otpTextView?.text.toString()
                // Elvis binds tighter than >=, so a missing code counts as length 0. For example,
                // "1234567" (7 characters) shows the invalid-code message, while "12345678" goes
                // to verifyMobileCode.
                if (otpCode?.length ?: 0 >= 8) {
                    this@SmsCodeVerifyViewController.hideKeyboardForFragment()
                    errorMsgTextView?.text = ""
                    verifyCodePairs.add(Pair("register_verifycode_mobile", otpCode ?: ""))
                    model.verifyMobileCode(otpCode ?: "", email)
                } else {
                    errorMsgTextView?.text = getString(R.string.member_form_please_input_vaild_code)
                }
            }
        })
    }

    /**
     * Create a backAction callback for handling back press events.
     * It will pop the current fragment from the navigation stack and
     * cancel any active timers and unregister receivers.
     *
     * @return A callback function that handles the back action.
     */
    private fun createBackAction(): () -> Unit {
        // Each call builds a fresh lambda. The isAdded guard keeps requireActivity from throwing
        // after detach. The timer is cancelled before unregistering, so it stays cancelled even
        // when the receiver was not registered and the catch runs.
        return {
            // Check if fragment is attached to an activity
            if (isAdded) {
                try {
                    // Cancel the countdown timer
                    this.timer?.cancel()
                    requireActivity().unregisterReceiver(receiver)
                } catch (e: IllegalArgumentException) {
                    Log.e(TAG, "Receiver not registered")
                }
                // Pop up the current fragment from the back stack
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Create a popAction callback for handling pop back stack events.
     * It will unregister the SMS receiver and pop back to the
     * register form after a successful registration.
     *
     * @return A callback function that handles the pop action.
     */
    fun createPopAction(): () -> Unit {
        // Used as the confirm action of the success dialog. It pops immediately and inclusively to
        // the back-stack entry named "MemeberRegisterFormViewController", removing that form and
        // every fragment above it.
        return {
            try {
                requireActivity().unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Receiver not registered")
            }
            parentFragmentManager.popBackStackImmediate(
                    "MemeberRegisterFormViewController",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
    }

    /**
     * SEND_PERMISSION limits broadcasts to senders holding the SMS Retriever permission. The
     * overload that takes flags only exists from API 26, so older devices use the four-argument
     * form without RECEIVER_EXPORTED.
     */
    fun registerSmsReceiver() {
        receiver.setOtpReceiveListener(this@SmsCodeVerifyViewController)
        val intentFilter = IntentFilter()
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireActivity().registerReceiver(
                    receiver,
                    intentFilter,
                    SmsRetriever.SEND_PERMISSION,
                    null,
                    Context.RECEIVER_EXPORTED
            )
        } else {
            requireActivity().registerReceiver(receiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
        }
    }

    /**
     * Starts Play Services listening for the SMS, then restarts the resend countdown and registers
     * the receiver. It is called after a code request, on first view creation when SessionTimer is
     * running, and from onStart.
     */
    fun startSmsRetriever2() {
        // Start listening for a matching SMS message.
        val task: Task<Void> = SmsRetriever.getClient(requireActivity()).startSmsRetriever()
        task.addOnSuccessListener {
            Log.i(TAG, "SMS Retriever starts")
        }.addOnFailureListener { e ->
            this.otpTextView?.text = ""
            Log.e(TAG, "Error")
        }
        try {
            // Resumes from the shared timer's last tick when one is running. For example, a
            // lastTickMillis of 95000 restarts the countdown at 95 seconds instead of 180.
            if (SessionTimer.running) {
                millis = SessionTimer.lastTickMillis
            }else {
                millis = 180000  //3min
                Log.i(MemeberRegisterFormViewController.TAG, "Timer.newInstance() " + SessionTimer.lastTickMillis / 1000)
            }
        } catch (e: NumberFormatException) {
            Log.e(TAG, "format invalid")
        }
        // The shared SessionTimer is restarted with the same value so that it keeps counting
        // across fragment instances and stops.
        SessionTimer.startTimer(this.millis)

        // Create a countdown timer for resendSmsTimer
        this.timer?.cancel()
        this.timer = object : CountDownTimer(this.millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (this@SmsCodeVerifyViewController.isAdded) {
                    // Each tick stores the remaining milliseconds and shows whole seconds by
                    // integer division, so 94999 ms displays as 94.
                    AppPreferences.put("resendSmsTimer", millisUntilFinished.toString())
                    // Update the UI to show the remaining time
                    this@SmsCodeVerifyViewController.resendTextView?.text = getString(R.string.member_form_resend_in_sec, (millisUntilFinished / 1000).toString())
                }
            }

            // Also invoked directly from onOTPReceived and onStart, not only when the countdown
            // ends. It re-enables resend and input and unregisters the receiver, so an SMS
            // arriving after the countdown ends is no longer picked up.
            override fun onFinish() {
                val color_black = R.color.color_black
                Log.i(TAG, "onFinish")
                if (this@SmsCodeVerifyViewController.isAdded) {
                    this@SmsCodeVerifyViewController.resendLayout?.isEnabled = true
                    this@SmsCodeVerifyViewController.otpTextView?.isEnabled = true
                    // Update the UI to show the finish time
                    this@SmsCodeVerifyViewController.resendTextView?.text = getString(R.string.member_form_resend)
                    this@SmsCodeVerifyViewController.resendTextView?.applyTextViewStyleDefaults(requireContext(), color_black, color_black, textSize = 14, textStyle = 1)
                    this@SmsCodeVerifyViewController.resendLayout?.background = requireContext().createRoundedButtonDrawable(
                            R.color.color_Darkgainsboro,
                            R.color.color_gainsboro
                    )
                    try {
                        requireActivity().unregisterReceiver(this@SmsCodeVerifyViewController.receiver)
                    } catch (e: IllegalArgumentException) {
                        Log.e(TAG, "Receiver not registered")
                    }
                }
            }
        }
        // Resend stays disabled for the whole countdown; only onFinish enables it again.
        this.resendLayout?.isEnabled = false
        this.timer?.start()

        registerSmsReceiver()
    }

    override fun didCloudflareTurnstile(html: String?) {
    }

    override fun didEmailCheck(result: Boolean, msg: String?) {
    }

    /**
     * Any model failure closes open dialogs and overlays and shows errorMsg in the error line, but
     * only while the fragment is attached.
     */
    override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?,
            tag: String?
    ) {
        if (this@SmsCodeVerifyViewController.isAdded) {
            this@SmsCodeVerifyViewController.dismissFragmentDialogs()
            this@SmsCodeVerifyViewController.errorMsgTextView?.text = errorMsg
        }
    }

    override fun didForgotPasswordWithCode(email: String, userId: String, emailVerifyCode: String) {
    }

    override fun didMemeberRegisterForm(
            tag: MemeberRegisterFormDataModel.TAG,
            result: Boolean,
            msg: String?
    ) {
    }

    /**
     * Answer to verifyMobileCode from either the confirm button or onOTPReceived.
     */
    override fun didMobileVerifyCodeCheck(result: Boolean, msg: String?) {
        // Dismiss any open dialogs / loading overlays
        if (this@SmsCodeVerifyViewController.isAdded) {
            this@SmsCodeVerifyViewController.dismissFragmentDialogs()
        }

        val statusResult: Boolean = result

        if (statusResult) {
            // The register flow only reports success to the delegate and pops this screen. The
            // other path shows a loading overlay and submits every collected pair, with the result
            // arriving in didSubmitForm.
            if (isRegisterFlow) {
                delegate?.didMobileVerify()
                if (this@SmsCodeVerifyViewController.isAdded) {
                    this@SmsCodeVerifyViewController.parentFragmentManager.popBackStack()
                }
            } else {
                if (this@SmsCodeVerifyViewController.isAdded) {
                    this@SmsCodeVerifyViewController.showLoadingOverlay()
                }
                this@SmsCodeVerifyViewController.model.submitForm(this.verifyCodePairs)
            }

        } else {
            this@SmsCodeVerifyViewController.errorMsgTextView?.text = msg
        }
    }

    override fun didPhoneCheck(canSendSms: Boolean, phone_email_status: String?, waiting_for_email_verify: String?, msg: String?) {
    }

    /**
     * The model's message is shown whatever result is, and the retriever and countdown start
     * whenever the fragment is attached.
     */
    override fun didRequestSmsCode(result: Boolean, msg: String?) {
        this@SmsCodeVerifyViewController.sendToPhoneTextView?.text = msg
        if (this@SmsCodeVerifyViewController.isAdded) {
            startSmsRetriever2()
        }
    }

    /**
     * On success, both the shared SessionTimer and the local countdown stop, so a later visit
     * requests a new code instead of resuming. Confirming the dialog runs createPopAction.
     */
    override fun didSubmitForm(result: Boolean, msg: String?) {
        if (result) {
            SessionTimer.stopTimer()
            // Stop the timer if it's running
            this.timer?.cancel()
            // Show success dialog and pop back on confirm
            if (this@SmsCodeVerifyViewController.isAdded) {
                this@SmsCodeVerifyViewController.dismissFragmentDialogs()
                this@SmsCodeVerifyViewController.showDialogWithContext(
                        this@SmsCodeVerifyViewController.requireContext(),
                        cancelText = null,
                        message = msg,
                        confirmText = getString(R.string.common_confirm),
                        onConfirmClick = createPopAction()
                )
            }
        } else if (this@SmsCodeVerifyViewController.isAdded) {
            this@SmsCodeVerifyViewController.dismissFragmentDialogs()
            this@SmsCodeVerifyViewController.errorMsgTextView?.text = msg
        }
    }

    override fun didVerifyCodeCheck(result: Boolean, msg: String) {
    }

    override fun didrequestPrivacyTerms(register: RegisterSettings?) {
    }

    /**
     * Missing argument strings become the text "null" through toString. Without arguments at all,
     * email and userId stay empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            this.email = it.getString(ARG_PARAM1).toString()
            this.userId = it.getString(ARG_PARAM2).toString()
            this.title = it.getString(ARG_PARAM3).toString()
        }
        // Add back-press callback
        activity?.onBackPressedDispatcher?.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    // The callback is registered with this fragment as lifecycle owner, so it only
                    // handles back presses while the fragment is at least started, and it is
                    // removed when the fragment is destroyed.
                    override fun handleOnBackPressed() {
                        createBackAction().invoke()
                    }
                }
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,

            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_member_sms_code_verify_view_controller, container, false)
    }

    /**
     * removeFragmentById runs with this fragment's container id before the superclass teardown.
     */
    override fun onDestroy() {
        // Remove this fragment by it's id
        this.removeFragmentById(this.id)
        super.onDestroy()
    }

    /**
     * Fill in the received code and verify it.
     */
    override fun onOTPReceived(otp: String) {
        // Unregistering at once prevents a second retrieval broadcast from running this method
        // again.
        requireActivity().unregisterReceiver(this.receiver)

        otpCode = otp
        otpTextView?.text = otp.toString()
        otpTextView?.isEnabled = false
        resendLayout?.visibility = View.GONE
        // Calling onFinish directly applies the finished-countdown UI without waiting. cancel then
        // stops further ticks, and stopping SessionTimer keeps later visits from resuming this
        // countdown.
        timer?.onFinish()
        timer?.cancel()
        SessionTimer.stopTimer()
        if (otpCode == null) {
            otpCode = otpTextView?.text.toString()
        }
        // Same 8-character rule as the confirm button. Here the loading overlay is shown before
        // the check; a shorter code re-enables the field and shows resend again for manual entry.
        if (otpCode?.length ?: 0 >= 8) {
            this.hideKeyboardForFragment()
            this.showLoadingOverlay()
            errorMsgTextView?.text = ""
            verifyCodePairs.add(Pair("register_verifycode_mobile", otpCode ?: ""))
            model.verifyMobileCode(otpCode ?: "", email)
        } else {
            errorMsgTextView?.text = getString(R.string.member_form_please_input_vaild_code)
            otpTextView?.setEnabled(true)
            resendLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Shows a fixed text rather than a string resource, and only while attached.
     */
    override fun onOTPTimeOut() {
        if (this@SmsCodeVerifyViewController.isAdded) {
            this@SmsCodeVerifyViewController.errorMsgTextView?.text = "onOTPTimeOut"
        }
    }

    /**
     * The Baidu page-end event is sent only when the "baiduAnalytics" preference is true, paired
     * with the page start sent in onResume under the same TAG.
     */
    override fun onPause() {
        super.onPause()
        if (this@SmsCodeVerifyViewController.isAdded) {
            // Log page
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                com.baidu.mobstat.StatService.onPageEnd(this@SmsCodeVerifyViewController.requireContext(), TAG)
            }
        }
    }

    /**
     * Screen-view logging always runs, with the suffix separating resumes from the initial view
     * logged in onViewCreated; the Baidu page start follows the same preference check as onPause.
     */
    override fun onResume() {
        super.onResume()

        // Log screen view
        this.logFragmentScreenView(TAG+"_onResume")
        if (this@SmsCodeVerifyViewController.isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(this@SmsCodeVerifyViewController.requireContext(), TAG)
            }
        }
    }

    /**
     * The receiver is unregistered first so that registering again does not stack a second
     * registration.
     */
    override fun onStart() {
        super.onStart()
        try {
            requireActivity().unregisterReceiver(this.receiver)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Receiver not registered")
        }
        Log.i(TAG, "SMS Retriever registerBroadcastReceiver")
        registerSmsReceiver()
        // If the shared timer outlived the stop, the countdown resumes from its last tick.
        // Otherwise the old timer's onFinish is called so the screen shows resend as available
        // instead of starting a new countdown.
        if (timerCancelledOnStop) {
            timerCancelledOnStop = false
            // A countdown that ran out while stopped enables resend instead of starting anew.
            if (SessionTimer.running) startSmsRetriever2() else this.timer?.onFinish()
        }
    }

    /**
     * Only the local CountDownTimer is cancelled here. SessionTimer keeps running, which is what
     * lets onStart resume from its last tick.
     */
    override fun onStop() {
        Log.i(TAG, "onStop")
        super.onStop()
        try {
            // The flag is set before cancel and unregister, so it survives even when unregistering
            // throws.
            if (this.timer != null && SessionTimer.running) {
                timerCancelledOnStop = true
            }
            this.timer?.cancel()
            requireActivity().unregisterReceiver(this.receiver)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Receiver not registered")
        }
    }

    /**
     * The model's delegate is set before any request is made, so the replies reach this fragment's
     * callbacks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Log screen view
        this.logFragmentScreenView(TAG)
        bindViews()
        model.delegate = this
        // Resume a running countdown, otherwise request a new SMS code
        timerCancelledOnStop = false
        // A running SessionTimer means a code was already sent recently, so the countdown resumes
        // without sending a new SMS.
        if (SessionTimer.running) {
            startSmsRetriever2()
        }else{
            model.requestSmsCode("",email, LocaleHelper(requireContext()).languageCodes[0],userId)
        }
    }
}
