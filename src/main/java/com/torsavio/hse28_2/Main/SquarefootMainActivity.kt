/*
 * Runs app start-up and routes deep links for the main screen. onCreate prepares an off-screen
 * banner WebView, the cookie jar and the image loaders, wires this activity as delegate of each
 * data model, then runs the network check. The network check does a DNS lookup, stores an HK or CN
 * mode with its domain preferences, and calls splashModel.initApp. When didSubmitSplash reports
 * InitApp, the banner, member status and privacy terms are requested. Banner callbacks lead to one
 * homeDataModel.requestData call, guarded by homeRequested, and didRecieveDataUpdate then shows
 * HomeViewController. Links arriving through intents are stored in AppPreferences or passed to
 * appNavigationDataModel, which answers through didRecieveDataUpdate(appNavigation).
 */
package com.torsavio.hse28_2.Main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.torsavio.hse28_2.Settings.Settings_DataModel
import com.torsavio.hse28_2.Settings.Settings_DataModelDelegate
import com.torsavio.hse28_2.Splash.model.SplashForOtherPlatformDataModel
import com.torsavio.hse28_2.Splash.model.SplashForOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.Splash.model.Splash_DataModel
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.BaseActivity
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.BANNER_TYPE
import com.torsavio.hse28_2.basic.model.BannerWebViewDataModel
import com.torsavio.hse28_2.basic.model.BannerWebViewDataModelDelegate
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.NetworkResolver
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.areNotificationChannelsEnabled
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.hasInternetAccess
import com.torsavio.hse28_2.basic.model.isGooglePlayAvailable
import com.torsavio.hse28_2.basic.model.logAnalyticsEvent
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.setAppLanguage
import com.torsavio.hse28_2.basic.model.showBannerWebView
import com.torsavio.hse28_2.basic.model.showErrorDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.home.controller.HomeViewController
import com.torsavio.hse28_2.home.model.HomeDataModel
import com.torsavio.hse28_2.home.model.HomeDataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModel
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.util.VivoPushException
import reporting.ErrorReporter
import hk.com.squarefoot.app.R
import app.home.HomeData
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.InputStream
import java.net.InetAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.login.LoginStatus
import app.member.MemberInfo
import app.search.AppNavigation
import network.HttpClientProvider
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import prefs.AppPreferences

/**
 * Acts as delegate for eight data models, so all progress through start-up is driven by their
 * callbacks into this one instance and by the flags below, which those callbacks share.
 */
