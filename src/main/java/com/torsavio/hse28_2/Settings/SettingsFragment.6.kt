package com.torsavio.hse28_2.Settings

import android.content.ClipboardManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import com.baidu.mobstat.StatService
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.messaging.FirebaseMessaging
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.model.isGooglePlayAvailable
import com.torsavio.hse28_2.basic.model.logFirebaseFragmentDestroy
import com.torsavio.hse28_2.basic.model.logFirebaseFragmentScreenView
import com.torsavio.hse28_2.basic.model.notificationManagerIsEnabled
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class SettingsFragment : ErrorHandlingFragment(), Settings_DataModelDelegate, switch_serverDelegate, Splash_DataModelDelegate
        , Language_Delegate, AboutUsDataModelDelegate, Member_DataModelDelegate, View.OnClickListener {

    // logTag6 is lateinit and is read in onPause and onResume. It must be assigned before the
    // first resume, or reading it throws UninitializedPropertyAccessException.
    private lateinit var logTag6:String

    private var settingsDataModel: Settings_DataModel? = null

    // Views
    private var headerTitle: TextView? = null
    private var notificationLayout: RelativeLayout? = null
    private var notificationSettingLayout: RelativeLayout? = null
    private var titleText: TextView? = null
    private var actionText: TextView? = null
    private var contactLayout: LinearLayout? = null
    private var aboutLayout: RelativeLayout? = null
    private var privacyRow: RelativeLayout? = null
    private var aboutRow2: RelativeLayout? = null
    private var aboutLayout3: LinearLayout? = null
    private var aboutUsRow: RelativeLayout? = null
    private var cacheRow: RelativeLayout? = null
    private var aboutUsRowLayout: RelativeLayout? = null
    private var inAppReviewsLayout: RelativeLayout? = null
    private var featureRequestLayout: RelativeLayout? = null
    private var reportProblemLayout: RelativeLayout? = null
    private var containerLayout: RelativeLayout? = null
    private var checkUpdateLayout: RelativeLayout? = null
    private var aboutLayout2: RelativeLayout? = null
    private var aboutRow: LinearLayout? = null
    private var serverLabel: TextView? = null
    private var aboutText: TextView? = null
    private var helpRow: RelativeLayout? = null
    private var accountRow: RelativeLayout? = null
    private var accountSection: LinearLayout? = null
    private var accountLabel: TextView? = null
    private var languageLabel: TextView? = null
    private var languageValue: TextView? = null
    private var deviceIdText: TextView? = null
    private var pushIdText: TextView? = null
    private var mockUserIdText: TextView? = null
    private var feedbackLabel: TextView? = null
    private var cacheLabel: TextView? = null
    private var cacheSizeText: TextView? = null
    private var appNameLabel: TextView? = null
    private var appVersionText: TextView? = null
    private var feedbackRow: RelativeLayout? = null
    private var disableSmartyCacheSwitch: SwitchCompat? = null
    private var currentServerText: TextView? = null
    private var checkUpdateText: TextView? = null

    private var previousSearchSwitch: SwitchCompat? = null
    private var sortByNameSwitch: SwitchCompat? = null
    private var fakeBannerSwitch: SwitchCompat? = null
    private var squarefootModeSwitch: SwitchCompat? = null
    private var bankInfoDivider: View? = null
    private var safeIpSwitch: SwitchCompat? = null
    private var easySessionIdSwitch: SwitchCompat? = null
    private var editFavouriteSwitch: SwitchCompat? = null
    private var furnitureDetailSwitch: SwitchCompat? = null
    private var propertyDetailSwitch: SwitchCompat? = null
    private var editPaymentDebugSwitch: SwitchCompat? = null
    private var mockUserPointSwitch: SwitchCompat? = null

    lateinit var reviewManager: ReviewManager
    var appUpdateManager: AppUpdateManager? = null

    // State
    private var notificationsEnabled = false
    // isEditing controls the one-time push token report in onResume.
    private var isEditing = false
    private var shareText: String? = null
    private var cachedVersion: String? = null
    private var cachedTitle: String? = null
    private var cachedEmail: String? = null
    private var cachedPhone: String? = null
    private var cachedDomain: String? = null
    private var cachedBaseUrl: String? = null
    private var cachedUserName: String? = null
    private var selectedLanguageId: Int? = null
    private var cachedCacheSize: Long? = null
    private var isMockUserPointEnabled: Boolean = false
    private var cacheSize: String? = null
    private var appVersion: String? = null
    private var serverName: String? = null
    private var aboutUsHtml: String? = null
    private var termsHtml: String? = null
    private var privacyHtml: String? = null
    private var avatarImage: ImageView? = null
    private var clipboardManager: ClipboardManager? = null


    companion object

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This callback will only be called when this fragment is at least Started.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle the back button event
                cancelAction?.invoke()
            }
        })
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // The data model is created for each new view, and this fragment is set as its delegate so
        // results come back here.
        settingsDataModel = Settings_DataModel(context).also {
            it.setDelegate(this@SettingsFragment)
        }
        // The shared splash, member and about-us models are pointed at this fragment each time the
        // view is created. Whichever screen set its delegate last receives their callbacks.
        getSplashDataModel()?.setDelegate(this@SettingsFragment)
        getMemberDataModel()?.setDelegate(this)
        getAboutUsModel()?.setDelegate(this)

        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    // View fields and cached strings are cleared so the old view tree is not kept alive while the
    // fragment is on the back stack. They must be set again after the next onCreateView.
    override fun onDestroyView() {
        super.onDestroyView()

        // Release view references
        notificationLayout = null
        cacheRow = null
        aboutUsRow = null
        aboutRow2 = null
        aboutLayout = null
        feedbackRow = null
        containerLayout = null
        aboutLayout2 = null
        privacyRow = null
        inAppReviewsLayout = null
        aboutUsRowLayout = null
        checkUpdateLayout = null
        previousSearchSwitch = null
        sortByNameSwitch = null
        fakeBannerSwitch = null
        squarefootModeSwitch = null
        disableSmartyCacheSwitch = null
        safeIpSwitch = null
        easySessionIdSwitch = null
        editFavouriteSwitch = null
        furnitureDetailSwitch = null
        propertyDetailSwitch = null
        editPaymentDebugSwitch = null
        mockUserPointSwitch = null
        bankInfoDivider = null

        headerTitle = null
        titleText = null
        helpRow = null
        contactLayout = null
        serverLabel = null
        avatarImage = null
        accountRow = null
        pushIdText = null
        clipboardManager = null

        languageValue = null
        languageLabel = null
        deviceIdText = null
        cacheLabel = null
        cacheSizeText = null
        currentServerText = null
        accountLabel = null

        actionText = null
        aboutLayout3 = null
        mockUserIdText = null
        feedbackLabel = null
        appVersionText = null
        appNameLabel = null
        checkUpdateText = null
        aboutText = null

        shareText = null
        cachedVersion = null
        cachedTitle = null
        cachedEmail = null
        cachedPhone = null
        cachedDomain = null
        cachedBaseUrl = null
        cachedUserName = null
        cacheSize = null
        appVersion = null
        serverName = null
        aboutUsHtml = null
        termsHtml = null
        privacyHtml = null
        selectedLanguageId = null

        // appUpdateManager is cleared together with the view state. Any code that uses it has to
        // allow for null after the view is destroyed.
        appUpdateManager = null
        aboutRow = null
        accountSection = null
        reportProblemLayout = null
        featureRequestLayout = null
    }

    override fun onDestroy() {
        // The destroy event is logged before super.onDestroy(), while the fragment's id is still
        // valid.
        logFirebaseFragmentDestroy(this, id)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // Baidu page timing runs only while the "baiduAnalytics" preference is true, and it
        // defaults to off. The isAdded check keeps requireContext() from throwing if the fragment
        // is already detached.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag6)
        }
    }

    override fun onResume() {
        super.onResume()
        logFirebaseFragmentScreenView(this, "${logTag6}_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag6)
        }

        val notificationManagerCompat = NotificationManagerCompat.from(requireContext())
        // The notification state is read again on each resume, since it can change outside the app
        // while this screen is paused.
        notificationsEnabled = notificationManagerIsEnabled(notificationManagerCompat)
        Log.i("didSubmitSettings", "notificationsIsEnabled:$notificationsEnabled")

        // The action label reads "apply" when notifications are enabled and "close" otherwise. It
        // is refreshed on every resume because the user may have changed notification permission
        // in system settings.
        actionText?.text = getString(if (notificationsEnabled) R.string.common_apply else R.string.common_close)

        // Report the push token together with the current notification state
        if (isAdded && isEditing) {
            // The push client id defaults to an empty string when none is stored. It is read once
            // here and passed to every branch below.
            val uiPushNotificationToken = AppPreferences.getString("getuiCID", "")
            // Only "HK" mode tries Firebase. Any other value, or no stored value, reports with
            // empty FCM fields.
            if (AppPreferences.getPreference("CNorHKmode") == "HK") {
                // Firebase Messaging needs Google Play services. Without them the token fetch is
                // skipped and empty strings go in its place.
                if (isGooglePlayAvailable(requireContext())) {
                    // The token arrives asynchronously and may complete after the fragment is
                    // gone. onFcmTokenFetched receives the fragment itself so that case can be
                    // handled there.
                    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                        onFcmTokenFetched(
                            fragment = this,
                            uiPushNotificationToken = uiPushNotificationToken,
                            task = task
                        )
                    }
                } else {
                    // isAdded is checked again because this path reports at once with the
                    // notification state read above.
                    if (isAdded) getMemberDataModel()?.checkFcmToken("", "", uiPushNotificationToken, notificationsEnabled)
                }
            } else {
                if (isAdded) getMemberDataModel()?.checkFcmToken("", "", uiPushNotificationToken, notificationsEnabled)
            }

            // These two rows swap with the system notification state: one is shown while
            // notifications are off, the other while they are on.
            notificationLayout?.visibility = if (notificationsEnabled) View.GONE else View.VISIBLE
            notificationSettingLayout?.visibility = if (notificationsEnabled) View.VISIBLE else View.GONE
            isEditing = false
        }
    }
}
