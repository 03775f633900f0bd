/*
 * Hosts the shared error handling, retry bookkeeping, push-token registration and app-update flow
 * that the app's activities inherit. Failures reported by the splash and settings models arrive
 * through the delegate callbacks. These route into showError, which maps an error code to a
 * dialog, a silent retry, a deep-link redirect or a browser challenge. The dialog buttons run
 * lambdas built by the create*Action factories, which finish, restart or re-initialise the
 * activity. The retryCount, lastErrorMsg and lastErrorCode fields carry state between a silent
 * retry and the next delegate callback, capping retries at five.
 */
package com.torsavio.hse28_2.basic.View

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.torsavio.hse28_2.Settings.Settings_DataModel
import com.torsavio.hse28_2.Settings.Settings_DataModelDelegate
import com.torsavio.hse28_2.Splash.model.Splash_DataModel
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.model.areNotificationChannelsEnabled
import com.torsavio.hse28_2.basic.model.hasInternetAccess
import com.torsavio.hse28_2.basic.model.isGooglePlayAvailable
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.openAppStorePage
import com.torsavio.hse28_2.basic.model.setAppLanguage
import com.torsavio.hse28_2.basic.model.showActionDialog
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.basic.model.showToast
import com.torsavio.hse28_2.member.Model.Member_DataModel
import app.search.AppNavigation
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import webview.WebViewActivity

/**
 * Implements both model delegate interfaces, so the splash and settings models can report success
 * and failure back into the same error and retry handling.
 */