class SquarefootMainActivity : BaseActivity(), Splash_DataModelDelegate, Settings_DataModelDelegate, Member_DataModelDelegate
    , HomeDataModelDelegate, AppNavigationDataModelDelegate, BannerWebViewDataModelDelegate, SplashForOtherPlatformDataModelDelegate {

    // Read only by a log line in didRecieveDataUpdate; nothing in this class assigns it.
    private var homeInitStarted = false
    // Becomes true when a home controller is created, on successful data or on home error code
    // "3".
    private var homeDataLoaded = false
    private var fragmentContainer: FrameLayout? = null
    private var timeLogView: TextView? = null
    // Guards homeDataModel.requestData so that the banner success, banner-empty, banner-shown and
    // banner-error paths together trigger at most one request; didHomeDataModelFailWithError
    // clears it so that a later path can ask again.
    private var homeRequested = false
    // The view handed to onBannerShown by showBannerWebView and passed on to
    // HomeViewController.setHomeBannerView; it stays null if no banner was shown before home
    // appears.
    private var homeBannerView: TextView? = null
    private var homeController: HomeViewController? = null
    // Built once in onCreate and reused by didGetBanner; it stays null if building it threw, and
    // showBannerWebView then receives null.
    private var bannerWebView: WebView? = null
    // Set only from the "payload" extra in onCreate, and passed to
    // HomeViewController.createController as "" when null.
    private var checkUrl: String? = null

    private val splashForOtherPlatformDataModel by lazy { SplashForOtherPlatformDataModel(this) }
    private val splashCheckModel by lazy { SplashForOtherPlatformDataModel(this) }
    private val settingsModel by lazy { Settings_DataModel(this) }
    private val memberModel by lazy { Member_DataModel(this) }
    private val homeDataModel by lazy { HomeDataModel(this) }
    private val appNavigationDataModel by lazy { AppNavigationDataModel(this) }
    // Created without arguments; its context and delegate are assigned in onCreate before the
    // banner is requested.
    private val bannerWebViewDataModel by lazy { BannerWebViewDataModel() }
    private val memberRegisterFormDataModel by lazy { MemeberRegisterFormDataModel(this) }
    // Read once on first use, so changing the preference while the app runs does not switch timing
    // logs on or off until the next process.
    private val isStartTimeLogEnabled by lazy { AppPreferences.getBoolean("appStartTimeLogMode", false) }

    // Opens the system details page for this package; the permission Snackbars use it as their
    // action.
    private fun openAppSettings() {
        val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    // Initializes the vivo push client with the privacy statement marked as agreed, then turns
    // push on; the callback treats state 0 as success and logs any other value as an error code.
    // Only VivoPushException is caught. DomainResolveCoroutine calls this in HK mode and, in CN
    // mode, only once the consent flag is set.
    private fun initVivoPush() {
        try {
            val config = PushConfig.Builder().agreePrivacyStatement(true).build()
            PushClient.getInstance(this).initialize(config)
            PushClient.getInstance(this).turnOnPush { state ->
                if (state == 0) {
                    Log.d("VivoPush", "vivo 推送已成功打开")
                } else {
                    Log.e("VivoPush", "vivo 推送打开失败，错误码: $state")
                }
            }
        } catch (e: VivoPushException) {
            e.printStackTrace()
        }
    }

    // Callback given to showBannerWebView; it records the banner view for the home controller and
    // then starts the home data request if none is pending.
    private fun onBannerShown(view: TextView?) {
        if (isStartTimeLogEnabled) {
            // Elapsed time is measured from the nanoTime stamped in onCreate. For example, a start
            // of 5_000_000_000 ns and a current time of 5_750_000_000 ns gives 750_000_000 /
            // 1_000_000 = 750 ms. If no start was stored, the default is the current time, so
            // about 0 ms is logged.
            val startTime = AppPreferences.getLong("startTime", System.nanoTime())
            val curTime = System.nanoTime()
            val time = (curTime-startTime)/1_000_000
            // Appends one line to the accumulated start-up log and shows the whole log in the
            // overlay TextView.
            AppPreferences.putString("appStartTimeLog", AppPreferences.getString("appStartTimeLog", "")+"home page request data start: $time ms\n")

            timeLogView?.text = AppPreferences.getString("appStartTimeLog", "")
        }

        homeBannerView = view

        if (!homeRequested) {
            homeRequested = true
            homeDataModel.requestData()
        }
    }

    // Error path for the splash, settings and banner models. Fatal errors are ignored here. Code
    // "20007" is logged as a banner error and start-up carries on to the home request. Any other
    // code shows a retryable error while retryCount is below 5; after that it shows a final dialog
    // whose only button runs the finish action.
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (!fatal) {

            Log.e(logTag2, "errorCode:$errorCode errorMsg:$errorMsg")



            // equals on a nullable String is null-safe here, so a null errorCode falls through to
            // the else branch.
            if (errorCode.equals("20007")) {

                if (isStartTimeLogEnabled) {
                    val startTime = AppPreferences.getLong("startTime", System.nanoTime())
                    val curTime = System.nanoTime()
                    val time = (curTime-startTime)/1_000_000
                    AppPreferences.putString("appStartTimeLog", AppPreferences.getString("appStartTimeLog", "")+"getBanner error: $time ms\n")

                    timeLogView?.text = AppPreferences.getString("appStartTimeLog", "")
                }


                if (!homeRequested) {
                    homeRequested = true
                    homeDataModel.requestData()
                }


            } else {


                // The redirect, code and message are saved so that onActivityResult can show the
                // same error again and so that onResume can react to code "10002".
                if (retryCount < 5) {
                    updateRedirect = redirectTo
                    lastErrorCode = errorCode
                    lastErrorMsg = errorMsg
                    showError(errorMsg, errorCode, redirectTo)
                } else {

                    // The dialog text is the server message, a line break, and then the error_code
                    // label with the code in parentheses.
                    val msg = errorMsg+"\n("+getString(R.string.error_code)+": $errorCode)"

                    // The dialog is neither cancelable nor dismissed by an outside touch, so the
                    // confirm button, which runs the finish action, is the only way out.
                    showErrorDialog(getString(R.string.error), msg, R.drawable.error,
                        getString(R.string.common_confirm), compMsg1 = createFinishAction(),
                        cancelable = false, canceledOnTouchOutside = false)
                }
            }

        }


    }

    // Banner result. With non-empty HTML the banner is rendered, and the home request waits until
    // onBannerShown runs. With null or empty HTML the home request starts at once. The width and
    // clickUrl arguments are not used here.
    override fun didGetBanner(html: String?, width: Int, height: Int, clickUrl: String?) {
        if (isStartTimeLogEnabled) {
            val startTime = AppPreferences.getLong("startTime", System.nanoTime())
            val curTime = System.nanoTime()
            val time = (curTime-startTime)/1_000_000
            AppPreferences.putString("appStartTimeLog", AppPreferences.getString("appStartTimeLog", "")+"getBanner end: $time ms\n")

            timeLogView?.text = AppPreferences.getString("appStartTimeLog", "")

        }

        if (!html.isNullOrEmpty()) {
            if (isStartTimeLogEnabled) {
                val startTime = AppPreferences.getLong("startTime", System.nanoTime())
                val curTime = System.nanoTime()
                val time = (curTime-startTime)/1_000_000
                AppPreferences.putString("appStartTimeLog", AppPreferences.getString("appStartTimeLog", "")+"loadBanner start: $time ms\n")

                timeLogView?.text = AppPreferences.getString("appStartTimeLog", "")
            }

            // The same AppTheme switch comes before every home controller display, so it is
            // applied before the banner is shown as well.
            setTheme(R.style.AppTheme)

            // Reuses the WebView configured in onCreate and passes onBannerShown as the callback
            // that continues start-up once the banner is displayed.
            showBannerWebView(
                this,
                html,
                height,
                this,
                bannerWebView,
                ::onBannerShown
            )
        } else {
            if (isStartTimeLogEnabled) {
                val startTime = AppPreferences.getLong("startTime", System.nanoTime())
                val curTime = System.nanoTime()
                val time = (curTime-startTime)/1_000_000
                // Uses the same label as onBannerShown, so the log reads alike whether or not a
                // banner was shown.
                AppPreferences.putString("appStartTimeLog", AppPreferences.getString("appStartTimeLog", "")+"home page request data start: $time ms\n")

                timeLogView?.text = AppPreferences.getString("appStartTimeLog", "")
            }

            if (!homeRequested) {
                homeRequested = true
                homeDataModel.requestData()
            }
        }
    }


    // Required by Member_DataModelDelegate; nothing happens on this callback.
    override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {
    }

    override fun didGetMemberInfo(memberInfo: MemberInfo?) {
    }

    // Home data failure. homeRequested is cleared first so another attempt can request data. Code
    // "3" still shows the home screen, passing redirectTo and the message to the controller. Other
    // codes retry through showError while retryCount is below 5; after that a dialog offers retry,
    // close and restart.
    override fun didHomeDataModelFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {

        homeRequested = false

        if (errorCode == "3") {

            // Set back to true so that later banner callbacks do not send a second home request
            // after home is already on screen.
            homeRequested = true

            homeDataLoaded = true

            setTheme(R.style.AppTheme)

            // This variant gets no "homeData" fragment result, unlike the success path, so the
            // controller receives only the redirect and the message.
            homeController = HomeViewController.createController(checkUrl?:"", redirectTo, errorMsg)
            homeController?.let {
                if (isStartTimeLogEnabled) {
                    val startTime = AppPreferences.getLong("startTime", System.nanoTime())
                    val curTime = System.nanoTime()
                    val time = (curTime-startTime)/1_000_000
                    AppPreferences.putString("appStartTimeLog", AppPreferences.getString("appStartTimeLog", "")+"home page start: $time ms\n")
                    // Also saves the elapsed milliseconds on their own under homePageStart, apart
                    // from the text log.
                    AppPreferences.putLong("homePageStart", time)

                    timeLogView?.text = AppPreferences.getString("appStartTimeLog", "")
                }
                it.setHomeBannerView(homeBannerView)
                showFragment(
                    R.id.mainFragmentContainer,
                    it,
                    supportFragmentManager,
                    "HomeVC"
                )
            }


        } else {
            if (retryCount < 5) {
                updateRedirect = redirectTo
                lastErrorCode = errorCode
                lastErrorMsg = errorMsg
                showError(errorMsg, errorCode, redirectTo)
            } else {

                // Three buttons: retryAction runs a fresh network check, the second runs the
                // finish action, and the third runs the restart action.
                showErrorDialog(getString(R.string.error), errorMsg+"\n("+getString(R.string.error_code)+": $errorCode)", R.drawable.error,
                    getString(R.string.error_retry), getString(R.string.common_close), getString(R.string.error_app_restart),
                    colorRes = R.color.color_red,
                    compMsg1 = retryAction,
                    compMsg2 = createFinishAction(),
                    compMsg3 = createRestartAction(),
                    cancelable = false,
                    canceledOnTouchOutside = false)
            }
        }

    }


    // Only the first tag in this when does anything. If the stored success flag is false, the
    // connect-timeout flag is set. The first time only, while the marker preference is still
    // empty, an analytics event is logged and both domain preferences switch to the CN pair. Init
    // then runs again through both models.
    override fun didInitApp(tag: SplashForOtherPlatformDataModel.TAG) {
        when (tag) {
            SplashForOtherPlatformDataModel.TAG.InitAppTryToConnect28hseDotCom -> {
                if (!AppPreferences.getBoolean("returnSuccessTo28hseDotCom", false)) {
                    AppPreferences.putBoolean("connectTimeoutTo28hseHK", true)
                    if (AppPreferences.getString("28hse.com.cn", "") == "") {
                        logAnalyticsEvent(this, "android_not_google_play_to_28hseCN", mapOf("APPLICATION_ID" to "com.example.app", "VERSION_NAME" to "9.11.0"))
                        AppPreferences.putString("28hse.com.cn", JSONObject().apply {
                            // The marker holds a JSON object with a "date" field set to the
                            // current milliseconds; once it is non-empty, later calls skip the
                            // event and do not overwrite the domains again.
                            put("date", System.currentTimeMillis())
                        }.toString())
                        AppPreferences.putString("domainName", "https://www.cn-main-site.example")
                        AppPreferences.putString("crossDomainName", "https://www.cn-partner-site.example")
                    }
                }
                // This is the same pair of calls that DomainResolveCoroutine.run makes at its end,
                // now using the possibly switched domains.
                splashModel.initApp()
                splashForOtherPlatformDataModel.requestInitApp()
            }
            SplashForOtherPlatformDataModel.TAG.TryToConnectGoogle -> {
                // nothing
            }
            SplashForOtherPlatformDataModel.TAG.InitAppForOtherPlatform -> {
            }
            SplashForOtherPlatformDataModel.TAG.TryToConnect28hseDotComWithInitData -> {
                // nothing
            }
            SplashForOtherPlatformDataModel.TAG.InitAppForOtherPlatformCN -> {
                // nothing
            }
        }
    }

    override fun didLogin(msg: String?, result: String?) {
    }

    override fun didLogout() {
    }

    // Home data success. The controller is created with checkUrl, the data is published as a
    // fragment result, and then the fragment is shown in the main container under the tag
    // "HomeVC".
    override fun didRecieveDataUpdate(home: HomeData?) {
        Log.i("CountTime", "home page init start")
        Log.i("CountTime", "home page init start ${homeInitStarted}")

        if (isStartTimeLogEnabled) {
            val startTime = AppPreferences.getLong("startTime", System.nanoTime())
            val curTime = System.nanoTime()
            val time = (curTime-startTime)/1_000_000
            AppPreferences.putString("appStartTimeLog", AppPreferences.getString("appStartTimeLog", "")+"home request data end: $time ms\n")

            timeLogView?.text = AppPreferences.getString("appStartTimeLog", "")
        }


        // Set before the controller exists, so it is already true even if createController returns
        // null and nothing is shown.
        homeDataLoaded = true

        setTheme(R.style.AppTheme)


        homeController = HomeViewController.createController(checkUrl?:"")
        homeController?.let { controller ->
            if (isStartTimeLogEnabled) {
                val startTime = AppPreferences.getLong("startTime", System.nanoTime())
                val curTime = System.nanoTime()
                val time = (curTime-startTime)/1_000_000
                AppPreferences.putString("appStartTimeLog", AppPreferences.getString("appStartTimeLog", "")+"home page start: $time ms\n")
                AppPreferences.putLong("homePageStart", time)

                timeLogView?.text = AppPreferences.getString("appStartTimeLog", "")
            }

            controller.setHomeBannerView(homeBannerView)
            // Published before showFragment; FragmentManager keeps a result under its key until a
            // listener for "homeData" starts, so the controller can still receive it after it
            // registers.
            supportFragmentManager.setFragmentResult("homeData", bundleOf("check_url" to checkUrl, "home" to home))
            showFragment(
                R.id.mainFragmentContainer,
                controller,
                supportFragmentManager,
                "HomeVC"
            )

        }


    }

    override fun didRecieveDataUpdateRefresh(home: HomeData?) {
    }

    override fun didRecieveDataUpdateRefreshWithoutPropertyList(home: HomeData?) {
    }

    // Member status result, judged by AppConfig.config. A login_status of "0" signs out of any
    // Google or Facebook session still held on the device. A status of "1" from GetStatus, with
    // show_membercenter false, logs the member out. optString yields "" for a missing key, so a
    // config without the key matches neither branch condition and nothing happens.
    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        Log.d(logTag2, "didSubmitMember mainAct = $tag")

        val config = AppConfig.config

        if (config.optString("login_status") == "0") {


            // Google logout
            if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                // The options are rebuilt with the same ID-token request and email scope, and
                // signOut is issued on the client they create.
                val googleSignInOptions =
                    GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.requestIdToken))
                        .requestEmail()
                        .build()


                GoogleSignIn.getClient(this, googleSignInOptions).signOut()
            }


            // FB logout
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut()
            }
        } else {
            if (tag == Member_DataModel.TAG.GetStatus &&
                config.optString("login_status") == "1" &&
                !AppPreferences.getBoolean("show_membercenter", true)
            ) {
                memberModel.logout()
            }
        }


    }

    // Any settings tag except GetDebugSession runs initApp again. The debug session fetch started
    // in didSubmitSplash therefore does not loop back into init. The tag is compared by its enum
    // name.
    override fun didSubmitSettings(tag: Settings_DataModel.TAG) {
        Log.d(logTag2, "didSubmitSettings mainAct = $tag")

        if (tag.name != "GetDebugSession") {
            splashModel.initApp()
        }
    }

    // Main start-up step after InitApp. The debug session is fetched only when isInSafeIP is set.
    // The WebView pool is started, and then banner, member status and privacy terms requests
    // follow. Other splash tags are only logged.
    override fun didSubmitSplash(tag: Splash_DataModel.TAG) {
        Log.d(logTag2, "didSubmitSplash mainAct = $tag")

        if (tag.name == "InitApp") {
            if (isStartTimeLogEnabled) {
                val startTime = AppPreferences.getLong("startTime", System.nanoTime())
                val curTime = System.nanoTime()
                val time = (curTime-startTime)/1_000_000
                AppPreferences.putString("appStartTimeLog", AppPreferences.getString("appStartTimeLog", "")+"InitApp finish: $time ms\n")
                // Both lines carry the same elapsed time, because InitApp finishing and the banner
                // request starting are logged at the same moment.
                AppPreferences.putString("appStartTimeLog", AppPreferences.getString("appStartTimeLog", "")+"getBanner start: $time ms\n")

                timeLogView?.text = AppPreferences.getString("appStartTimeLog", "")
            }
            if (AppPreferences.getBoolean("isInSafeIP", false)) {
                settingsModel?.fetchDebugSession()
            }


            // The shared WebView pool starts once init_app has stored the page container its WebViews load.
            WebViewPool.initPool(applicationContext)
            bannerWebViewDataModel.requestBanner(BANNER_TYPE.APP_ANDROID_SPLASH)

            memberModel.requestStatus()

            memberRegisterFormDataModel.requestPrivacyTerms2()

        }

    }

    // Reports only the message and code; the fatal, redirect and dismiss arguments are not used.
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) {
        showError(errorMsg, errorCode)
    }




    // Handles the result of the update flow started in onResume with UPDATE_REQUEST_CODE. Any
    // result other than RESULT_OK, such as a user cancel, shows the saved error again with its
    // redirect, unless the activity is already finishing.
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 判断更新完成结果
        if (requestCode == UPDATE_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            if (!isFinishing) {
                showError(lastErrorMsg?:"", lastErrorCode, updateRedirect)
            }
        }


    }

    // Reapplies the language stored in DefaultsKeys before the superclass handles the new
    // configuration.
    override fun onConfigurationChanged(newConfig: Configuration) {
        setAppLanguage(
            this,
            DefaultsKeys().appLang
        )
        super.onConfigurationChanged(newConfig)
    }


    // Start-up order matters here. The banner WebView and cookie jar are prepared first. Then, on
    // a fresh start only, the delegates and actions are wired before the network check runs. The
    // Fresco client is built after the cookie jar exists, because createHttpClient reads it.
    // Deep-link extras are read last and then removed from the intent.
    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        Log.i("CountTime", "onCreate")

        fragmentContainer = findViewById(R.id.mainFragmentContainer)


        // Any exception while building the WebView or the cookie jar is reported and start-up
        // continues; bannerWebView and AppConfig.cookieJar may then stay unset.
        try {
            val size = getScreenSize(this)
            val webView = WebView(this)
            webView.settings.javaScriptEnabled = true
            webView.settings.loadWithOverviewMode = true
            webView.settings.setSupportZoom(false)
            webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
            webView.settings.domStorageEnabled = true
            webView.settings.userAgentString = "Property App Android API Client / 9.11.0"

            // Branches on the ratio size.second / size.first. For example, a pair of (1080, 2400)
            // gives about 2.22, which is at least 1.778, so the wide viewport and scale 100 are
            // used. A pair of (1080, 1920) gives 1.7777…, just under 1.778, so the narrow viewport
            // and scale 177 are used.
            if (size.second.toDouble()/size.first >= 1.778) {
                webView.settings.useWideViewPort = true
                webView.setInitialScale(100)
            } else {
                webView.settings.useWideViewPort = false
                webView.setInitialScale(177)
            }

            webView.setScrollContainer(false)
            webView.isVerticalScrollBarEnabled = false
            webView.isHorizontalScrollBarEnabled = false
            // Loads an empty document under the main site as base URL; the real banner HTML
            // arrives later through showBannerWebView.
            webView.loadDataWithBaseURL("https://www.main-site.example", "", "text/html", "utf-8", null)
            bannerWebView = webView


            // Resets the start-up log and stamps the nanoTime that every later elapsed value in
            // this class is measured from, and shows the overlay TextView.
            if (isStartTimeLogEnabled) {
                AppPreferences.putString("appStartTimeLog", "")
                AppPreferences.putLong("startTime", System.nanoTime())
                timeLogView = findViewById(R.id.tv_time_log)
                timeLogView?.visibility = View.VISIBLE
            }


            // The cookie jar is set before the request client is reset and before createHttpClient
            // reads it. If this line is never reached, createHttpClient finds no cookies and sends
            // requests unchanged.
            AppConfig.cookieJar = PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(this))
            RequestSender().resetClient()



        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().reportException(e)
        }


        // Delegates, actions, the network check and SDK setup run only on a fresh start; a
        // restored instance takes the else branch instead.
        if (savedInstanceState == null) {

            homeDataModel.delegate = this
            memberModel.delegate = this
            bannerWebViewDataModel.context = this
            bannerWebViewDataModel.delegate = this
            splashModel.delegate = this
            settingsModel.delegate = this
            appNavigationDataModel.delegate = this
            splashForOtherPlatformDataModel.delegate = this







            // retryAction runs another network check, and finishAction clears all preferences and
            // runs init again; the error dialogs use these when their buttons are pressed.
            retryAction = createNetworkCheckAction()
            finishAction = createResetAction()



            // The channel comes from a string resource and is saved to preferences; the "cn"
            // channel forces Simplified Chinese before any request is made.
            val channel = resources.getString(R.string.baiduMobAd_channel)
            AppPreferences.putString("channel", channel)




            if (channel == "cn") {
                AppPreferences.putString("appLang", APP_LANG.Simplified_Chi.app_lang)
                setAppLanguage(
                    this,
                    AppPreferences.getString("appLang")
                )
            }



            // Creates the network check action and invokes it at once, which starts the DNS lookup
            // and, in turn, splashModel.initApp.
            createNetworkCheckAction()()









            // Fresco gets a client whose Cookie header is fixed to the cookies stored at this
            // moment.
            val client = createHttpClient()
            val configBuilder = OkHttpImagePipelineConfigFactory.newBuilder(this, client)
            val pipelineConfig = configBuilder.build()
            Fresco.initialize(this, pipelineConfig)


            FacebookSdk.sdkInitialize(this)




            try {
                // 0 means the value was never stored, so the first launch time in milliseconds is
                // written once and kept afterwards.
                if (AppPreferences.getLong("openAppDay", 0L) == 0L) {
                    AppPreferences.putLong("openAppDay", System.currentTimeMillis())
                }



                // Makes Glide load GlideUrl requests through the shared OkHttp client from
                // HttpClientProvider.
                Glide.get(this).registry
                    .replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(HttpClientProvider.getInstance().getClient()))
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.getInstance().reportException(e)
            }



            // On API 26 and above, logs a Base64 SHA digest of each signing certificate. Flag 0 is
            // Base64.DEFAULT, which ends the output with a line break.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    @SuppressLint("PackageManagerGetSignatures") val info = this.packageManager.getPackageInfo(applicationContext.packageName, PackageManager.GET_SIGNATURES)
                    for (signature in info.signatures!!) {
                        val md = MessageDigest.getInstance("SHA")
                        md.update(signature.toByteArray())
                        val hashKey = String(Base64.encode(md.digest(), 0))
                        Log.d("KeyHash", hashKey)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    ErrorReporter.getInstance().reportException(e)
                } catch (e: NoSuchAlgorithmException) {
                    ErrorReporter.getInstance().reportException(e)
                }
            }



        } else {

            // savedInstanceState
            val client = createHttpClient()
            val configBuilder = OkHttpImagePipelineConfigFactory.newBuilder(this, client)
            val pipelineConfig = configBuilder.build()
            Fresco.initialize(this, pipelineConfig)

            try {
                val withoutTime = AppPreferences.getInt("withoutTime", 360)

                if ((System.currentTimeMillis() - AppPreferences.getLong("saveTimeMillis", 0L))/60000 > withoutTime) {

                    finish()

                    startActivity(intent)
                }
            } catch (e: java.lang.Exception) {
                ErrorReporter.getInstance().reportException(e)
            }

        }

        // 推送提醒
        try {

            // Tracks when notifications were found off. The first check with them off stores the
            // current milliseconds. Once they are on again, the stamp and the three reminder flags
            // are reset so the reminder cycle starts over. Every other case leaves the stored
            // values unchanged.
            val notificationManagerCompat = NotificationManagerCompat.from(this)
            val isTrue = areNotificationChannelsEnabled(notificationManagerCompat)
            Log.d("notificationsIsEnabled", "run")
            if (AppPreferences.getLong("notificationReminderCountTimes", 0L) == 0L && !isTrue) {
                AppPreferences.putLong("notificationReminderCountTimes", System.currentTimeMillis())
            } else if (isTrue && AppPreferences.getLong("notificationReminderCountTimes", 0L) != 0L) {
                AppPreferences.putLong("notificationReminderCountTimes", 0L)
                AppPreferences.putBoolean("notificationReminderNINETYDAYS", false)
                AppPreferences.putBoolean("notificationReminderTHIRTYDAYS", false)
                AppPreferences.putBoolean("notificationReminderOneWK", false)
            }


        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().reportException(e)
        }
        // 推送提醒

        val appLinkAction = intent?.action
        val appLinkData = intent?.data
        val checkUrl = intent?.extras?.getString("check_url")

        val payload = intent?.extras?.getString("payload")

        Log.i(logTag2, "dynamicLinks onCreate check_url:$checkUrl")
        Log.i(logTag2, "dynamicLinks onCreate appLinkAction:$appLinkAction")
        Log.i(logTag2, "dynamicLinks onCreate appLinkData:$appLinkData")
        Log.i(logTag2, "dynamicLinks onCreate appLinkData:${URLDecoder.decode(appLinkData.toString(), "UTF-8")}")

        if (appLinkData != null) {
            val urlS = URLDecoder.decode(appLinkData.toString(), "UTF-8").toString()
            AppPreferences.putString("appLinkData", urlS)
        } else if (checkUrl?.isNotEmpty() == true) {
            val urlS = checkUrl
            AppPreferences.putString("appLinkData", urlS)
        } else if (payload != null) {
            this.checkUrl = payload
        }

        // Clears the link data from this intent so later reads of it in this activity find no
        // link.
        intent?.data = null
        // getExtras() returns a copy, so the extra has to be removed on the intent itself
        intent?.removeExtra("check_url")


        // When the last back-stack entry is popped, the activity finishes instead of showing an
        // empty container.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                finish()
            }
        }

    }

    // A link arriving while the activity is alive is checked through appNavigationDataModel. It
    // uses the same data, check_url and payload priority as onCreate, but nothing is decoded or
    // stored in preferences. The answer comes back through didRecieveDataUpdate(appNavigation).
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(logTag2, "onNewIntent")
        val appLinkAction = intent.action
        val appLinkData = intent.data
        val checkUrl = intent.extras?.getString("check_url")
        val payload = intent.extras?.getString("payload")

        Log.i(logTag2, "dynamicLinks onNewIntent payload:$payload")
        Log.i(logTag2, "dynamicLinks onNewIntent check_url:$checkUrl")
        Log.i(logTag2, "dynamicLinks onNewIntent appLinkAction:$appLinkAction")
        Log.i(logTag2, "dynamicLinks onNewIntent appLinkData:$appLinkData")


        if (appLinkData != null) {
            appNavigationDataModel.delegate = this
            appNavigationDataModel.checkAppUrl(appLinkData.toString())
        } else if (checkUrl != null) {
            appNavigationDataModel.delegate = this
            appNavigationDataModel.checkAppUrl(checkUrl)
        } else if (payload != null) {
            appNavigationDataModel.checkAppUrl(payload)
        }

        intent.data = null
        intent.extras?.clear()

    }




    // Routes permission results by request code. Access_Photo gets a two-step explanation dialog.
    // The five location codes get a Settings Snackbar only when the denial can no longer be asked
    // again.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


        fun checkPhotoRequestPermissionResult(grantResults: IntArray) {

            try {

                // The first non-granted entry, or null when all were granted or the array is
                // empty, as for a cancelled request, in which case no dialog appears.
                val deniedResult = grantResults.find { result ->
                    result != PackageManager.PERMISSION_GRANTED
                }

                if (deniedResult != null) {
                    AlertDialog.Builder(this)
                        .setTitle(this.getString(R.string.grantAccess_photo))
                        .setMessage(this.getString(R.string.grantAccess_photo_warning))
                        .setNegativeButton(this.getString(R.string.common_cancel)) { _, _ ->
                            // do nothing
                        }
                        .setPositiveButton(this.getString(R.string.common_confirm)) { _, _ ->

                            AlertDialog.Builder(this)
                                .setTitle(this.getString(R.string.grantAccess_photo))
                                .setMessage(this.getString(R.string.grantAccess_photo_setting_loc))
                                .setNegativeButton(this.getString(R.string.common_cancel)) { _, _ ->
                                    // do nothing
                                }
                                .setPositiveButton(this.getString(R.string.grantAccess_photo_go_to_setting)) { _, _ ->

                                    val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                                    val uri = Uri.fromParts("package", this.packageName, null)
                                    intent.data = uri
                                    startActivity(intent)
                                }
                                .setOnCancelListener {
                                    // do nothing
                                }
                                .create()
                                .show()

                        }
                        .setOnCancelListener {
                            // do nothing
                        }
                        .create()
                        .show()

                }

            } catch (e: java.lang.Exception) {
                ErrorReporter.getInstance().reportException(e)

                // Shown only if building the dialogs threw; it stays for 5000 ms and its action
                // opens the app details page.
                Snackbar.make(findViewById<FrameLayout>(R.id.mainFragmentContainer), R.string.common_permission_guide, 5000)
                    .setAction(getString(R.string.common_confirm)) {
                        openAppSettings()
                    }
                    .setActionTextColor(ContextCompat.getColor(applicationContext, R.color.color_green_2))
                    .show()
            }

        }


        // A grant on the first result does nothing. A denial that may still be asked again also
        // does nothing. A denial with no rationale offered shows the Settings Snackbar. An empty
        // permissions array makes permissions[0] throw, which lands in the catch and shows the
        // same Snackbar.
        fun checkLocationRequestPermissionResult(grantResults: IntArray, permissions: Array<out String>) {
            try {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Good
                } else {
                    if (this.shouldShowRequestPermissionRationale(permissions[0])) { // Not click don't ask again
                    } else {
                        Snackbar.make(findViewById<FrameLayout>(R.id.mainFragmentContainer), R.string.common_permission_guide, 5000)
                            .setAction(getString(R.string.common_confirm)) {
                                openAppSettings()
                            }
                            .setActionTextColor(ContextCompat.getColor(applicationContext, R.color.color_green_2))
                            .show()
                    }
                }
            } catch (e: java.lang.Exception) {
                ErrorReporter.getInstance().reportException(e)
                Snackbar.make(findViewById<FrameLayout>(R.id.mainFragmentContainer), R.string.common_permission_guide, 5000)
                    .setAction(getString(R.string.common_confirm)) {
                        openAppSettings()
                    }
                    .setActionTextColor(ContextCompat.getColor(applicationContext, R.color.color_green_2))
                    .show()
            }
        }

        when (requestCode) {
            Access_Photo -> {
                checkPhotoRequestPermissionResult(grantResults)
            }
            // These five request codes share the location handling.
            27, 28, 29, 30, 42 -> {
                checkLocationRequestPermissionResult(grantResults, permissions)

            }
        }

    }

    // Reapplies the stored language on every resume. If the last saved error code is "10002", it
    // also queries Play for update info. The answer is handled through onActivityResult with
    // UPDATE_REQUEST_CODE.
    override fun onResume() {
        super.onResume()


        val lang = AppPreferences.getString("appLang")
        setAppLanguage(
            this,
            lang
        )


        // Copies the inherited lastErrorCode once, so the when branch works on one value.
        val lastErrorCode = lastErrorCode
        lastErrorCode?.let {
            when (it) {
                "10002" -> {

                    // 以来谷歌更新
                    val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)

                    val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo

                    fun startUpdateFlowIfAvailable(appUpdateInfo: AppUpdateInfo, appUpdateManager: AppUpdateManager, activity: Activity) {
                        // The flow starts only when an update is already in progress; a merely
                        // available update starts nothing here.
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {

                            Log.i("appUpdateInfoTask", "Request the update ")

                            appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                activity,
                                UPDATE_REQUEST_CODE
                            )

                        }
                    }

                    // Only success is handled; a failed info task starts no flow and shows
                    // nothing.
                    appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                        startUpdateFlowIfAvailable(appUpdateInfo, appUpdateManager, this)
                    }

                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)


    }


    override fun onStart() {
        super.onStart()
    }





    // Stored as finishAction in onCreate. It wipes every stored preference, including language,
    // domains and first-launch time, then runs init and the member status request again. The debug
    // session is fetched only if DefaultsKeys reports isInSafeIP after the wipe.
    private fun createResetAction(): () -> Unit {
        return {
            // clean user default
            AppPreferences.getPrefs().edit().clear().apply()

            splashModel.initApp()
            memberModel.requestStatus()

            if (DefaultsKeys().isInSafeIP) {
                settingsModel.fetchDebugSession()
            }

        }
    }

    // Builds the action that retry buttons and onCreate run. Without internet, it shows a
    // non-cancelable dialog with code 20001 and buttons for retry, leave and restart. With
    // internet, it launches NetworkCheckCoroutine in a new IO scope that nothing in this class
    // cancels.
    private fun createNetworkCheckAction(): () -> Unit {
        return {
            this.run {
                if (!this.hasInternetAccess()) {
                    // The message is the internet_is_down text, a line break, and then the
                    // error_code label with 20001 in parentheses.
                    val msg = (this.getString(R.string.internet_is_down) ?: "") + "\n(" + this.getString(R.string.error_code) + ": 20001)"
                    showErrorDialog(this.getString(R.string.error), msg,
                        R.drawable.error, this.getString(R.string.error_retry), compMsg1 = this.retryAction,
                        subMsg2 = this.getString(R.string.common_leave), compMsg2 = this.createFinishAction(),
                        subMsg3 = this.getString(R.string.error_app_restart), compMsg3 = this.createRestartAction(),
                        colorRes = R.color.color_red, cancelable = false, canceledOnTouchOutside = false)
                } else {
                    // this@SquarefootMainActivity is passed explicitly because inside launch, this
                    // refers to the coroutine scope.
                    CoroutineScope(Dispatchers.IO).launch {
                        NetworkCheckCoroutine(this@SquarefootMainActivity).run()
                    }
                }
            }

        }


    }

    // This persistable variant only logs; no state is written into either bundle.
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        Log.i(logTag2, "onSaveInstanceState $logTag2")

    }

    // Each navigation result adds a new full-size FrameLayout with a generated id inside
    // deepLinkFragmentContainer and navigates into it as a root page. Every link therefore stacks
    // its own container. The container is added even when appNavigation is null.
    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {


        val sub = FrameLayout(this)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        sub.layoutParams = params
        sub.id = View.generateViewId()
        findViewById<FrameLayout>(R.id.deepLinkFragmentContainer)
            .addView(sub)


        appNavigation?.let {
            appNavigation.navigateToPage(
                sub.id,
                supportFragmentManager,
                null,
                this,
                isSrcRoot = true
            )
        }
    }

    // Builds a client that adds the main site's cookies, as they were when this method ran, to
    // each request in one Cookie header. Later changes to the cookie jar do not reach a client
    // that was already built.
    fun createHttpClient(): OkHttpClient {
        // sends the stored cookies of the main site with every request
        class CookieHeaderInterceptor(private val cookies: List<Cookie>?) : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // With no cookies, or no cookie jar, the request goes out untouched.
                if (cookies.isNullOrEmpty()) {
                    return chain.proceed(request)
                }
                // Cookies are joined as name=value pairs with "; ". For example, sid=abc and
                // lang=en become "sid=abc; lang=en".
                val newRequest = request.newBuilder()
                    .addHeader("Cookie", cookies.joinToString("; ") { "${it.name}=${it.value}" })


                return chain.proceed(newRequest.build())
            }
        }

        val cookieJar = AppConfig.cookieJar
        // The literal is a valid https URL, so the parse does not return null here.
        val cookies = cookieJar?.loadForRequest("https://www.main-site.example".toHttpUrlOrNull()!!)

        return OkHttpClient()
            .newBuilder()
            .addInterceptor(CookieHeaderInterceptor(cookies))
            .build()
    }






    // Two-step network check: the host lookup runs on the IO dispatcher, and the mode decision
    // then runs on the main thread because it calls into the activity's models and push setup.
    private class NetworkCheckCoroutine(val activity: SquarefootMainActivity) {
        class DnsLookupCoroutine() {
            /**
             * getAllByName throws when the host cannot be resolved; run turns that into null
             * addresses.
             */
            fun run(): Array<InetAddress>{
                // Dns lookup
                return InetAddress.getAllByName(AppConfig.host)
            }
        }
        /**
         * Decides HK or CN mode from the resolved addresses. The whole decision is skipped when
         * domainName already equals the info site or the lookup failed. In every case it ends by
         * running init with the stored mode.
         */
        class DomainResolveCoroutine(private val addresses: Array<InetAddress>?, private val activity: SquarefootMainActivity) {
            fun run() {	// Dns resolve
                if (AppPreferences.getString("domainName") != "https://www.info-site.example") {
                    if (addresses != null) {
                        // The first element of the pair is whether an address lies within the
                        // checked subnet, and the second is the address text; both are stored for
                        // later use.
                        val results = NetworkResolver.checkAddresses(addresses)
                        val dnsServers = NetworkResolver.getDnsServers(activity)
                        AppPreferences.putString("appStartDnsSer", dnsServers.toString())
                        AppPreferences.putString("appStartIP", results.second)
                        AppPreferences.putBoolean("isWithinSubnet", results.first)
                        Log.d("resolveHostName", "dnsServers: $dnsServers")
                        Log.d("resolveHostName", "address: ${results.second}")
                        Log.d("resolveHostName", "isWithinSubnet: ${results.first}")

                        // HK mode: clears both mode marker preferences, points the domains at the
                        // main and partner sites, records a successful connection, and turns
                        // analytics and push on as below.
                        if (results.first) { // HK



                            activity.splashModel.detectDeviceLang()

                            AppPreferences.putString("CNorHKmode", "HK")
                            AppPreferences.putString("28hse.com.cn", "")
                            AppPreferences.putString("28hse.hk", "")
                            AppPreferences.putString("domainName", "https://www.main-site.example")
                            AppPreferences.putString("crossDomainName", "https://www.partner-site.example")
                            AppPreferences.putBoolean("connectTimeoutTo28hseHK", false)
                            AppPreferences.putBoolean("returnSuccessTo28hseDotCom", true)
                            AppPreferences.putBoolean("baiduAnalytics", false)
                            // Outside safe-IP mode, the map mode follows whether Google Play is
                            // available, so it is true only when Play is missing.
                            if (!AppPreferences.getBoolean("isInSafeIP", false)) {
                                AppPreferences.putBoolean("AMapMode", !isGooglePlayAvailable(activity))
                            }
                            activity.initVivoPush()
                        } else { // CN
                            activity.splashModel.setDefaultCNLang()
                            AppPreferences.putString("CNorHKmode", "CN")
                            AppPreferences.putBoolean("returnSuccessTo28hseDotCom", false)
                            AppPreferences.putBoolean("connectTimeoutTo28hseHK", true)
                            // The same first-time switch as in didInitApp: the marker is written
                            // once, and only then are both domains moved to the CN pair.
                            if (AppPreferences.getString("28hse.com.cn", "") == "") {
                                logAnalyticsEvent(activity, "android_not_in_ip_range_to_28hseCN", mapOf("APPLICATION_ID" to "com.example.app", "VERSION_NAME" to "9.11.0"))
                                AppPreferences.putString("28hse.com.cn", JSONObject().apply {
                                    put("date", System.currentTimeMillis())
                                }.toString())
                                AppPreferences.putString("domainName", "https://www.cn-main-site.example")
                                AppPreferences.putString("crossDomainName", "https://www.cn-partner-site.example")
                            }
                            AppPreferences.putBoolean("baiduAnalytics", true)
                            AppPreferences.putBoolean("AMapMode", true)

                            // 是否同意百度隐私
                            if (AppPreferences.getBoolean("baiduPrivacy", false)) {
                                activity.initVivoPush()
                            }
                        }
                    }
                }


                // With no stored mode, for example when the decision above was skipped on a first
                // run, "HK" is passed as geo_mode.
                activity.splashModel.initApp(geo_mode = AppPreferences.getString("CNorHKmode", "HK"))
                activity.splashForOtherPlatformDataModel.requestInitApp()

            }

        }

        /**
         * A failed lookup is printed and replaced by null, so start-up still reaches init, just
         * without a mode decision.
         */
        suspend fun run() {
            val addresses = try {
                withContext(Dispatchers.IO) {
                    DnsLookupCoroutine().run()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Switched to Main for the activity calls made during resolution.
            withContext(Dispatchers.Main) {
                DomainResolveCoroutine(addresses, activity).run()
            }
        }
    }

    // Access_Photo is matched in onRequestPermissionsResult. UPDATE_REQUEST_CODE links the update
    // flow started in onResume to its result in onActivityResult.
    companion object {
        private const val logTag2: String = "SquarefootMainActivity"
        private const val Access_Photo = 33
        private const val UPDATE_REQUEST_CODE = 30001
    }





}
