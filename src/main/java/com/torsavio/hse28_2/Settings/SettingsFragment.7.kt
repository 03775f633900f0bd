package com.torsavio.hse28_2.Settings

import app.swipe.ActionRunner
import android.content.ClipboardManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.review.ReviewManager
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.SERVER_NAME
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import hk.com.squarefoot.app.R
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import prefs.AppPreferences

/**
 * Settings screen. Debug tools are only wired up for safe-IP devices and internal test users.
 * Everyone else gets the plain settings rows. The many delegate interfaces let the shared data
 * models call back into this screen.
 */
class SettingsFragment : ErrorHandlingFragment(),
    Settings_DataModelDelegate,
    switch_serverDelegate,
    Splash_DataModelDelegate,
    Language_Delegate,
    AboutUsDataModelDelegate,
    Member_DataModelDelegate,
    View.OnClickListener {

    var baiduAnalyticsText: TextView? = null
    var withDaysText: TextView? = null
    var callback: (() -> Unit)? = null
    var withDaysValueText: TextView? = null
    var notificationsEnabled = true
    var feedbackValue: TextView? = null
    var skipLowOsVersionSwitch: SwitchCompat? = null
    var squarefootModeSwitch: SwitchCompat? = null
    var cacheSwitch: SwitchCompat? = null
    var fakeBannerSwitch: SwitchCompat? = null
    var easySessionIdSwitch: SwitchCompat? = null
    var editFavouriteSwitch: SwitchCompat? = null
    var notificationLayout: RelativeLayout? = null
    var furnitureDetailSwitch: SwitchCompat? = null
    var notificationSettingLayout: RelativeLayout? = null
    var propertyDetailSwitch: SwitchCompat? = null
    var cacheRow: RelativeLayout? = null
    var editPaymentDebugSwitch: SwitchCompat? = null
    var aboutUsRow: RelativeLayout? = null
    var safeIpSwitch: SwitchCompat? = null
    var aboutRow2: RelativeLayout? = null
    var sortByNameSwitch: SwitchCompat? = null
    var aboutLayout: RelativeLayout? = null
    var hseHkSwitch: SwitchCompat? = null
    var feedbackRow2: RelativeLayout? = null
    var hseCnSwitch: SwitchCompat? = null
    var bankInfoRow: RelativeLayout? = null
    var previousSearchSwitch: SwitchCompat? = null
    var containerLayout: RelativeLayout? = null
    var amapModeSwitch: SwitchCompat? = null
    var aboutLayout2: RelativeLayout? = null
    var baiduAnalyticsSwitch: SwitchCompat? = null
    var privacyRow: RelativeLayout? = null
    var sqCnModeSwitch: SwitchCompat? = null
    var inAppReviewsLayout: RelativeLayout? = null
    var startAppTimeLogSwitch: SwitchCompat? = null
    var aboutUsRowLayout: RelativeLayout? = null
    var menuBallSwitch: SwitchCompat? = null
    var checkUpdateLayout: RelativeLayout? = null
    var headerTitle: TextView? = null
    var toolsSwitch: SwitchCompat? = null
    var previousSearchLayout: RelativeLayout? = null
    var avatarImage: ImageView? = null
    var buyRentSwitch: SwitchCompat? = null
    var appIcpLayout: RelativeLayout? = null
    var cachedCacheSize: Long? = null
    var newPropertiesSwitch: SwitchCompat? = null
    var privacyLayout: RelativeLayout? = null
    var isRefreshing: Boolean = false
    var transSwitch: SwitchCompat? = null
    var bottomGapView: View? = null
    var isEmailOn = false
    var newsSwitch: SwitchCompat? = null
    var complaintLayout: RelativeLayout? = null
    var newSliderSwitch: SwitchCompat? = null
    var complaintContainer: LinearLayout? = null
    var repairError: String? = null
    var disableSmartyCacheSwitch: SwitchCompat? = null
    var languageLayout: LinearLayout? = null
    var isMarketingOn = false
    var hasPendingSetting: Boolean = false
    var hseHkLayout: LinearLayout? = null
    var safeIpLayout: LinearLayout? = null
    var helpLayout: LinearLayout? = null
    var sqCnModeLayout: LinearLayout? = null
    lateinit var reviewManager: ReviewManager
    var accountLayout: LinearLayout? = null
    var accountRow: RelativeLayout? = null
    var accountSection: LinearLayout? = null
    var accountLabel: TextView? = null
    var bankInfoDivider: View? = null
    var clipboardManager: ClipboardManager? = null
    var hasUpdate: Boolean = false
    var notificationDivider: View? = null
    var inSafeIp = false
    var encryptCrossLayout: LinearLayout? = null
    var goToWebsiteText: TextView? = null
    var cardRow: RelativeLayout? = null
    var feedbackLabel: TextView? = null
    var actionText: TextView? = null
    var aboutLayout3: LinearLayout? = null
    var encryptCrossSwitch: SwitchCompat? = null
    var cacheValue: TextView? = null
    var aboutRow: LinearLayout? = null
    var appUpdateManager: AppUpdateManager? = null
    var deviceIdText: TextView? = null
    var debugLoginText: TextView? = null
    var appVersionText: TextView? = null
    var debugUserIdText: TextView? = null
    var pushIdText: TextView? = null
    var mockUserIdText: TextView? = null
    var getuiCidText: TextView? = null
    var mockLoginText: TextView? = null
    var isAdminUser = false
    var delayText: TextView? = null
    var delayValueText: TextView? = null
    var sessionIdText: TextView? = null
    var currentServerText: TextView? = null
    var restartAppTimeText: TextView? = null
    var restartAppTimeValueText: TextView? = null
    val logTag6: String
    var isSetupCompleted = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen-view event is logged under logTag6 before any view is bound.
        AppUtils.logFragmentScreenView(this, logTag6)

        //header
        accountRow = view.findViewById(R.id.rl_tool_bar_back)
        accountLabel = view.findViewById(R.id.tv_tool_bar_title)
        accountLabel?.setText(R.string.action_settings)
        // Throttled so that a rapid double tap on back calls the callback once. Nothing happens if
        // no callback was set through setBackCallback.
        accountRow?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                callback?.invoke()
            }
        })

        notificationDivider = requireView().findViewById(R.id.v_notification)
        notificationLayout = requireView().findViewById(R.id.rl_notification)
        notificationSettingLayout = requireView().findViewById(R.id.rl_notification_setting)
        cacheRow = requireView().findViewById(R.id.rv_clear_cache)
        aboutUsRow = requireView().findViewById(R.id.rv_redirect_website)
        aboutRow2 = requireView().findViewById(R.id.rv_give_rating)
        aboutLayout = requireView().findViewById(R.id.rv_like_facebook)
        feedbackRow2 = requireView().findViewById(R.id.rv_share)
        bankInfoRow = requireView().findViewById(R.id.rv_bank_info)
        bankInfoDivider = requireView().findViewById(R.id.v_bank_info)
        containerLayout = requireView().findViewById(R.id.rv_contact_us)
        aboutLayout2 = requireView().findViewById(R.id.rv_about)
        cacheValue = requireView().findViewById(R.id.tv_clear_cache)
        privacyRow = requireView().findViewById(R.id.rv_reset_show_case)
        inAppReviewsLayout = requireView().findViewById(R.id.rv_inapp_reviews)
        previousSearchLayout = requireView().findViewById(R.id.rv_property_previous_search_history_on_off)

        //app Icp
        appIcpLayout = requireView().findViewById(R.id.rv_app_icp)
        privacyLayout = requireView().findViewById(R.id.rv_privacy_policy)

        // complaint
        complaintLayout = requireView().findViewById(R.id.rv_complaint)
        complaintContainer = requireView().findViewById(R.id.ll_complaint)

        aboutUsRowLayout = requireView().findViewById(R.id.rv_about_us)
        checkUpdateLayout = requireView().findViewById(R.id.rv_check_in_app_update)

        //SQUAREFOOT mode
        squarefootModeSwitch = requireView().findViewById(R.id.switch_squarefoot_mode)
        languageLayout = requireView().findViewById(R.id.ll_squarefoot_mode)
        accountSection = requireView().findViewById(R.id.tv_debug_tool)
        goToWebsiteText = requireView().findViewById(R.id.tv_go_to_website)
        actionText = requireView().findViewById(R.id.tv_notification)
        deviceIdText = requireView().findViewById(R.id.tv_device_id)
        appVersionText = requireView().findViewById(R.id.tv_app_version)
        getuiCidText = requireView().findViewById(R.id.tv_getui_cid)
        cardRow = requireView().findViewById(R.id.linear_language)
        aboutLayout3 = requireView().findViewById(R.id.linear_server)

        debugLoginText = requireView().findViewById(R.id.tv_debugUserLoginOut)
        debugUserIdText = requireView().findViewById(R.id.et_user_id)
        mockUserIdText = requireView().findViewById(R.id.et_mock_user_id)
        mockLoginText = requireView().findViewById(R.id.tv_mock_log_in_out)
        delayText = requireView().findViewById(R.id.tv_delay_set)
        delayValueText = requireView().findViewById(R.id.et_delay)
        sessionIdText = requireView().findViewById(R.id.et_session_id)
        currentServerText = requireView().findViewById(R.id.tv_cur_server)
        restartAppTimeText = requireView().findViewById(R.id.tv_restart_app_time_set)
        restartAppTimeValueText = requireView().findViewById(R.id.et_restart_app_time)
        withDaysText = requireView().findViewById(R.id.tv_with_days_set)
        withDaysValueText = requireView().findViewById(R.id.et_with_days)
        pushIdText = requireView().findViewById(R.id.tv_push_id)
        headerTitle = requireView().findViewById(R.id.tv_update_available)
        // The update label's rounded outline is built in code: white fill, 2dp green stroke and
        // 30dp corners.
        headerTitle?.let { title ->
            title.background = AppUtils.createCornerStrokeDrawable(
                context = title.context,
                solidColorId = R.color.color_white,
                bgColorId= R.color.color_white,
                strokeColorId = R.color.color_hse28green,
                strokeWidthDp = 2,
                cornerRadiusDp = 30f
            )
        }

        avatarImage = requireView().findViewById(R.id.img_to_update)
        cacheSwitch = requireView().findViewById(R.id.switch_encryt_tran_data)
        fakeBannerSwitch= requireView().findViewById(R.id.switch_fake_banner)
        easySessionIdSwitch= requireView().findViewById(R.id.switch_easy_session_id)
        editFavouriteSwitch= requireView().findViewById(R.id.switch_edit_favourite)
        furnitureDetailSwitch= requireView().findViewById(R.id.switch_furntiture_detail)
        propertyDetailSwitch= requireView().findViewById(R.id.switch_property_detail)
        editPaymentDebugSwitch= requireView().findViewById(R.id.switch_edit_payment_debug)
        safeIpSwitch= requireView().findViewById(R.id.switch_safe_ip)
        sortByNameSwitch= requireView().findViewById(R.id.switch_is_sort_by_name)
        hseHkSwitch= requireView().findViewById(R.id.switch_hse_hk)
        hseCnSwitch= requireView().findViewById(R.id.switch_hse_cn)
        sqCnModeSwitch= requireView().findViewById(R.id.switch_sq_cn_mode)
        sqCnModeLayout= requireView().findViewById(R.id.ll_sq_cn_mode)
        sqCnModeLayout?.setVisibility(View.VISIBLE)
        previousSearchSwitch = requireView().findViewById(R.id.switch_property_previous_search_history_on_off)
        amapModeSwitch = requireView().findViewById(R.id.switch_amap_mode)
        startAppTimeLogSwitch = requireView().findViewById(R.id.switch_start_app_time_log)
        baiduAnalyticsSwitch = requireView().findViewById(R.id.switch_baidu_analytics)
        baiduAnalyticsText = requireView().findViewById(R.id.tv_baidu_analytics)
        hseHkLayout = requireView().findViewById(R.id.ll_hse_hk)
        helpLayout = requireView().findViewById(R.id.ll_hse_cn)
        safeIpLayout = requireView().findViewById(R.id.ll_safe_ip)

        encryptCrossLayout = requireView().findViewById(R.id.linear_encryt_tran_data_cross)
        feedbackLabel = requireView().findViewById(R.id.tv_encryt_tran_data_cross)
        encryptCrossSwitch = requireView().findViewById(R.id.switch_encryt_tran_data_cross)
        feedbackValue = requireView().findViewById(R.id.tv_skip_low_os_version)
        skipLowOsVersionSwitch = requireView().findViewById(R.id.switch_skip_low_os_version)

        accountLayout = requireView().findViewById<LinearLayout>(R.id.ll_repair_to_28hseCom)

        aboutRow = requireView().findViewById<LinearLayout>(R.id.ll_about_us)
        // A missing or non-"CN" CNorHKmode value counts as HK mode and keeps the about row
        // visible.
        if(AppPreferences.getString("CNorHKmode")=="CN"){
            aboutRow?.setVisibility(View.GONE)
        }else{
            aboutRow?.setVisibility(View.VISIBLE)
        }
        bottomGapView = requireView().findViewById<View>(R.id.v_bottom_gap)

        // Shown with a "v." prefix, for example version name 3.1.0 displays as "v.3.1.0".
        appVersionText?.text = "v." + AppUtils.getAppVersionName(this.requireContext())

        cardRow?.setOnClickListener(this)

        clipboardManager = ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
        // Safe-IP state is read once per view creation, and the branch below depends on it. A
        // change made while the screen is open takes effect the next time the view is built.
        inSafeIp = DefaultsKeys().isInSafeIP

        // create instance of the app update manager
        appUpdateManager = AppUpdateManagerFactory.create(requireContext())
        // The try only catches exceptions thrown while the task is being requested. A failed
        // update-info task fires no listener here, so the update banner simply keeps its layout
        // state.
        appUpdateManager?.let { manager ->
            try {
                manager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                    updateBannerVisibility(appUpdateInfo)
                }
            } catch (e: Exception) {
                // The exception is logged only when a usable context is still available, for
                // example not after the fragment has detached.
                AppUtils.getSafeContext(this)?.let { safeContext ->
                    AppUtils.logException(safeContext, e)
                }
            }
        }

        // Internal test accounts always get the debug tools
        val isDebugUser = AppConfig.configJSON.optString("user_id") == "1104" ||
                AppConfig.configJSON.optString("user_id") == "611622"

        // Branch on safe IP or internal test user. Only the else branch finds the extra debug
        // switches and gives them click listeners. In this branch those switch fields stay null,
        // and every later use goes through "?." so nothing fails.
        if (!inSafeIp && !isDebugUser) {
            bottomGapView?.visibility = View.VISIBLE
            AppPreferences.setBoolean("cusLoc", false)
            // Preferences are read on the IO dispatcher so the many reads don't block the main
            // thread. Only the final login-status and member refresh move back to Main, because
            // they touch views and the activity.
            CoroutineScope(Dispatchers.IO).launch {
                setAboutUs(DefaultsKeys().aboutUs)
                setDomainName(getDomainName())
                setSortByName(AppPreferences.getBoolean("sortByName", false))
                setCurrentLanguage(
                    AppPreferences.getString(
                        "domainName",
                        "https://www.squarefoot.com.hk"
                    )
                )
                setContactUs(AppPreferences.getString("contactUs", ""))
                setNotificationsEnabled(AppPreferences.getBoolean("emulate_not_safe_ip", false))
                setShowPurchase(AppPreferences.getBoolean("show_purchase", false))
                // A flag counts as on whenever the stored string is non-empty; the value itself is
                // not checked. The same rule applies to the "28hse.com.cn" key on the next line.
                setWifiOnly(AppPreferences.getString("28hse.hk", "") != "")
                setTutorialShown(AppPreferences.getString("28hse.com.cn", "") != "")
                setHistoryEnabled(
                    AppPreferences.getBoolean("property_previous_search_history_on_off", true)
                )
                setAppLang(AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang))
                setAppIcpContent(AppPreferences.getString("appICPcontent", ""))

                // requireActivity() throws if the fragment has already detached by the time the IO
                // work ends. The cast is "as?" so a host that is not a SettingsViewController just
                // skips the login refresh.
                withContext(Dispatchers.Main) {
                    (requireActivity() as? SettingsViewController)?.updateLoginStatus()
                    reloadMember()
                }
            }
            accountSection?.visibility = View.GONE

            // CN mode
            if(AppPreferences.getString("domainName","https://www.squarefoot.com.hk")=="https://www.5sqf.com.cn"){
                // Only in CN mode is the domain's host resolved. addresses stays null when the
                // lookup throws, and subnetVisibility is still called on Main with that null. The
                // CN-specific rows must therefore handle a missing result.
                CoroutineScope(Dispatchers.IO).launch {
                    var addresses: Array<InetAddress>? = null
                    try {
                        // The launch already runs on IO. This withContext only keeps the blocking
                        // DNS call clearly off the main thread if the outer dispatcher is ever
                        // changed.
                        addresses = withContext(Dispatchers.IO) {
                            InetAddress.getAllByName(SecureConfig.BAIDU_DOMAIN)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    withContext(Dispatchers.Main){
                        // View changes must happen on Main, so the lookup result is handed over
                        // here rather than applied inside the IO block.
                        subnetVisibility(addresses)
                    }
                }
            }

        } else {//for internal and public alpha
            bottomGapView?.visibility = View.GONE
            // cusLoc is reset to false in both branches, so opening settings always clears it
            // whatever kind of user is viewing.
            AppPreferences.setBoolean("cusLoc", false)
            // This flag is set only for safe-IP or test users, and is set every time the screen
            // opens.
            AppPreferences.setBoolean("epi_open_for_public_for_test", true)
            accountSection?.visibility = View.VISIBLE
            safeIpLayout?.visibility = View.VISIBLE

            //add switch menu button
            menuBallSwitch = requireView().findViewById(R.id.switch_menu_ball)
            buyRentSwitch = requireView().findViewById(R.id.switch_buy_rent)
            toolsSwitch = requireView().findViewById(R.id.switch_tools)
            newsSwitch = requireView().findViewById(R.id.switch_news)
            buyRentSwitch = requireView().findViewById(R.id.switch_buy_rent)
            newPropertiesSwitch = requireView().findViewById(R.id.switch_new_properties)
            transSwitch = requireView().findViewById(R.id.switch_trans)
            newSliderSwitch =requireView().findViewById(R.id.switch_new_slider)
            disableSmartyCacheSwitch =requireView().findViewById(R.id.switch_disable_smarty_cache)

            // Same pattern as the public branch. Every debug value is read on IO and pushed into
            // its setter, and the activity's login status is refreshed on Main at the end.
            CoroutineScope(Dispatchers.IO).launch {
                setDataEncrypted(AppPreferences.getBoolean("dataEncrypted", true))
                setDataEncryptedCross(AppPreferences.getBoolean("dataEncryptedCross", true))
                setPushEnabled(AppPreferences.getBoolean("APP_USE_FAKE_BANNERADS", false))
                setDarkModeEnabled(AppPreferences.getBoolean("genEasySessionID", false))
                setBiometricEnabled(AppPreferences.getBoolean("mockupUserFavsWrite", false))
                setLocationEnabled(
                    AppPreferences.getBoolean(
                        "furnitureDetail_htmlJsonChange",
                        false
                    )
                )
                setAnalyticsEnabled(
                    AppPreferences.getBoolean(
                        "propertyDetail_htmlJsonChange",
                        false
                    )
                )
                setAutoUpdateEnabled(AppPreferences.getBoolean("debug_payment", false))
                setDebugUserId(AppPreferences.getString("debugUserID", ""))
                setAboutUsHtml(AppPreferences.getString("mockupUserID", ""))
                setDelayMs(AppPreferences.getString("DelayMS", ""))
                setSessionIdInfo(AppPreferences.getString("session_id_info", ""))
                setSessionId(AppPreferences.getString("session_id", ""))
                setServerName(
                    AppPreferences.getString(
                        "serverName",
                        SERVER_NAME.Default.server_name
                    )
                )
                setCurrentLanguage(
                    AppPreferences.getString(
                        "domainName",
                        "https://www.squarefoot.com.hk"
                    )
                )
                setSelectedLanguage(
                     AppPreferences.getString(
                    "crossDomainName",
                    "https://www.28hse.com"
                ))
                setHasReviewed(AppPreferences.getBoolean("isInSafeIP", false))
                setNotificationsEnabled(AppPreferences.getBoolean("emulate_not_safe_ip", false))
                setDeviceId(AppPreferences.getString("deviceID", ""))
                setSortByName(AppPreferences.getBoolean("sortByName", false))
                setAboutUs(AppPreferences.getString("aboutUs", ""))
                setContactUs(AppPreferences.getString("contactUs", ""))
                setAppIcpContent(AppPreferences.getString("appICPcontent", ""))
                setSquarefootMode(DefaultsKeys.newInstance().squarefootMode)

                setDomainName(getDomainName())

                // Defaults apply when the key is absent: 360 for withoutTime and 31 days for
                // withoutDays.
                setWithoutTime(AppPreferences.getInt("withoutTime", 360))
                setPrivacyUrl(AppPreferences.getString("push_id", "0"))
                setWifiOnly(AppPreferences.getString("28hse.hk", "") != "")
                setTutorialShown(AppPreferences.getString("28hse.com.cn", "") != "")
                setWithoutDays(AppPreferences.getLong("withoutDays", 31L))
                setHistoryEnabled(
                    AppPreferences.getBoolean("property_previous_search_history_on_off", true)
                )
                setAppLang(AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang))
                // getBooleanOrNull keeps "never set" apart from false, so setAmapMode can receive
                // null as a third state.
                setAmapMode(AppPreferences.getBooleanOrNull("AMapMode"))
                // The default differs by branch. Test users see show_purchase as true when unset,
                // while the public branch treats it as false.
                setShowPurchase(AppPreferences.getBoolean("show_purchase", true))
                setBaiduAnalytics(AppPreferences.getBoolean("baiduAnalytics", false))
                setSkipLowOsVersion(AppPreferences.getBoolean("skipLowOSverion", false))
                setReviewPending(AppPreferences.getBoolean("SQCNMode", false))
                setStartAppTimeLog(AppPreferences.getBoolean("appStartTimeLogMode",false))
                setNewsEnabled(AppPreferences.getBoolean("is_news", true))
                setToolsEnabled(AppPreferences.getBoolean("is_tools", true))
                setGovMapEnabled(AppPreferences.getBoolean("is_govMap", true))
                setBuyRentEnabled(AppPreferences.getBoolean("is_buy_rent", true))
                setMenuBallEnabled(AppPreferences.getBoolean("is_menu_ball", true))
                setNewPropertiesEnabled(AppPreferences.getBoolean("is_new_properties", true))
                setNewSliderEnabled(AppPreferences.getBoolean("newSlider", false))
                setDisableSmartyCache(AppPreferences.getBoolean("disable_smarty_cache", false))
                setAppStoreUrl(AppPreferences.getString("getuiCID", ""))

                withContext(Dispatchers.Main) {
                    (requireActivity() as? SettingsViewController)?.updateLoginStatus()
                }
            }

            languageLayout?.visibility = View.VISIBLE

            // Unparsable versions count as 11
            val osVersion = AppUtils.parseDoubleOrNull(Build.VERSION.RELEASE)
            // Reported and parsed version decide which fake OS version is stored. A release of
            // "13" parses to 13.0, which is above 11, so "9" is saved and the label offers to act
            // as a low-end OS. A release of "11", or one that doesn't parse (null, counted as
            // 11.0), saves "12" instead. The comparison is strict, so 11 itself falls in the
            // second group.
            if((osVersion ?: 11.0) > 11.0){
                AppPreferences.setString("OSverion","9")
                // osVersion is shown as it was parsed, so an unparsable release prints "null" here
                // even though 11 was used for the comparison.
                feedbackValue?.text = "OS version("+osVersion+") 扮低階"
            }else{
                AppPreferences.setString("OSverion","12")
                feedbackValue?.text = "OS version("+osVersion+") 扮高階"
            }

            deviceIdText?.setOnClickListener(this)
            getuiCidText?.setOnClickListener(this)
            aboutLayout3?.setOnClickListener(this)
            cacheSwitch?.setOnClickListener(this)
            fakeBannerSwitch?.setOnClickListener(this)
            easySessionIdSwitch?.setOnClickListener(this)
            furnitureDetailSwitch?.setOnClickListener(this)
            propertyDetailSwitch?.setOnClickListener(this)
            editFavouriteSwitch?.setOnClickListener(this)
            editPaymentDebugSwitch?.setOnClickListener(this)
            safeIpSwitch?.setOnClickListener(this)
            sortByNameSwitch?.setOnClickListener(this)
            previousSearchSwitch?.setOnClickListener(this)
            amapModeSwitch?.setOnClickListener(this)
            startAppTimeLogSwitch?.setOnClickListener(this)
            debugLoginText?.setOnClickListener(this)
            mockLoginText?.setOnClickListener(this)
            delayText?.setOnClickListener(this)
            restartAppTimeText?.setOnClickListener(this)
            hseHkSwitch?.setOnClickListener(this)
            hseCnSwitch?.setOnClickListener(this)
            withDaysText?.setOnClickListener(this)
            encryptCrossSwitch?.setOnClickListener(this)
            squarefootModeSwitch?.setOnClickListener(this)
            baiduAnalyticsSwitch?.setOnClickListener(this)
            skipLowOsVersionSwitch?.setOnClickListener(this)
            sqCnModeSwitch?.setOnClickListener(this)
            menuBallSwitch?.setOnClickListener(this)
            toolsSwitch?.setOnClickListener(this)
            newsSwitch?.setOnClickListener(this)
            buyRentSwitch?.setOnClickListener(this)
            newPropertiesSwitch?.setOnClickListener(this)
            transSwitch?.setOnClickListener(this)
            newSliderSwitch?.setOnClickListener(this)
            disableSmartyCacheSwitch?.setOnClickListener(this)

            aboutLayout3?.visibility =View.VISIBLE
            accountSection?.visibility =View.VISIBLE
        }

        // show the notification row only while notifications are off
        val nm = NotificationManagerCompat.from(requireContext())
        notificationsEnabled = AppUtils.areNotificationChannelsEnabled(nm)

        // The two rows are mutually exclusive. When channels are enabled only the settings row
        // shows; when they are off only the enable-notifications row shows. The check runs on
        // every view creation, so coming back after changing system settings updates the rows.
        if (notificationsEnabled){
            notificationLayout?.visibility =View.GONE
            notificationSettingLayout?.visibility =View.VISIBLE
        }else{
            notificationLayout?.visibility =View.VISIBLE
            notificationSettingLayout?.visibility =View.GONE
        }

        // The complaint section is shown only in CN mode, the reverse of the about row hidden
        // above for CN.
        complaintContainer?.visibility = if(AppPreferences.getString("CNorHKmode")=="CN") View.VISIBLE else View.GONE

        // setOnClickListener replaces any earlier listener. Repeating these three here makes sure
        // they get this fragment as listener on the public branch too, where they were not set
        // above.
        sortByNameSwitch?.setOnClickListener(this)
        previousSearchSwitch?.setOnClickListener(this)
        safeIpSwitch?.setOnClickListener(this)
        // 通知
        notificationLayout?.setOnClickListener(this)
        notificationSettingLayout?.setOnClickListener(this)

        cacheRow?.setOnClickListener(this)
        aboutUsRow?.setOnClickListener(this)
        aboutRow2?.setOnClickListener(this)
        aboutLayout?.setOnClickListener(this)
        feedbackRow2?.setOnClickListener(this)
        bankInfoRow?.setOnClickListener(this)
        containerLayout?.setOnClickListener(this)
        aboutLayout2?.setOnClickListener(this)
        privacyRow?.setOnClickListener(this)//重啟教學
        inAppReviewsLayout?.setOnClickListener(this)
        aboutUsRowLayout?.setOnClickListener(this)
        appIcpLayout?.setOnClickListener(this)
        accountLayout?.setOnClickListener(this)
        privacyLayout?.setOnClickListener(this)
        complaintLayout?.setOnClickListener(this)

        // The pop action runs after all listeners are attached, so the rows are ready to respond
        // by then.
        ActionRunner().run(createPopAction())

        // The back-stack listener is registered on the parent manager. Whenever the stack changes,
        // dismissIfTopFragment decides whether this screen should close.
        parentFragmentManager.addOnBackStackChangedListener {
            dismissIfTopFragment()
        }
        // The current back-stack depth is passed on as the state code, so it reflects the stack at
        // view creation.
        this.setStateCode( parentFragmentManager.backStackEntryCount )

        // The activity's loading overlay is hidden only once all rows are bound, so the half-built
        // screen is never shown.
        activity?.findViewById<FrameLayout>(R.id.fl_nav_container_loading)?.visibility = View.GONE
    }

    /**
     * Only the url is used to pick the action. Nothing runs when linkAction returns null.
     */
    fun openLink(packageName: String, url: String) {
        linkAction(url)?.invoke()
    }

    /**
     * Asks the member data model to refresh status. This is a no-op when no model is available.
     */
    fun reloadMember() {
        getMemberDataModel()?.requestStatus()
    }

    /**
     * Passing null removes the back behaviour; the header back tap then does nothing.
     */
    fun setBackCallback(function: (() -> Unit)?) {
        callback = function
    }

    companion object
}
