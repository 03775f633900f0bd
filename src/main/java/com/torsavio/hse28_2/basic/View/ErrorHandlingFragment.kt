/*
 * Turns error codes from data-model callbacks into alert dialogs, silent retries, in-app redirects
 * or store and update screens, and also handles the notification-permission check and reminder
 * flow. showError is the hub: it dismisses any dialog it is tracking, picks a branch by error
 * code, stores the new dialog in alertDialog and shows it only if the fragment is still attached
 * and the activity is not finishing. The retry state (retryCount, lastErrorMsg, lastErrorCode,
 * initialErrorPending, autoRetryPending) is shared between showError, the delayed retry helpers
 * and the two Splash_DataModelDelegate callbacks. Because onStart sets this fragment as
 * splashModel's delegate, retry loops started from showError can come back here. Notification
 * status is saved in AppPreferences and compared on each submit, so analytics and token checks run
 * from every entry point with the same rules.
 */
package com.torsavio.hse28_2.basic.View

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.torsavio.hse28_2.Settings.Settings_DataModel
import com.torsavio.hse28_2.Splash.model.Splash_DataModel
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.model.*
import com.torsavio.hse28_2.member.Model.Member_DataModel
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import hk.com.squarefoot.app.R
import app.search.AppNavigation
import prefs.AppPreferences
import webview.WebViewActivity

/**
 * Subclasses reuse the dialog and retry handling by setting retryAction, cancelAction,
 * dismissAction and dialogTitle before an error arrives. showError reads those values when it
 * builds each dialog.
 */
open class ErrorHandlingFragment : Fragment(), Splash_DataModelDelegate {
    /**
     * Only one dialog is tracked at a time. showError dismisses the current one before it builds
     * the next, and onDestroyView drops the reference.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Callbacks wired into dialog buttons by showError. When one is null, most branches fall back
     * to defaultAction or leave the button without an action.
     */
    var retryAction: (() -> Unit)? = null
    var cancelAction: (() -> Unit)? = null
    var dismissAction: (() -> Unit)? = null
    var dialogTitle: String? = null
    /**
     * Counts automatic retries. didFailWithError and didSubmitSplash stop retrying once it reaches
     * 5, the "20010" branch retries silently only while it is 0, and onDestroyView is the only
     * place that resets it.
     */
    var retryCount: Int = 0
    var redirectTarget: String? = null
    var pendingData: String? = null
    private var lastErrorMsg: String? = null
    private var lastErrorCode: String? = null
    var loadingLayout: FrameLayout? = null
    var stateCode: Int = 0
    var statusCode: Int = 0
    private val logTag = "BaseFragment"
    /**
     * These two flags stage the "20004" handling. The first "20004" clears initialErrorPending,
     * and the delayed resetAutoRetry clears autoRetryPending. Only when both are false does a
     * later "20004" show a dialog.
     */
    var initialErrorPending = true
    var autoRetryPending = true
    var scratchBuffer = byteArrayOf()

    /**
     * Pops the back stack only when it has more than one entry, so the fragment at the root is
     * never popped. The isAdded check keeps parentFragmentManager from being read while detached,
     * which would throw.
     */
    val defaultAction: (() -> Unit) by lazy {
        {
            if (isAdded && parentFragmentManager.backStackEntryCount > 1) {
                parentFragmentManager.popBackStack()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up from the inflated view. This stays null if the layout has no fl_loading, and
        // the `?.let` calls in showError then skip the loading view.
        loadingLayout = view.findViewById(R.id.fl_loading)
    }

    /**
     * requireContext throws when the fragment is detached, so these lazy models must first be read
     * while attached. onStart does that for splashModel.
     */
    val splashModel: Splash_DataModel by lazy {
        Splash_DataModel(requireContext())
    }

    private val memberModel: Member_DataModel by lazy {
        Member_DataModel(requireContext())
    }

    private val settingsModel: Settings_DataModel by lazy {
        Settings_DataModel(requireContext())
    }

    /**
     * Chooses the store button label: the Google Play string when isGooglePlayAvailable reports
     * true, otherwise the Huawei string.
     */
    fun getStoreName(context: Context): String {
        if (isGooglePlayAvailable(context)) {
            return getString(R.string.common_google_play)
        } else {
            return getString(R.string.common_huawei_app)
        }
    }

    /**
     * Launched by the "20403" branch to open the web view. Any result other than RESULT_OK shows a
     * failure dialog whose button runs defaultAction, and RESULT_OK does nothing more. Registering
     * at field initialisation satisfies the rule that launchers must be registered before the
     * fragment is created.
     */
    private val settingsLauncher = registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode != Activity.RESULT_OK) {
            showFragmentAlertDialog(
                requireContext(),
                alertTitle = getString(R.string.common_challenge_fail),
                maskBtnTitle = getString(R.string.common_confirm),
                maskBtnAction = defaultAction,
                showErrorColor = false,
                showCube = false,
            )
        }
    }