open class BaseActivity : AppCompatActivity(),
        Settings_DataModelDelegate,
        Splash_DataModelDelegate {

    val LOG_TAG = "BaseActivity"

    /**
     * Holds the most recent dialog that showError built. showError dismisses it before replacing
     * it, so at most one error dialog from this class is open at a time.
     */
    var dialog: AlertDialog? = null
    /**
     * Supplied from outside this class; used as the confirm or retry action of several dialogs, by
     * code 20008 and by didSubmitSplash. The retryAction?.invoke() calls do nothing while it is
     * null.
     */
    var retryAction: (() -> Unit)? = null
    var cancelAction: (() -> Unit)? = null
    var finishAction: (() -> Unit)? = null
    /**
     * Passed as errorData to the 100021 dialog that checkForAppUpdate shows when an in-app update
     * cannot run, so its confirm button opens this URL.
     */
    var updateRedirect: String? = null
    /**
     * Recorded by the silent-retry codes 20008 and 20002, so didSubmitSplash can still show the
     * last error once the retry limit is reached.
     */
    var lastErrorMsg: kotlin.String? = null
    var lastErrorCode: kotlin.String? = null

    /**
     * Incremented only by error codes 20008 and 20002. didFailWithError and didSubmitSplash stop
     * retrying once it reaches 5.
     */
    var retryCount = 0


    /**
     * Sends the notification state and the stored "getuiCID" value to the member model. In HK mode
     * with Google Play available it first fetches the FCM token asynchronously; otherwise it sends
     * empty token strings straight away.
     */
    fun registerFcmToken() {
        if (isFinishing) {
            return
        }
        // Read once, before the asynchronous token fetch, so the listener reports the state as it
        // was when registration began.
        val areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationChannelsEnabled()

        // An unset preference yields an empty string rather than null.
        val cid = AppPreferences.getStringOrDefault("getuiCID", "")


        // An unset "CNorHKmode" does not equal "HK", so it takes the else branch with empty
        // tokens.
        if (AppPreferences.getString("CNorHKmode") == "HK" && isGooglePlayAvailable(this)) {

            // Runs when the token task completes. On failure it only logs, and the member model is
            // not called at all.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(LOG_TAG, "Fetching FCM registration token failed", task.exception)
                    return@addOnCompleteListener
                }

                // Get new FCM registration token
                if (!isFinishing) {
                    // The same token is passed as both of the first two arguments.
                    memberModel.checkFcmToken((task.result), task.result, cid, areNotificationsEnabled)
                }

                // Log
                val msg = "firebase token received"
                // Saved as "deviceID" even when the activity is finishing, so the token is kept
                // although no check was sent.
                AppPreferences.setString("deviceID", task.result)
                Log.d(LOG_TAG, msg)
            }
        } else {
            if (isFinishing) {
                return
            }
            // Checked again here because this branch calls the model synchronously.
            memberModel.checkFcmToken("", "", cid, areNotificationsEnabled)
        }
    }

    /**
     * Created on first access; onCreate touches it to set the delegate, so the model exists from
     * the start of the activity's life.
     */
    val splashModel: Splash_DataModel by lazy {
        Splash_DataModel(this)
    }

    /**
     * Used only by registerFcmToken, and only the first call constructs it.
     */
    private val memberModel: Member_DataModel by lazy {
        Member_DataModel(this)
    }

    /**
     * Used only by createRetryAction, when the "isInSafeIP" flag is set.
     */
    private val settingsModel: Settings_DataModel by lazy {
        Settings_DataModel(this)
    }


    /**
     * Returns a lambda, not a result, so finish runs only when a dialog button invokes it.
     */
    fun createFinishAction(): (() -> Unit) = {
        finish()
    }

    /**
     * Chooses the label for the 100021 confirm button: the Google Play label when Play services
     * are present, otherwise the other store label.
     */
    fun getStoreName(): String = if (isGooglePlayAvailable(this)) {
        getString(R.string.common_google_play)
    } else {
        getString(R.string.common_huawei_app)
    }

    /**
     * Restarts the splash initialisation, and fetches a debug session only when the "isInSafeIP"
     * preference is true (false when unset).
     */
    fun createRetryAction(): (() -> Unit) = {
        splashModel.initApp()
        if(AppPreferences.getBoolean("isInSafeIP",false)){
            settingsModel.fetchDebugSession()
        }
    }

    /**
     * Opens the store page and then finishes this activity.
     */
    fun createLogoutAction(): (() -> Unit) = {
        openAppStorePage(this)
        finish()
    }

    /**
     * Dismisses any current dialog, builds a replacement chosen by errorCode, and shows it unless
     * the activity is finishing. Codes 20008 and 20002 retry silently and leave dialog null. Code
     * 20403 may open the challenge web view, and code 3 may redirect without showing a dialog. A
     * null or unknown code falls to the generic finish-only dialog.
     */
    fun showError(errorMsg: String, errorCode: String?, errorData: String? = null) {
        if (dialog != null && !this.isFinishing) {
            dialog?.dismiss()
        }
        // Each branch evaluates to the dialog to store, or to null when no dialog should appear.
        dialog = when (errorCode) {


            "3" -> {
                if (!errorData.isNullOrEmpty()) {
                    // Every "[]" in the payload becomes "{}" before parsing and before the redirect,
                    // so empty arrays are read as empty objects by AppNavigation. Parse failures
                    // yield a null nav, which falls through to the immediate redirect.
                    val navJson = errorData.replace("[]", "{}")
                    val nav: AppNavigation? = try {
                        Gson().fromJson(navJson, AppNavigation::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    // A missing nav or an empty promptMsg skips the confirmation and redirects at
                    // once.
                    val promptString = nav?.promptMsg
                    if (!promptString.isNullOrEmpty()) {
                        // Confirm runs the redirect with the normalised JSON; close finishes the
                        // activity.
                        showActionDialog(
                                message = promptString,
                                iconRes = R.drawable.error ?: 0,
                                confirmText = getString(R.string.common_confirm) ?: "",
                                cancelText = getString(R.string.common_close) ?: "",
                                confirmAction = createRedirectAction(navJson),
                                cancelAction = createFinishAction(),
                                cancelable = false,
                                canceledOnTouchOutside = false
                        )
                    } else {
                        createRedirectAction(navJson)()
                        dialog
                    }
                } else {
                    // Without a payload, code 3 becomes a confirm-or-close dialog whose confirm
                    // runs retryAction.
                    showActionDialog(
                            message = errorMsg,
                            iconRes = R.drawable.error ?: 0,
                            confirmText = getString(R.string.common_confirm) ?: "",
                            cancelText = getString(R.string.common_close) ?: "",
                            confirmAction = retryAction,
                            cancelAction = createFinishAction(),
                            cancelable = false,
                            canceledOnTouchOutside = false
                    )
                }
            }

            "10002" -> {
                // The update dialog appears only in HK mode (the default when unset) and when this
                // ad-channel resource equals "google".
                val baiduMobAdChannel = resources.getString(R.string.baiduMobAd_channel)
                if (AppPreferences.getStringOrDefault("CNorHKmode", "HK") == "HK" && baiduMobAdChannel == "google") {
                    // Offers three paths: the in-app update (confirm), leaving (cancel), and
                    // opening errorData in the store (discard).
                    showActionDialog(
                            title = resources.getString(R.string.common_app_up_date),
                            message = errorMsg + "\n(" + getString(R.string.error_code) + ": " + errorCode + ")",
                            iconRes = R.drawable.updates ?: 0,
                            confirmText = resources.getString(R.string.common_app_start_up_date),
                            cancelText = getString(R.string.common_leave) ?: "",
                            confirmAction = createUpdateAction(errorData),
                            cancelAction = createFinishAction(),
                            discardAction = createOpenUrlAction(errorData),
                            discardButtonText = resources.getString(R.string.common_app_store),
                            backgroundColor = R.color.color_red,
                            cancelable = false,
                            canceledOnTouchOutside = false
                    )
                } else {
                    // In every other build the message swaps "Play" for "App", so "Get it on Play"
                    // becomes "Get it on App". Confirm opens the store page and finishes.
                    showActionDialog(
                            title = resources.getString(R.string.common_app_up_date),
                            message = errorMsg.replace("Play", "App") + "\n(" + getString(R.string.error_code) + ": " + errorCode + ")",
                            iconRes = R.drawable.updates ?: 0,
                            confirmText = resources.getString(R.string.common_app_store),
                            cancelText = getString(R.string.common_leave) ?: "",
                            confirmAction = createLogoutAction(),
                            cancelAction = createFinishAction(),
                            backgroundColor = R.color.color_red,
                            cancelable = false,
                            canceledOnTouchOutside = false
                    )
                }
            }

            "10003" -> showActionDialog(
                    message = getString(R.string.property_form_missing_company_msg),
                    confirmText = getString(R.string.common_add) ?: "",
                    cancelText = getString(R.string.common_cancel) ?: "",
                    confirmAction = retryAction,
                    cancelAction = cancelAction,
                    title = getString(R.string.property_form_missing_company_title),
                    cancelable = false,
                    canceledOnTouchOutside = false
            )
            "10004" ->
                showActionDialog(
                        title = getString(R.string.property_form_missing_contact_title),
                        message = getString(R.string.property_form_missing_contact_msg),
                        confirmText = getString(R.string.common_add) ?: "",
                        cancelText = getString(R.string.common_cancel) ?: "",
                        confirmAction = retryAction,
                        cancelAction = cancelAction,
                        cancelable = false,
                        canceledOnTouchOutside = false
                )
            "10006" -> {
                // Confirm uses the other-store label but runs createLogoutAction, which opens the
                // store page and finishes.
                showActionDialog(
                        title = resources.getString(R.string.error),
                        message = errorMsg + "\n(" + getString(R.string.error_code) + ": " + errorCode + ")",
                        iconRes = R.drawable.error ?: 0,
                        confirmText = getString(R.string.common_huawei_app),
                        cancelText = getString(R.string.common_leave) ?: "",
                        confirmAction = createLogoutAction(),
                        cancelAction = createFinishAction(),
                        backgroundColor = R.color.color_red,
                        cancelable = false,
                        canceledOnTouchOutside = false
                )
            }

            "20403" -> {
                // Only messages containing one of these page markers are treated as a challenge;
                // other 20403 messages get a finish-only dialog.
                if (errorMsg.contains("28hse challenge page") || errorMsg.contains("Please Wait... | Cloudflare") || errorMsg.contains("CHALLENGE PAGE FOR 28HSE")) {
                    // The challenge URL is embedded in the error message
                    val url = errorMsg.substring(errorMsg.indexOf("Client request(") + 15, errorMsg.indexOf(") invalid: 403"))
                    // The outcome arrives in challengeLauncher. This branch yields the current
                    // dialog reference instead of a new dialog.
                    challengeLauncher.launch(Intent(this, WebViewActivity::class.java).also {
                        it.putExtra("url", url ?: "https://www.property-portal.example")
                    })
                    dialog
                } else {
                    showActionDialog(
                            message = errorMsg,
                            iconRes = R.drawable.error ?: 0,
                            confirmText = getString(R.string.common_confirm) ?: "",
                            confirmAction = createFinishAction(),
                            cancelable = false,
                            canceledOnTouchOutside = false
                    )
                }
            }


            "20008" -> {
                // Silent retry: it records the error for didSubmitSplash, calls retryAction and
                // returns null, so the final show is skipped.
                retryCount += 1
                lastErrorMsg = errorMsg
                lastErrorCode = errorCode
                retryAction?.invoke()
                Log.i(LOG_TAG, "retryCount:$retryCount")
                null
            }

            "20001" -> {
                // Retry, cancel (finish) and restart buttons. Restart relaunches this activity
                // with its original intent.
                showActionDialog(
                        title = resources.getString(R.string.error),
                        message = errorMsg + "\n(" + getString(R.string.error_code) + ": " + errorCode + ")",
                        iconRes = R.drawable.error ?: 0,
                        confirmText = getString(R.string.error_retry),
                        cancelText = getString(R.string.common_cancel),
                        confirmAction = retryAction,
                        cancelAction = createFinishAction(),
                        discardAction = createRestartAction(),
                        discardButtonText = getString(R.string.error_app_restart),
                        backgroundColor = R.color.color_red,
                        cancelable = false,
                        canceledOnTouchOutside = false
                )
            }

            "20004" -> {
                Log.i(LOG_TAG, "404")
                // With no connection the user sees the "internet is down" text labelled with code
                // 20001, not 20004. With a connection, the server message gets a finish-only
                // dialog.
                if (!hasInternetAccess(this)) {
                    showActionDialog(
                            title = resources.getString(R.string.error),
                            message = (getString(R.string.internet_is_down) ?: "") + "\n(" + getString(R.string.error_code) + ": 20001)",
                            iconRes = R.drawable.error ?: 0,
                            confirmText = getString(R.string.error_retry),
                            cancelText = getString(R.string.common_leave),
                            confirmAction = retryAction,
                            cancelAction = createFinishAction(),
                            discardAction = createRestartAction(),
                            discardButtonText = getString(R.string.error_app_restart),
                            backgroundColor = R.color.color_red,
                            cancelable = false,
                            canceledOnTouchOutside = false
                    )
                } else {
                    showActionDialog(
                            title = resources.getString(R.string.error),
                            message = errorMsg + "\n(" + getString(R.string.error_code) + ": " + errorCode + ")",
                            iconRes = R.drawable.error ?: 0,
                            confirmText = getString(R.string.common_confirm),
                            confirmAction = createFinishAction(),
                            cancelable = false,
                            canceledOnTouchOutside = false
                    )
                }
            }

            "20002" -> {
                // Unlike 20008, this runs createRetryAction directly (splash re-init) and
                // registers the FCM token again, rather than calling retryAction.
                retryCount += 1
                lastErrorMsg = errorMsg
                lastErrorCode = errorCode
                createRetryAction()()
                registerFcmToken()
                Log.i(LOG_TAG, "retryCount:$retryCount")
                null
            }
            "20003" -> {
                // The same offline dialog as 20004. Online, the user can retry or cancel, and
                // cancel finishes the activity.
                if (!hasInternetAccess(this)) {
                    showActionDialog(
                            title = resources.getString(R.string.error),
                            message = (getString(R.string.internet_is_down) ?: "") + "\n(" + getString(R.string.error_code) + ": 20001)",
                            iconRes = R.drawable.error ?: 0,
                            confirmText = getString(R.string.error_retry),
                            cancelText = getString(R.string.common_leave),
                            confirmAction = retryAction,
                            cancelAction = createFinishAction(),
                            discardAction = createRestartAction(),
                            discardButtonText = getString(R.string.error_app_restart),
                            backgroundColor = R.color.color_red,
                            cancelable = false,
                            canceledOnTouchOutside = false
                    )
                } else {
                    showActionDialog(
                            message = errorMsg + "\n(" + getString(R.string.error_code) + ": " + errorCode + ")",
                            title = resources.getString(R.string.error),
                            confirmAction = retryAction,
                            confirmText = getString(R.string.error_retry),
                            cancelText = getString(R.string.common_cancel) ?: "",
                            cancelAction = createFinishAction(),
                            cancelable = false,
                            canceledOnTouchOutside = false
                    )
                }
            }
            "100021" -> {
                // Reached from checkForAppUpdate with updateRedirect as errorData. Confirm runs
                // createOpenUrlAction, which ends the process.
                showActionDialog(
                        title = resources.getString(R.string.error),
                        message = errorMsg + "\n(" + getString(R.string.error_code) + ": " + errorCode + ")",
                        iconRes = R.drawable.error ?: 0,
                        confirmText = getStoreName(),
                        cancelText = getString(R.string.common_leave) ?: "",
                        confirmAction = createOpenUrlAction(errorData),
                        cancelAction = createFinishAction(),
                        backgroundColor = R.color.color_red,
                        cancelable = false,
                        canceledOnTouchOutside = false
                )
            }


            else -> {
                    // The fallback for null and unlisted codes: one confirm button that finishes
                    // the activity.
                    showActionDialog(
                            title = resources.getString(R.string.error),
                            message = errorMsg + "\n(" + getString(R.string.error_code) + ": " + errorCode + ")",
                            iconRes = R.drawable.error ?: 0,
                            confirmText = getString(R.string.common_confirm),
                            confirmAction = createFinishAction(),
                            cancelable = false,
                            canceledOnTouchOutside = false
                    )
            }
        }
        // Guarded so that no dialog is shown on an activity that is already finishing.
        if (!isFinishing) {
            dialog?.show()
        }
    }

    /**
     * Parses redirectTo into AppNavigation and shows the target page in a freshly created child
     * container. A null string, or JSON that fails to parse, makes the action do nothing.
     */
    fun createRedirectAction(redirectTo: String?): (() -> Unit) = {
        if (!isFinishing) {
            val nav = redirectTo?.let { jsonString ->
                try {
                    Gson().fromJson(jsonString, AppNavigation::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            if (nav != null) {

                val llayoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,  // width
                        ViewGroup.LayoutParams.MATCH_PARENT   // height
                )
                // The layout must contain a FrameLayout with id deepLinkFragmentContainer.
                // Clearing it first means repeated redirects do not stack containers.
                findViewById<FrameLayout>(R.id.deepLinkFragmentContainer).removeAllViews()
                // The child gets a generated id, so navigateToPage receives a unique container id
                // for each redirect.
                val deepLinkFragmentContainer = FrameLayout(this).apply {
                    layoutParams = llayoutParams
                    id = View.generateViewId()
                }
                findViewById<FrameLayout>(R.id.deepLinkFragmentContainer).addView(deepLinkFragmentContainer)
                // Fragments go through supportFragmentManager into the new child container, with
                // ignoreMemberInStack set to true.
                nav.navigateToPage(deepLinkFragmentContainer.id, supportFragmentManager,
                        owner = this,
                        activityContext = this,
                        ignoreMemberInStack = true)
            }
        }
    }

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the activity is started.
     */
    private val  challengeLauncher  =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Any result other than RESULT_OK, including the user backing out, shows a
        // challenge-failed dialog whose confirm finishes the activity.
        if (it.resultCode != Activity.RESULT_OK) {

            showMessageDialog(
                    title = getString(R.string.common_challenge_fail),
                    confirmAction = createFinishAction(),
                    confirmText = getString(R.string.common_confirm),
                    cancelable = false,
                    canceledOnTouchOutside = false
            )


        }
    }

    /**
     * Finishes this instance, then starts a new one with the same intent, so the activity restarts
     * with its original extras.
     */
    fun createRestartAction(): (() -> Unit) = {
        finish()
        startActivity(intent)
    }

    /**
     * Opens url when Google Play services are available, and otherwise opens the store page. In
     * every case it then finishes the activity and ends the process.
     */
    fun createOpenUrlAction(url: String?): (() -> Unit) = {
        try {


            if (isGooglePlayAvailable(this)) {
                // A missing URL is turned into ActivityNotFoundException so that it takes the same
                // store-page fallback as a URL no app can handle.
                if (url.isNullOrEmpty()) {
                    throw ActivityNotFoundException("startActivity error")
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(url)
                    })
                }
            } else {
                openAppStorePage(this)
            }
        } catch (e: ActivityNotFoundException) {
            // The fallback opens this app's Play Store details page in whatever app handles the
            // link.
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://play.google.com/store/apps/details?id=com.torsavio.hse28_2")
            })
        }
        finish()
        Runtime.getRuntime().exit(0)
    }

    /**
     * The url argument is not read; the action always starts the Play in-app update check.
     */
    fun createUpdateAction(url: String?): (() -> Unit) = {
        checkForAppUpdate()
    }

    /**
     * Asks Play Core for update information. When an update exists and the IMMEDIATE type is
     * allowed, it starts that flow with request code 30001. Otherwise it falls back to the 100021
     * store dialog or to an up-to-date toast.
     */
    private fun checkForAppUpdate() {

        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)



        val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
        // Only a successful lookup is handled; a failed task produces no dialog or toast.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                    || appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                Log.i("appUpdateInfoTask", "Request the update ")
                // An update that exists but cannot run as IMMEDIATE goes to the 100021 dialog
                // instead.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 30001)
                } else {
                    showError(lastErrorMsg ?: "", "100021", updateRedirect)
                }
            } else {
                Log.i("appUpdateInfoTask", "Request the update ")
                // Any other availability, such as UNKNOWN, also leads to the 100021 store dialog.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                    showToast(getString(R.string.common_app_up_to_date) ?: "")
                } else {
                    showError(lastErrorMsg ?: "", "100021", updateRedirect)
                }
            }
        }
    }

    /**
     * Called by the models on failure. While retryCount is below 5 it forwards to showError, so
     * codes 20008 and 20002 may retry again. At 5 or more it shows a final dialog whose confirm
     * finishes the activity.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (retryCount < 5) {
            showError(errorMsg, errorCode, redirectTo)
        } else {
            showMessageDialog(
                    message = "$errorMsg\n(${getString(R.string.error_code)}: $errorCode)",
                    confirmAction = createFinishAction(),
                    confirmText = getString(R.string.common_confirm),
                    title = getString(R.string.error),
                    iconRes = R.drawable.error,
                    cancelable = false,
                    canceledOnTouchOutside = false,
            )
        }
    }


    /**
     * A settings submission restarts splash initialisation, which also fetches the debug session
     * when "isInSafeIP" is set.
     */
    override fun didSubmitSettings(tag: Settings_DataModel.TAG) {
        createRetryAction()()
    }

    /**
     * Fired when splash work succeeds. Below five retries it runs retryAction again. Once
     * retryCount reaches 5 it shows the last recorded error, and confirming finishes the activity.
     */
    override fun didSubmitSplash(tag: Splash_DataModel.TAG) {
        Log.i(LOG_TAG, "didSubmitSplash retryCount:$retryCount")
        if (retryCount < 5) {
            retryAction?.invoke()
        } else {
            showMessageDialog(
                    message = "$lastErrorMsg\n(${getString(R.string.error_code)}: $lastErrorCode)",
                    confirmAction = createFinishAction(),
                    confirmText = getString(R.string.common_confirm),
                    title = getString(R.string.error),
                    iconRes = R.drawable.error,
                    cancelable = false,
                    canceledOnTouchOutside = false,
            )
        }
    }

    /**
     * Only logs; server-request failures reported here produce no dialog or retry.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) {

        Log.i(LOG_TAG, "404")

    }

    /**
     * Reapplies the stored app language before the superclass handles the new configuration, so a
     * system locale change does not override the in-app choice.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {

        setAppLanguage(this, DefaultsKeys().appLang)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching splashModel here creates it and makes this activity its delegate before any
        // splash callback can arrive.
        splashModel.delegate = this
    }

    override fun onDestroy() {

        super.onDestroy()
        // Cleared after super.onDestroy so that the dialog and the action lambdas no longer hold
        // references once the activity is gone.
        dialog = null
        retryAction = null
        cancelAction = null
        finishAction = null
    }

    /**
     * Only logs the call.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        Log.i(LOG_TAG, "onSaveInstanceState $LOG_TAG")
    }


}
