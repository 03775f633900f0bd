package com.torsavio.hse28_2.Settings

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.messaging.FirebaseMessaging
import com.torsavio.hse28_2.Splash.model.SplashForOtherPlatformDataModel
import com.torsavio.hse28_2.Splash.model.Splash_DataModel
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import kotlin.jvm.functions.Function1

class SettingsFragment : ErrorHandlingFragment(),
                        Settings_DataModelDelegate,
                        switch_serverDelegate,
                        Language_Delegate,
                        Splash_DataModelDelegate,
                        AboutUsDataModelDelegate,
                        Member_DataModelDelegate,
                        View.OnClickListener {

    private var titleText: TextView? = null
    private var avatarImage: ImageView? = null
    private var headerTitle: TextView? = null

    private var appVersionText: TextView? = null
    private var goToWebsiteText: TextView? = null
    private var appNameLabel: TextView? = null

    private var accountSection: LinearLayout? = null
    private var settingsContainer: LinearLayout? = null
    private var accountRow: RelativeLayout? = null
    private var accountLabel: TextView? = null
    private var accountText: TextView? = null
    private var contactLayout: LinearLayout? = null

    private var languageLayout: LinearLayout? = null
    private var languageRow: RelativeLayout? = null
    private var actionText: TextView? = null
    private var notificationLayout: RelativeLayout? = null
    private var notificationSettingLayout: RelativeLayout? = null
    private var bottomGapView: View? = null

    private var baiduAnalyticsText: TextView? = null

    private var containerLayout: RelativeLayout? = null
    private var cardRow : RelativeLayout? = null
    private var privacyRow : RelativeLayout? = null
    private var helpRow : RelativeLayout? = null
    private var inAppReviewsLayout : RelativeLayout? = null
    private var checkUpdateLayout : RelativeLayout? = null
    private var shareRow : RelativeLayout? = null

    private var aboutLayout : RelativeLayout? = null
    private var aboutRow : LinearLayout? = null
    private var aboutUsRowLayout: RelativeLayout? = null

    private var appIcpLayout : RelativeLayout? = null

    private var accountLayout : LinearLayout? = null

    private var complaintLayout: RelativeLayout? = null
    private var complaintContainer : LinearLayout? = null

    private var logoutText: TextView? = null
    private var aboutUsRow : RelativeLayout? = null

    private var helpLayout : LinearLayout? = null
    private var feedbackLabel : TextView? = null
    private var feedbackRow2 : RelativeLayout? = null
    private var shareText : String? = null

    private var aboutLayout3 : LinearLayout? = null
    private var deviceIdText : TextView? = null
    private var pushIdText : TextView? = null
    private var sessionIdText : TextView? = null

    private var toolsSwitch : SwitchCompat? = null
    private var newSliderSwitch : SwitchCompat? = null
    private var newPropertiesSwitch : SwitchCompat? = null
    private var buyRentSwitch : SwitchCompat? = null
    private var sortByNameSwitch : SwitchCompat? = null
    private var furnitureDetailSwitch : SwitchCompat? = null
    private var propertyDetailSwitch : SwitchCompat? = null
    private var brandModeSwitch : SwitchCompat? = null
    private var previousSearchSwitch : SwitchCompat? = null
    private var startAppTimeLogSwitch : SwitchCompat? = null
    private var buyRentModeSwitch : SwitchCompat? = null
    private var amapModeSwitch : SwitchCompat? = null
    private var editPaymentDebugSwitch : SwitchCompat? = null
    private var bankInfoDivider : View? = null
    private var encryptCrossSwitch : SwitchCompat? = null
    private var encryptCrossLayout : LinearLayout? = null
    private var newsSwitch : SwitchCompat? = null
    private var menuBallSwitch : SwitchCompat? = null
    private var cnModeSwitch : SwitchCompat? = null
    private var cnPortalSwitch : SwitchCompat? = null
    private var disableSmartyCacheSwitch : SwitchCompat? = null
    private var editFavouriteSwitch : SwitchCompat? = null
    private var hkPortalSwitch : SwitchCompat? = null
    private var hkPortalLayout : LinearLayout? = null

    private var baiduAnalyticsSwitch : SwitchCompat? = null

    private var safeIpSwitch : SwitchCompat? = null
    private var aboutText: TextView? = null
    private var aboutValue: TextView? = null
    private var feedbackValue: TextView? = null
    private var cacheSwitch : SwitchCompat? = null

    private var appIcpHtml: String? = null
    private var aboutUsHtml: String? = null
    private var appStoreUrl: String? = null

    private var cacheRow : RelativeLayout? = null

    private var transSwitch : SwitchCompat? = null
    private var accountRow2 : RelativeLayout? = null
    private var cnModeState = false
    private var serverName : String? = null
    private var cacheRow2: RelativeLayout? = null
    private var cacheLabel: TextView? = null

    private var websiteUrl = "https://www.property.example"
    private var currentServerText : TextView? = null
    private var easySessionIdSwitch: SwitchCompat? = null
    private var fakeBannerSwitch: SwitchCompat? = null

    private var debugLoginText: TextView? = null
    private var mockLoginText: TextView? = null
    private var mockUserIdText : TextView? = null

    private var delayText : TextView? = null
    private var restartAppTimeText : TextView? = null

    private var cacheSize : String? = null

    private var notificationsEnabled = false
    private var selectedLanguageId : Int? = null

    companion object

    private var settingsDataModel: Settings_DataModel? = null
    /**
     * Created on first use and then reused for every submission on this fragment.
     */
    private val memberDataModelLazy = lazy { createMemberDataModel(this) }
    private var cachedDomain: String? = null
    private var cachedBaseUrl: String? = null
    private var cachedVersion: String? = null
    private var cachedTitle: String? = null
    private var cachedServerName: String? = null
    private var cachedEmail: String? = null
    private var cachedPhone: String? = null
    private var cachedCacheSize: Long? = null
    private var cachedUserName: String? = null
    private val logTag6 = "SettingsVC"
    private var appStartTimeLogMode = false

    /**
     * Yields null when first read while detached, and that null is cached for good by lazy.
     */
    private val sharedLazy = lazy { context?.let { Splash_DataModel(it) } }

    private var amapMode = false
    private var previousSearchValue = false
    private var fcmToken: String? = null
    /**
     * requireContext throws if this is first read while detached. Unlike the splash model above,
     * it never yields null.
     */
    private val configLazy = lazy { SplashForOtherPlatformDataModel(requireContext()) }
    /**
     * Like the splash model, a first read without a context caches null permanently.
     */
    private val aboutUsDataModelLazy = lazy {context?.let { AboutUsDataModel(it)} }

    private var isSyncOn : Boolean = false
    private var isAlertOn : Boolean = false
    private var isEmailOn : Boolean = false
    private var isMarketingOn : Boolean = false
    private var isCurrencyOn : Boolean = false
    private var isLoggedOut : Boolean = false
    private var callback : (() -> Unit)? = null

    private var govMapEnabled = false
    private var updateAvailable = false
    private var isRefreshing = false

    private var historyEnabled = true

    private lateinit var reviewManager: ReviewManager
    private var hasReviewed = false
    private var appUpdateManager: AppUpdateManager? = null
    private var hasUpdate = false

    private var isAdminUser: Boolean = false
    private var darkModeEnabled = false

    private var analyticsEnabled = false
    private var analyticsSwitchValue = false

    private var baiduAnalyticsEnabled = false
    private var resultBaiduMap : Boolean = false
    private var dividerTwo : View? = null

    private var autoUpdateEnabled = false
    private var inSafeIp = false
    private var buyRentMode = false
    private var isLoggedIn = false

    private var clipboardManager: ClipboardManager? = null // Copy
    private var isAnalyticsOn = false
    private var isEnabled : Boolean = false
    private var isLoading : Boolean = false
    private var startAppTimeLogSwitchValue = false
    private var isEditing = false

    private var serverLabelText2: String? = null
    private var menuBallSwitchValue : Boolean = false

    private var cnModeSwitchResult = false

    /**
     * Registered as a property initializer so the launcher exists before the fragment reaches
     * STARTED, as the Activity Result API requires. On grant the settings are submitted and the
     * setting row is shown instead of the prompt row. On denial a snackbar points to system
     * settings and the prompt row stays visible.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            submitNotificationSettings()
            actionText?.text = getString(R.string.common_apply)
            notificationLayout?.visibility = View.GONE
            notificationSettingLayout?.visibility = View.VISIBLE
        } else {
            val action = createPermissionGuideAction()
            action.invoke()
            actionText?.text = getString(R.string.common_close)
            notificationLayout?.visibility = View.VISIBLE
            notificationSettingLayout?.visibility = View.GONE
        }
    }

    /**
     * Builds a deferred action. The isAdded check runs when it is invoked, not when it is built,
     * so a stale action becomes a no-op.
     */
    private fun createPopAction(): () -> Unit {
        val action = {
            if (isAdded){
                AppUtils.hideKeyboardForFragment(this)
                parentFragmentManager.g1()
            }
        }
        return action
    }

    /**
     * The snackbar stays for 5000 ms. Its confirm button opens the system notification settings
     * for this app.
     */
    private fun createPermissionGuideAction(): () -> Unit {
        val action = {
            if (isAdded){
                // requireView would throw without a view, so the check above must stay inside the
                // lambda.
                Snackbar.make(requireView(), R.string.common_permission_guide, 5000)
                    .setAction(getString(R.string.common_confirm)) {
                        openContactSupport()
                    }
                    .setActionTextColor(
                        ContextCompat.getColor(requireContext(),
                        R.color.color_green_2))
                    .show()
            }
        }
        return action
    }

    private fun onReviewFailed(exception: Exception) {
        Toast.makeText(requireContext(),"addOnFailureListener", Toast.LENGTH_SHORT).show()
    }

    /**
     * The Void result carries nothing. Completion alone triggers the thanks message.
     */
    private fun onReviewCompleted(result: Void?) {
        Toast.makeText(requireContext(),getString(R.string.settings_general_rate_thanks), Toast.LENGTH_SHORT).show()
    }

    /**
     * Lets a listener that takes a Kotlin function be fed any result value without a typed
     * wrapper.
     */
    private fun onReviewResultReceived(function : Function1<Any?, Unit>, value: Any?) {
        function(value)
    }

    private fun submitNotificationSettings() {
        // Guards requireContext below, which throws once the fragment is detached.
        if (!isAdded) return

        val manager = NotificationManagerCompat.from(requireContext())
        // This reflects the channels' enabled state at submit time, not the permission result
        // alone. A granted permission with all channels turned off still reports disabled.
        val notificationsEnabled = AppUtils.areNotificationChannelsEnabled(manager)
        Log.i("didSubmitSettings","notificationsIsEnabled:$notificationsEnabled")

        // Falls back to an empty CID when none has been saved.
        val cid = AppPreferences.getStringOrDefault("getuiCID", "")
        val hkSetValue = AppPreferences.getString( "CNorHKmode")

        // The Firebase token is fetched only when the stored mode is exactly "HK" and Play
        // services are available. Any other mode, including a missing value, falls through to the
        // branch that reports empty tokens.
        if (hkSetValue == "HK" && AppUtils.isGooglePlayAvailable(requireContext())) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w(logTag6, "Fetching FCM registration token failed", task.exception)
                        return@addOnCompleteListener
                    }

                    // The token task completes asynchronously, so the fragment may have been
                    // detached by then. The member model is only touched while still added.
                    if (isAdded) {
                        // The same FCM token is passed as both of the first two arguments.
                        getMemberDataModel()?.checkFcmToken(task.result as String, task.result as String, cid, notificationsEnabled)
                    }

                    val msg = "firebase token:${task.result}"
                    // The token is stored as "deviceID" even when the fragment is no longer added,
                    // so the preference stays current after the screen closes.
                    AppPreferences.putString("deviceID", task.result as String)
                    Log.d(logTag6, msg)
                }
        } else {
            // Without the HK mode or Play services, the check still runs with empty token strings
            // so the server receives the CID and notification state.
            if (isAdded) getMemberDataModel()?.checkFcmToken("", "", cid, notificationsEnabled)
        }
    }

    private fun openContactSupport() {
        if (isAdded) {
            // Set before leaving the app for system settings, so the state can be re-read on
            // return.
            isEditing = true
            val intent = AppUtils.notificationSettingsIntentForFragment(this@SettingsFragment)
            startActivity(intent)
        }
    }

    private fun sendEmail(recipients: Array<String>, subject: String, message: String) {
        // With a "mailto:" URI and no address in it, recipients come only from EXTRA_EMAIL.
        val intent = Intent(Intent.ACTION_SENDTO) // Only email apps handle this
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, recipients)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, message)

        // Check if there are apps that can handle the intent
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Nullable return lets callers use safe calls.
     */
    private fun getMemberDataModel(): Member_DataModel? {
        return memberDataModelLazy.value
    }
    private fun getSplashDataModel(): Splash_DataModel? {
        return sharedLazy.value
    }

    private fun getSplashOtherPlatformDataModel(): SplashForOtherPlatformDataModel? {
        return configLazy.value
    }
}