    /**
     * Entry point for the notification flow. It returns at once when the fragment is not attached,
     * because requireContext would throw.
     */
    fun requestNotificationPermission() {
        if (!isAdded) {
            return
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, and when the
        // permission is already granted, the status is submitted directly without a prompt.
        if (Build.VERSION.SDK_INT >= 33) {
            val context = requireContext()
            if (!hasNotificationPermission(context)) {
                notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
            } else {
                submitNotificationSettings()
            }
        } else {
            submitNotificationSettings()
        }
    }

    /**
     * The callback ignores whether the user granted the permission and always resubmits.
     * submitNotificationSettings reads the real enabled state itself.
     */
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        submitNotificationSettings()
    }

    /**
     * Reads whether notification channels are enabled, logs an analytics event when that state
     * differs from the stored one, and then reports a push token. It uses the FCM token in HK mode
     * when Google Play is available, and otherwise the stored getuiCID.
     */
    private fun submitNotificationSettings() {
        if (!isAdded) {
            return
        }
        val notificationManagerCompat = NotificationManagerCompat.from(requireContext())
        val areNotificationsEnabled = areNotificationChannelsEnabled(notificationManagerCompat)

        Log.i("didSubmitSettings", "notificationsIsEnabled:$areNotificationsEnabled")

        // The status string is stored under notificationStatus. For example, stored
        // "notification_disabled" and a current enabled state give "notification_enabled", which
        // is saved and logged once. Later calls with the same state log nothing.
        val status = if (areNotificationsEnabled) "notification_enabled" else "notification_disabled"
        var notificationStatus = AppPreferences.getString("notificationStatus", "")
        if (notificationStatus != status) {
            notificationStatus = status
            AppPreferences.setString("notificationStatus", notificationStatus)
            val stringObjectMap = mapOf(
                "APPLICATION_ID" to "hk.com.squarefoot.app",
                "VERSION_NAME" to "9.11.0"
            )
            logAnalyticsEvent(requireContext(), notificationStatus, stringObjectMap)
        }

        val getuiCID = AppPreferences.getString("getuiCID", "")
        // FCM is asked for its token only when CNorHKmode is "HK" and Google Play is available.
        // The token is handled asynchronously in onFcmTokenFetched, so this method returns before
        // the token arrives.
        if (AppPreferences.getString("CNorHKmode") == "HK" && isGooglePlayAvailable(requireContext())) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                onFcmTokenFetched(getuiCID, areNotificationsEnabled, task)
            }
            return
        } else {
            // Without FCM, the check runs only when a non-empty getuiCID is stored. The empty
            // string is passed for both token arguments.
            if (!isAdded || getuiCID!!.isEmpty()) {
                return
            }
            memberModel.checkFcmToken("", "", getuiCID, areNotificationsEnabled)
            return
        }
    }

    /**
     * Runs in the FCM completion listener. A failed task is only logged, so neither memberModel
     * nor deviceID is touched.
     */
    private fun ErrorHandlingFragment.onFcmTokenFetched(cid: String?, enabled: Boolean, task: Task<*>) {
        if (!task.isSuccessful) {
            Log.w(logTag, "Fetching FCM registration token failed", task.exception)
            return
        }

        // The fragment may have detached while the token was fetched, so the server check is
        // skipped then. The deviceID preference is still written below.
        if (isAdded) {
            memberModel.checkFcmToken(task.result as String, task.result as String, cid, enabled)
        }
        val result = task.result as String
        val msg = "firebase token:$result"
        AppPreferences.setString("deviceID", result)
        Log.d(logTag, msg)
    }

    /**
     * Shows a "go to settings" reminder only when notifications are disabled. Each of three age
     * bands of the stored reminder timestamp shows it at most once, tracked by its own boolean
     * preference.
     */
    fun showNotificationReminder() {
        if (!isAdded) {
            return
        }
        val notificationManagerCompat = NotificationManagerCompat.from(requireContext())
        val areNotificationsEnabled = areNotificationChannelsEnabled(notificationManagerCompat)
        if (!areNotificationsEnabled) {
            // Defaults to 0 when nothing is stored. The difference from now is then the whole
            // epoch time, so the reminder falls into the last band.
            val notificationTimestamp = AppPreferences.getLong("notificationReminderCountTimes", 0L)
            val now = System.currentTimeMillis()
            val diff = now - notificationTimestamp
            // Integer division drops partial minutes. For example, 604,859,999 ms gives 10080
            // minutes.
            val minutes = diff / (1000 * 60) // Difference in minutes

            // The bands are 10080–43200, 43200–172800 and above 172800 minutes, and the first
            // match wins. For example, 43200 minutes lands in the first band, 100000 in the
            // second, and anything under 10080 returns without a dialog.
            when {
                10080 <= minutes && 43201 > minutes -> {
                    val notificationReminderOneWK =
                        AppPreferences.getBoolean("notificationReminderOneWK", false)
                    if (notificationReminderOneWK) {
                        return
                    }
                    // The flag is set before the dialog is shown, so a reminder counts as used
                    // even if the dialog is then dismissed.
                    AppPreferences.setBoolean("notificationReminderOneWK", true)
                }

                43200 <= minutes && 172801 > minutes -> {
                    val notificationReminderThirtyDays = AppPreferences.getBoolean("notificationReminderTHIRTYDAYS", false)
                    if (notificationReminderThirtyDays) {
                        return
                    }
                    AppPreferences.setBoolean("notificationReminderTHIRTYDAYS", true)
                }

                minutes > 172800 -> {
                    val notificationReminderNinetyDays = AppPreferences.getBoolean("notificationReminderNINETYDAYS", false)
                    if (notificationReminderNinetyDays) {
                        return
                    }
                    AppPreferences.setBoolean("notificationReminderNINETYDAYS", true)
                }

                else -> return
            }
        } else {
            return
        }

        if (!isAdded) {
            return
        }
        // The confirm button runs createOpenSettingsAction, which arms pendingSettingsReturn so
        // that onResume can react when the user comes back from system settings.
        showFragmentAlertDialog(
            requireContext(),
            alertTitle = resources.getString(R.string.common_notice_reminder_msg_title),
            alertMsg = resources.getString(R.string.common_notice_reminder_msg),
            maskBtnTitle = resources.getString(R.string.common_go_to),
            cancelBtnTitle = resources.getString(R.string.common_cancel),
            maskBtnAction = createOpenSettingsAction(),
            showCube = true
        )
    }

    /**
     * Set only by createOpenSettingsAction and cleared on the next onResume. It limits the
     * post-settings check to one resume.
     */
    private var pendingSettingsReturn = false

    /**
     * On returning from the settings screen with notifications now enabled, this clears the
     * reminder timestamp and all three band flags and resubmits the status. If they are still
     * disabled, nothing changes.
     */
    override fun onResume() {
        super.onResume()
        if (pendingSettingsReturn && isAdded) {
            pendingSettingsReturn = false
            val areEnabled = areNotificationChannelsEnabled(NotificationManagerCompat.from(requireContext()))
            if (areEnabled) {
                AppPreferences.setLong("notificationReminderCountTimes", 0L)
                AppPreferences.setBoolean("notificationReminderNINETYDAYS", false)
                AppPreferences.setBoolean("notificationReminderTHIRTYDAYS", false)
                AppPreferences.setBoolean("notificationReminderOneWK", false)
                submitNotificationSettings()
            }
        }
    }

    private val pushPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted && isAdded) {
            submitNotificationSettings()
        }
    }

    /**
     * Chooses a dialog or an action for an error code and optional payload. Branches that set
     * alertDialog to null retry silently, every other branch leaves a dialog to show, and codes
     * with no branch fall through to the generic handling after the `when`.
     */
    fun showError(
        errorMsg: String,
        errorCode: String?,
        errorData: String? = null
    ) {
        try {
        if (!isAdded) {
            return
        }
        val activity = requireActivity()
        Log.i(logTag, "alertDialog is show:${alertDialog?.isShowing}")
        // Only one error dialog stays visible. An incoming error replaces the one on screen
        // instead of stacking another.
        if (alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
        }

        // When errorCode is null the `when` is skipped and handled is false, so the generic
        // network-aware dialog below is used.
        val handled = errorCode != null && when (errorCode) {
            "10003" -> {
                alertDialog = activity.createAlertDialog(
                    alertTitle = getString(R.string.property_form_missing_company_title),
                    alertMsg = getString(R.string.property_form_missing_company_msg),
                    maskBtnTitle = getString(R.string.common_add),
                    cancelBtnTitle = getString(R.string.common_cancel),
                    maskBtnAction = retryAction,
                    cancelAction = cancelAction ?: defaultAction,
                    showErrorColor = false,
                    showCube = false,
                )
                true
            }
            "10004" -> {
                alertDialog = activity.createAlertDialog(
                    alertTitle = getString(R.string.property_form_missing_contact_title),
                    alertMsg = getString(R.string.property_form_missing_contact_msg),
                    maskBtnTitle = getString(R.string.common_add),
                    cancelBtnTitle = getString(R.string.common_cancel),
                    maskBtnAction = retryAction,
                    cancelAction = cancelAction ?: defaultAction,
                    showErrorColor = false,
                    showCube = false,
                )
                true
            }
            "10002" -> {
                // Where Google Play is available the dialog offers an update check, the store and
                // leave. Otherwise it offers only the store button and leave. The message gets the
                // error code appended, for example "msg\n(<error_code label>: 10002)".
                if (isAdded) {
                    val isGoogle = isGooglePlayAvailable(activity)
                    if (isGoogle) {
                        val errorMsg = errorMsg + "\n(${getString(R.string.error_code)}: $errorCode)"
                        val alertTitle = resources.getString(R.string.common_app_up_date)
                        val orBtnTitle = resources.getString(R.string.common_app_start_up_date)
                        // The local names are crossed: the mask button, titled with the
                        // start-update text, runs checkForAppUpdate. The or button, titled with
                        // the store name through headerHidden, runs the store action.
                        val orBtnAction = createUpdateAction(errorData)
                        val cancelBtnTitle = getString(R.string.common_leave)
                        val handler = createLeaveAction()
                        val maskBtnAction = createPlayStoreAction(errorData, activity)
                        val maskBtnTitle = getStoreName(activity)

                        alertDialog = activity.createAlertDialog(
                            alertTitle = alertTitle,
                            alertMsg = errorMsg,
                            alertTitleColor = R.drawable.updates,
                            maskBtnTitle = orBtnTitle,
                            cancelBtnTitle = cancelBtnTitle,
                            headerHidden = maskBtnTitle,
                            orBtnTitleColor = R.color.color_red,
                            maskBtnAction = orBtnAction,
                            cancelAction = handler,
                            orBtnAction = maskBtnAction,
                            showErrorColor = false,
                            showCube = false,
                        )
                    } else {
                        val errorMsg = errorMsg + "\n(${getString(R.string.error_code)}: $errorCode)"
                        val alertTitle = resources.getString(R.string.error)
                        val maskBtnTitle = getStoreName(activity)
                        val maskBtnAction = createPlayStoreAction(errorData, activity)
                        alertDialog = activity.createAlertDialog(
                            alertTitle = alertTitle,
                            alertMsg = errorMsg,
                            alertTitleColor = R.drawable.error,
                            maskBtnTitle = maskBtnTitle,
                            cancelBtnTitle = getString(R.string.common_leave),
                            orBtnTitleColor = R.color.color_red,
                            maskBtnAction = maskBtnAction,
                            cancelAction = createLeaveAction(),
                            showErrorColor = false,
                            showCube = false,
                        )
                    }
                }
                true
            }
            "3" -> {
                // An empty payload gives a plain confirm/cancel dialog. A payload is parsed as
                // AppNavigation: one with a promptMsg asks first and redirects on confirm, and one
                // without a promptMsg redirects straight away.
                if (errorData.isNullOrEmpty()) {
                    alertDialog = activity.createAlertDialog(
                        alertMsg = errorMsg,
                        alertTitleColor = R.drawable.error,
                        maskBtnTitle = getString(R.string.common_confirm),
                        cancelBtnTitle = getString(R.string.common_cancel),
                        headerHidden = dialogTitle,
                        maskBtnAction = retryAction ?: defaultAction,
                        cancelAction = cancelAction ?: defaultAction,
                        orBtnAction = dismissAction,
                        showErrorColor = false,
                        showCube = false
                    )
                } else {
                    // A null result, because parsing failed, goes to the immediate redirect below.
                    // navigateToDeepLink then parses again, gets null and does nothing.
                    val appNav = parseNavigation(errorData)
                    if (appNav != null && !appNav.promptMsg.isNullOrEmpty()) {
                        val msg = appNav.promptMsg ?: ""
                        alertDialog = activity.createAlertDialog(
                            alertMsg = msg,
                            alertTitleColor = R.drawable.error,
                            maskBtnTitle = getString(R.string.common_confirm),
                            cancelBtnTitle = getString(R.string.common_cancel),
                            headerHidden = dialogTitle,
                            maskBtnAction = createRedirectAction(errorData),
                            cancelAction = cancelAction ?: defaultAction,
                            orBtnAction = dismissAction,
                            showErrorColor = false,
                            showCube = false
                        )
                    } else {
                        // This branch sets no new dialog, so whatever alertDialog already holds
                        // decides what the show step at the end does.
                        createRedirectAction(errorData).invoke()
                    }
                }
                true
            }
            "20403" -> {
                val errorMsg = errorMsg
                if (errorMsg.contains("28hse challenge page")
                    || errorMsg.contains("Please Wait... | Cloudflare")
                ) {
                    // Open the blocked request URL in a web view so the challenge can be passed
                    val url = errorMsg.substring(
                        errorMsg.indexOf(
                            "Client request(", 0
                        ) + 15, errorMsg.indexOf(
                            ") invalid: 403", 0
                        )
                    )
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.putExtra("url", url ?: "https://www.listings.example")
                    // The web view is started through settingsLauncher, so a non-OK result from it
                    // shows the challenge-failure dialog.
                    settingsLauncher.launch(intent)
                    true
                } else {
                    alertDialog = activity.createAlertDialog(
                        alertMsg = errorMsg,
                        alertTitleColor = R.drawable.error,
                        maskBtnTitle = getString(R.string.common_confirm),
                        cancelBtnTitle = getString(R.string.common_cancel),
                        headerHidden = dialogTitle,
                        maskBtnAction = retryAction,
                        orBtnAction = dismissAction,
                        showErrorColor = false,
                        showCube = false
                    )
                    true
                }
            }
            "20001" -> {
                alertDialog = activity.createAlertDialog(
                    alertTitle = getString(R.string.error),
                    alertMsg = errorMsg + "\n(${getString(R.string.error_code)}: ${errorCode})",
                    alertTitleColor = R.drawable.error,
                    maskBtnTitle = getString(R.string.error_retry),
                    cancelBtnTitle = getString(R.string.common_leave),
                    maskBtnAction = retryAction,
                    cancelAction = createLeaveAction(),
                    showErrorColor = false,
                    showCube = false,
                )
                true
            }
            "20002" -> {

                // This branch shows no dialog. It counts a retry, saves the message and code so
                // didSubmitSplash can show them after five retries, then restarts the app data
                // load and resubmits the notification status.
                ++retryCount
                lastErrorMsg = errorMsg
                lastErrorCode = errorCode
                // Calls initApp on splashModel, whose delegate is this fragment. Each further
                // failure therefore returns through didFailWithError, which stops calling
                // showError once retryCount reaches 5.
                createRetrySubmitAction().invoke()
                submitNotificationSettings()
                alertDialog = null
                Log.i(logTag, "retryCount:$retryCount")
                true
            }
            "20003" -> {
                alertDialog = activity.createAlertDialog(
                    alertTitle = resources.getString(R.string.error),
                    alertMsg = errorMsg + "\n(${getString(R.string.error_code)}: ${errorCode})",
                    alertTitleColor = R.drawable.error,
                    maskBtnTitle = getString(R.string.error_retry),
                    cancelBtnTitle = getString(R.string.common_cancel),
                    maskBtnAction = retryAction,
                    cancelAction = createLeaveAction(),
                    showErrorColor = false,
                    showCube = false,
                )
                true
            }
            "20007" -> {
                Log.i(logTag, "404")
                true
            }
            "20010" -> {
                // The first "20010" retries once without a dialog, after a 1000 ms delay on the
                // main looper. Any later one, with retryCount above 0, shows the session dialog
                // with retry, cancel and restart buttons.
                if (retryCount == 0) {
                    ++retryCount
                    loadingLayout?.let { setVisibleOrGone(it, true) }
                    // The posted retry goes through invokeRetryAction, which reads retryAction
                    // when it runs, not when it is posted.
                    Handler(Looper.getMainLooper()).postDelayed({ invokeRetryAction() }, 1000)
                    alertDialog = null
                } else {
                    val msg =
                        activity.getString(R.string.error_session_time_out) + "\n(${activity.getString(R.string.error_code)}: 20010)"
                    alertDialog = activity.createAlertDialog(
                        alertTitle = activity.getString(R.string.error),
                        alertMsg = msg,
                        alertTitleColor = R.drawable.error,
                        maskBtnTitle = activity.getString(R.string.error_retry),
                        cancelBtnTitle = activity.getString(R.string.common_cancel),
                        headerHidden = activity.getString(R.string.error_app_restart),
                        orBtnTitleColor = R.color.color_red,
                        maskBtnAction = retryAction,
                        cancelAction = createLeaveAction(),
                        orBtnAction = restartActionProvider(activity),
                        showErrorColor = false,
                        showCube = false
                    )
                }

                true
            }
            "20004" -> {
                Log.i(logTag, "404")
                // Trace: the first "20004" clears initialErrorPending and schedules
                // resetAutoRetry, which after 1000 ms clears autoRetryPending and retries. A
                // "20004" arriving before then shows nothing. One arriving after it reaches the
                // dialog block below.
                if (initialErrorPending) {
                    initialErrorPending = false
                    loadingLayout?.let { setVisibleOrGone(it, true) }
                    if (autoRetryPending) {
                        Handler(Looper.getMainLooper()).postDelayed({ resetAutoRetry() }, 1000)
                    }
                    alertDialog = null
                }
                // Without a network the dialog uses the internet-down text with code 20001
                // appended. With a network it uses the caller's message and code, with return and
                // restart buttons.
                if (!autoRetryPending && !initialErrorPending) {
                    if (!isNetworkAvailable(activity)) {
                        val msg = activity.getString(R.string.internet_is_down) + "\n(${activity.getString(R.string.error_code)}: 20001)"
                        alertDialog = activity.createAlertDialog(
                            alertTitle = activity.getString(R.string.error),
                            alertMsg = msg,
                            alertTitleColor = R.drawable.error,
                            maskBtnTitle = activity.getString(R.string.error_retry),
                            cancelBtnTitle = activity.getString(R.string.common_cancel),
                            headerHidden = activity.getString(R.string.error_app_restart),
                            orBtnTitleColor = R.color.color_red,
                            maskBtnAction = retryAction,
                            cancelAction = createLeaveAction(),
                            orBtnAction = restartActionProvider(activity),
                            showErrorColor = false,
                            showCube = false
                        )
                    } else {
                        val msg = errorMsg + "\n(${getString(R.string.error_code)}: $errorCode)"
                        alertDialog = activity.createAlertDialog(
                            alertTitle = resources.getString(R.string.error),
                            alertMsg = msg,
                            alertTitleColor = R.drawable.error,
                            maskBtnTitle = getString(R.string.error_retry),
                            cancelBtnTitle = getString(R.string.common_return),
                            headerHidden = getString(R.string.error_app_restart),
                            maskBtnAction = retryAction ?: defaultAction,
                            cancelAction = cancelAction ?: defaultAction,
                            orBtnAction = restartActionProvider(activity),
                            showErrorColor = false,
                            showCube = false
                        )
                    }
                }
                true
            }
            else -> false
        }

        // Fallback for null and unlisted codes. When the network is down, the server message is
        // replaced by the internet-down text. Otherwise the message is shown as given, with no
        // code appended.
        if (!handled) {
            if (!isNetworkAvailable(activity)) {
                val msg = activity.getString(R.string.internet_is_down) + "\n(${activity.getString(R.string.error_code)}: 20001)"
                alertDialog = activity.createAlertDialog(
                    alertTitle = activity.getString(R.string.error),
                    alertMsg = msg,
                    alertTitleColor = R.drawable.error,
                    maskBtnTitle = activity.getString(R.string.error_retry),
                    cancelBtnTitle = activity.getString(R.string.common_cancel),
                    headerHidden = activity.getString(R.string.error_app_restart),
                    orBtnTitleColor = R.color.color_red,
                    maskBtnAction = retryAction,
                    cancelAction = createLeaveAction(),
                    orBtnAction = restartActionProvider(activity),
                    showErrorColor = false,
                    showCube = false
                )
            } else {
                alertDialog = activity.createAlertDialog(
                    alertTitle = activity.getString(R.string.error),
                    alertMsg = errorMsg,
                    alertTitleColor = R.drawable.error,
                    maskBtnTitle = activity.getString(R.string.common_confirm),
                    cancelBtnTitle = activity.getString(R.string.common_cancel),
                    headerHidden = dialogTitle,
                    maskBtnAction = retryAction,
                    cancelAction = cancelAction,
                    orBtnAction = dismissAction,
                    showErrorColor = false,
                    showCube = false
                )
            }
        }
        if (!isAdded) {
            return
        }
        // Showing a dialog while the activity is finishing can throw, so the dialog is shown only
        // if one was produced, it is not already visible and the activity is still alive.
        if (alertDialog != null && alertDialog?.isShowing != true && !activity.isFinishing) {
            alertDialog!!.show()
        }
        } catch(e: Exception) {
            // Any exception from building or showing a dialog is passed to logException on the
            // context from getSafeContext, if there is one, and is not rethrown.
            getSafeContext()?.let { it.logException(e) }
        }
    }

    /**
     * Asks the Play update manager about availability. Values 2 or 3 with update type 1 allowed
     * start the update flow with request code 30001, and update type 1 allowed without those
     * values shows the up-to-date toast.
     */
    private fun ErrorHandlingFragment.checkForAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(requireContext())
        val appUpdateInfoTask = appUpdateManager.getAppUpdateInfo()
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == 3 || appUpdateInfo.updateAvailability() == 2) {
                Log.i("appUpdateInfoTask", "Request the update ")
                if (appUpdateInfo.isUpdateTypeAllowed(1)) {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        1,
                        requireActivity(),
                        30001
                    )
                } else {
                    // When update type 1 is not allowed, the case is sent back through showError
                    // as "20004", so it follows that branch's staged retry and dialog logic.
                    showError("", "20004")
                }
            } else {
                if (appUpdateInfo.isUpdateTypeAllowed(1)) {
                    showFragmentToast(this, getString(R.string.common_app_up_to_date))
                } else {
                    showError("", "20004")
                }
            }
        }
    }


    /**
     * Opens the app's page in the Huawei store app if it is installed, and otherwise opens the web
     * page in a browser.
     */
    private fun ErrorHandlingFragment.openHuaweiAppGallery() {
        val activity = requireActivity()
        val packageManager = activity.packageManager
        val installedPackages = packageManager?.getInstalledApplications(0) ?: arrayListOf()

        // Scans every installed application for the store's package name and returns right after
        // launching the detail intent on the first match.
        for (packageInfo in installedPackages) {
            if ("com.huawei.appmarket" == packageInfo.packageName) {
                val appDetail = Intent("com.huawei.appmarket.appmarket.intent.action.AppDetail.withid")
                appDetail.setPackage("com.huawei.appmarket")
                appDetail.putExtra("appId", "APPGALLERY_APP_ID")
                startActivity(appDetail)
                return
            }
        }
        // FLAG_ACTIVITY_NEW_TASK is set on the browser fallback even though it starts from the
        // fragment.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://appgallery.huawei.com/#/app/APPGALLERY_APP_ID")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Reloads splash and member data. It also fetches a debug session when DefaultsKeys reports
     * isInSafeIP.
     */
    private fun createRetrySubmitAction(): () -> Unit = {
        splashModel.initApp()
        memberModel.requestStatus()
        if (DefaultsKeys().isInSafeIP) {
            settingsModel.fetchDebugSession()
        }
    }

    /**
     * The flag is set before the settings screen starts, so onResume can recognise the return from
     * it.
     */
    fun createOpenSettingsAction(): () -> Unit = {
        pendingSettingsReturn = true
        startActivity(notificationSettingsIntentForFragment(this@ErrorHandlingFragment))
    }

    /**
     * Finishes the host activity only if getSafeActivity returns one, so it does nothing when the
     * fragment has no activity.
     */
    private fun createLeaveAction(): () -> Unit = {
        val activity = getSafeActivity()
        if (activity != null) {
            activity.finish()
        }
    }

    /**
     * The url argument is not used. The action always runs checkForAppUpdate.
     */
    private fun createUpdateAction(url: String?): () -> Unit = {
        checkForAppUpdate()
    }

    fun createHuaweiStoreAction(): () -> Unit = {
        openHuaweiAppGallery()
    }

    /**
     * With Google Play available, it opens url when that is non-blank and otherwise the market
     * details URI for packageName. Without Google Play it opens the Huawei store. Any exception is
     * logged and the https Play Store page is tried instead.
     */
    fun createPlayStoreAction(
        url: String?,
        ctx: Context,
        packageName: String = "com.torsavio.hse28_2"
    ): () -> Unit = {
        try {
            if (isGooglePlayAvailable(ctx)) {
                if (url != null && !url.isBlank()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivitySafely(ctx, intent)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                    startActivitySafely(ctx, intent)
                }
            } else {
                createHuaweiStoreAction().invoke()
            }
        } catch (e: Exception) {
            getSafeContext()?.let { it.logException(e) }
            val fallbackUrl = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, fallbackUrl)
            startActivitySafely(ctx, intent)
        }
        if (ctx is Activity) {
            // The activity finishes after every path, including the exception fallback, so the app
            // closes once the store is opened.
            ctx.finish()
        }
    }

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or Android
     * throws.
     */
    private fun startActivitySafely(context: Context, intent: Intent) {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * The navigation lookup is deferred until the action runs. An explicit appNav takes priority,
     * and otherwise redirectTo is parsed at that point.
     */
    fun createRedirectAction(redirectTo: String?, appNav: AppNavigation? = null): () -> Unit = {
        navigateToDeepLink(appNav, redirectTo)
    }

    /**
     * Every "[]" is replaced with "{}" before parsing, so an empty JSON array can bind where the
     * model expects an object, for example {"p":[]} becomes {"p":{}}. Any parse exception gives
     * null.
     */
    private fun parseNavigation(json: String): AppNavigation? {
        return try {
            Gson().fromJson(json.replace("[]", "{}"), AppNavigation::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Does nothing when the fragment is detached or no navigation can be built.
     */
    private fun navigateToDeepLink(appNav: AppNavigation?, url: String?) {
        if (isAdded) {
            val nav = appNav ?: (url?.let { parseNavigation(it) })
            if (nav != null) {
                val activity = requireActivity()
                // The shared deepLinkFragmentContainer is emptied first, so only one redirected
                // page is hosted at a time.
                activity.findViewById<FrameLayout>(R.id.deepLinkFragmentContainer)
                    .removeAllViews()
                val container = FrameLayout(requireContext())
                // -1 is MATCH_PARENT for both width and height. The generated id gives the
                // fragment manager a unique container id for this redirect.
                container.layoutParams = LinearLayout.LayoutParams(-1, -1)
                container.id = View.generateViewId()
                activity.findViewById<FrameLayout>(R.id.deepLinkFragmentContainer)
                    .addView(container)
                val fm = parentFragmentManager
                val resId = container.id
                // Navigation uses the parent fragment manager with replace, targeting the fresh
                // container and passing this fragment as the base.
                nav.navigateToPage(
                    fragmentManagerId = resId,
                    fm = fm,
                    activity = activity,
                    baseFragment = this@ErrorHandlingFragment,
                    isReplace = true
                )
            }
        }
    }

    /**
     * Run 1000 ms after the first "20004". Clearing the flag before retrying means a "20004" from
     * that retry reaches the dialog block.
     */
    private fun resetAutoRetry() {
        autoRetryPending = false
        retryAction?.invoke()
    }

    private fun invokeRetryAction() {
        retryAction?.invoke()
    }

    /**
     * Delegate callback for failed loads. Below five retries the error goes through showError with
     * redirectTo as the payload. From the fifth onward a fixed retry/cancel dialog is shown,
     * without the code-specific branches.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // fatal and dismissVCOnCancel are not read here, so every failure takes the same path.
        if (retryCount < 5) {
            showError(errorMsg, errorCode, redirectTo)
        } else {
            showFragmentAlertDialog(
                requireContext(),
                alertTitle = getString(R.string.error),
                alertMsg = "$errorMsg\n(${getString(R.string.error_code)}: $errorCode)",
                alertTitleColor = R.drawable.error,
                maskBtnTitle = getString(R.string.error_retry),
                cancelBtnTitle = getString(R.string.common_cancel),
                maskBtnAction = retryAction ?: defaultAction,
                cancelAction = cancelAction ?: defaultAction,
                showErrorColor = false,
                showCube = false,
            )
        }
    }

    /**
     * Delegate callback for a successful splash load. It repeats retryAction while retryCount is
     * under 5. Otherwise it shows the last stored error message and code, which may be null when
     * no "20002" has been recorded.
     */
    override fun didSubmitSplash(tag: Splash_DataModel.TAG) {
        Log.i(logTag, "didSubmitSplash retryCount:$retryCount")
        if (retryCount < 5) {
            retryAction?.invoke()
        } else {
            showFragmentAlertDialog(
                requireContext(),
                alertTitle = getString(R.string.error),
                alertMsg = "${lastErrorMsg}\n(${getString(R.string.error_code)}: ${lastErrorCode})",
                alertTitleColor = R.drawable.error,
                maskBtnTitle = getString(R.string.error_retry),
                cancelBtnTitle = getString(R.string.common_cancel),
                maskBtnAction = retryAction ?: defaultAction,
                cancelAction = cancelAction ?: defaultAction,
                showErrorColor = false,
                showCube = false,
            )
        }
    }

    /**
     * Clears callbacks, dialog and view references and retry state, so a new view starts with
     * retryCount 0 and no stale callbacks. initialErrorPending and autoRetryPending are not reset.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        alertDialog = null
        retryAction = null
        cancelAction = null
        dismissAction = null
        dialogTitle = null
        retryCount = 0
        redirectTarget = null
        pendingData = null
        lastErrorMsg = null
        lastErrorCode = null
        loadingLayout = null
        scratchBuffer = byteArrayOf()
    }

    /**
     * Setting the delegate on each start makes sure splash results reach this fragment. This is
     * also the first read of the lazy splashModel, while the fragment is attached.
     */
    override fun onStart() {
        super.onStart()
        splashModel.delegate = this@ErrorHandlingFragment
    }
}
