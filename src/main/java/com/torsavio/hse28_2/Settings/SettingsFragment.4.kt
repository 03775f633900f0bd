package com.torsavio.hse28_2.Settings

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.Splash.model.Splash_DataModel
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.model.SERVER_NAME
import com.torsavio.hse28_2.basic.model.getSafeContext
import com.torsavio.hse28_2.basic.model.logException
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import hk.com.squarefoot.app.R
import app.search.AppNavigation
import prefs.AppPreferences

class SettingsFragment : ErrorHandlingFragment(),
        Settings_DataModelDelegate, switch_serverDelegate,
        Splash_DataModelDelegate, Language_Delegate, AboutUsDataModelDelegate, Member_DataModelDelegate, View.OnClickListener {

    var settingsDataModel: Settings_DataModel? = null
    var callback: (() -> Unit)? = null
    var isLoggedIn: Boolean = false
    var cachedPhone: String? = ""
    var cachedEmail: String? = ""
    var serverName: String? = ""
    var cacheSwitch: SwitchCompat? = null
    var fakeBannerSwitch: SwitchCompat? = null
    var easySessionIdSwitch: SwitchCompat? = null
    var editFavouriteSwitch: SwitchCompat? = null
    var furnitureDetailSwitch: SwitchCompat? = null
    var propertyDetailSwitch: SwitchCompat? = null
    var editPaymentDebugSwitch: SwitchCompat? = null
    var appVersion: String? = null
    var hseCnSwitch: SwitchCompat? = null
    var relativeLayout: RelativeLayout? = null
    var amapMode: Boolean = false
    var accountLayout: LinearLayout? = null
    var goToWebsiteText: TextView? = null
    var debugLoginText: TextView? = null
    var debugUserIdText: TextView? = null
    var mockUserIdText: TextView? = null
    var mockLoginText: TextView? = null
    var appNameLabel: TextView? = null
    var delayText: TextView? = null
    var sessionIdText: TextView? = null
    var currentServerText: TextView? = null

    val logTag6 = "SettingsFragment"

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) {
        println("didSvrReqFailWithError-------------------errorCode: $errorCode errorMsg:$errorMsg")
        showErrorDialog(errorMsg, errorCode)
    }

    override fun didSubmitSettings(tag: Settings_DataModel.TAG) {
        Log.v("didSubmitSettings", tag.name)
        when (tag.name) {
            Settings_DataModel.TAG.SetMockLoginUser.name -> {
                println("MOCK login${DefaultsKeys().mockupUserID}")
                this.mockUserIdText?.setText(DefaultsKeys().mockupUserID)
                this.mockLoginText?.setText(R.string.pref_logout)
                this.mockLoginText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_green))
                reloadMember()
            }
            Settings_DataModel.TAG.SetMockLogoutUser.name -> {
                println("MOCK logout")
                this.mockUserIdText?.setText(DefaultsKeys().mockupUserID)
                this.mockLoginText?.setText(R.string.pref_login)
                this.mockLoginText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black))
                reloadMember()
            }
            Settings_DataModel.TAG.SetDebugLoginUser.name -> {
                println("Debug login")
                this.debugUserIdText?.setText(DefaultsKeys().debugUserID)
                this.debugLoginText?.setText(R.string.pref_logout)
                this.debugLoginText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_green))
                reloadMember()
            }
            Settings_DataModel.TAG.SetDebugLogoutUser.name -> {
                println("Debug logout")
                this.debugUserIdText?.setText(DefaultsKeys().debugUserID)
                this.debugLoginText?.setText(R.string.pref_login)
                this.debugLoginText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black))
                reloadMember()

            }
            Settings_DataModel.TAG.SET_SQFOOT_MODE.name -> println("SET_SQFOOT_MODE")
            Settings_DataModel.TAG.SetEncryptOther.name -> {}
            Settings_DataModel.TAG.EmulateNotSafeIp.name -> println("EmulateNotSafeIp")
            Settings_DataModel.TAG.SetDelay.name -> {
                // The dialog needs attached resources, so it is only shown while the fragment is
                // added; the preference is saved either way.
                if (isAdded) {
                    showAlertDialog(context, null, "Success", null, resources.getString(R.string.common_confirm), null, null, null, null, null, null, null, null, false, false)
                }
                // The typed delay is saved first and then read back, so the label colour and text
                // show the stored value rather than the field contents.
                AppPreferences.putString("DelayMS", this.delayText?.text.toString())
                // An empty or "0" delay counts as no delay: the app name turns black and the field
                // is set to "0"; any other value turns it green.
                if ((DefaultsKeys().delayMS != "0") && (DefaultsKeys().delayMS != "")) {
                    this.appNameLabel?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_green))
                    this.delayText?.text = DefaultsKeys().delayMS
                } else {
                    this.appNameLabel?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black))
                    this.delayText?.text = "0"
                }
                reloadMember()
            }
            Settings_DataModel.TAG.SetEncrypt.name -> {}
            Settings_DataModel.TAG.SetDisableSmartyCache.name -> {}
            Settings_DataModel.TAG.COM_HK_REDIRECT_302.name -> println("PaymentDEBUG")
            Settings_DataModel.TAG.PaymentDEBUG.name -> println("PaymentDEBUG")
            Settings_DataModel.TAG.SetHtmlJsonChange.name -> {
                println("SetHtmlJsonChange")
                getSplashDataModel()?.refreshSplash()
            }
            Settings_DataModel.TAG.SetMockupUserFavsWrite.name -> println("SetMockupUserFavsWrite")
            Settings_DataModel.TAG.GetDebugSession.name -> {
                println("GetDebugSession")
                val fragmentManager = parentFragmentManager
                val ft = fragmentManager.beginTransaction()
                // The fragment is passed through the transaction manager on itself so the screen
                // is rebuilt and the newly fetched debug session is shown.
                ft.k(this).f(this).g()
            }
            Settings_DataModel.TAG.SetServer.name -> {
                println("sSetServer")
                // Changing the server reloads the splash data and then copies the stored server
                // name to the other platform, whose result comes back as SetServerOther.
                getSplashDataModel()?.refreshSplash()
                settingsDataModel?.setServerOther(DefaultsKeys().serverName)
            }
            Settings_DataModel.TAG.SetServerOther.name -> {
                println("SetServerOther")
                getSplashOtherPlatformDataModel().refreshOtherPlatform()
            }
            Settings_DataModel.TAG.SetGenEasySessionID.name -> {
                // The beta domain keeps its session in the info key, so which stored id is
                // displayed depends on the domain chosen; any other domain, or no stored domain,
                // uses the plain session id.
                if (AppPreferences.getString("domainName", "https://www.alpha-site.example") == "https://www.beta-site.example") {
                    println("SetGenEasySessionID${DefaultsKeys().sessionIDInfo}")
                    this.sessionIdText?.text = DefaultsKeys().sessionIDInfo
                } else {
                    println("SetGenEasySessionID${DefaultsKeys().sessionID}")
                    this.sessionIdText?.text = DefaultsKeys().sessionID
                }

                // Generating an easy session id puts every debug flag back to its default:
                // encryption on, fake banners, favourite writes, detail HTML/JSON changes and
                // payment debugging off.
                AppPreferences.putBoolean("dataEncrypted", true)
                AppPreferences.putBoolean("mockupUserFavsWrite", false)
                AppPreferences.putBoolean("APP_USE_FAKE_BANNERADS", false)
                AppPreferences.putBoolean("furnitureDetail_htmlJsonChange", false)
                AppPreferences.putBoolean("propertyDetail_htmlJsonChange", false)
                AppPreferences.putBoolean("debug_payment", false)

                // These switch states must match the flags stored just above, or the screen will
                // show values the app is not using.
                this.cacheSwitch?.setChecked(true)
                this.fakeBannerSwitch?.setChecked(false)
                this.editFavouriteSwitch?.setChecked(false)
                this.furnitureDetailSwitch?.setChecked(false)
                this.propertyDetailSwitch?.setChecked(false)
                this.editPaymentDebugSwitch?.setChecked(false)

                // The splash data is refreshed last, so it is loaded with the reset flags in
                // place.
                getSplashDataModel()?.refreshSplash()
            }
        }
    }

    // Splash_DataModelDelegate
    override fun didSubmitSplash(tag: Splash_DataModel.TAG) {
        println("$logTag6 ---------didSubmitSplash------------------------ done")
        // The loading overlay is hidden first, so it is cleared even when handling the tag fails
        // below.
        getLoadingLayout()?.setVisibleOrGone(false)
        try {
            when (tag.name) {
                Splash_DataModel.TAG.InitApp.name -> {
                    appVersion = AppPreferences.getString("domainName", "https://www.alpha-site.example")
                    // The alpha domain shows the session id and a server name, or the default
                    // server when serverName is empty; gamma and delta show the session id and the
                    // domain itself; every other domain uses the session_id_info value.
                    when {
                        (appVersion.equals("https://www.alpha-site.example")) -> {
                            AppPreferences.putBoolean("returnSuccessTo28hseDotCom", true)
                            cachedPhone = AppPreferences.getString("session_id", "")
                            // The easy-session switch is on only when the stored id contains
                            // "examplesite"; a null id leaves it off.
                            this.easySessionIdSwitch?.setChecked((cachedPhone?.contains("examplesite") == true))
                            this.sessionIdText?.setText(cachedPhone)
                            if (serverName.equals("")) {
                                this.currentServerText?.setText(SERVER_NAME.Default.description())
                            } else {
                                this.currentServerText?.setText(serverName)
                            }
                        }
                        (appVersion.equals("https://www.gamma-site.example")) || (appVersion.equals("https://www.delta-site.example")) -> {
                            cachedPhone = AppPreferences.getString("session_id", "")
                            this.easySessionIdSwitch?.setChecked((cachedPhone?.contains("examplesite") == true))
                            this.sessionIdText?.setText(cachedPhone)
                            this.currentServerText?.setText(appVersion)
                        }
                        else -> {
                            cachedEmail = AppPreferences.getString("session_id_info", "")
                            this.easySessionIdSwitch?.setChecked((cachedEmail?.contains("examplesite") == true))
                            this.currentServerText?.setText(appVersion)
                            this.sessionIdText?.setText(cachedEmail)
                        }
                    }

                    // The current CN/HK mode is added to the label, for example "<label>(HK)".
                    goToWebsiteText?.text = resources.getString(R.string.settings_redirect_to_website) + "(" + AppPreferences.getValue("CNorHKmode") + ")"
                    hseCnSwitch?.setEnabled(true)
                    reloadMember()

                    // isLoggedIn is cleared only when the confirmation can actually be shown, so a
                    // detached fragment still shows it after the next InitApp.
                    if (isLoggedIn) {
                        if (isAdded) {
                            isLoggedIn = false
                            showAlertDialog(context, null, "修正地區成功", null, resources.getString(R.string.common_confirm), null, null, null, null, null, null, null, null, false, false)

                            accountLayout?.visibility = View.GONE
                        }
                    }
                }
            }
        } catch (e: Exception) {
            getSafeContext()?.logException(e)
            Log.e(logTag6, "error - ${e.message}")
        }

    }

    override fun doRefreshFragment(className: String) {
        if (isAdded) {

            parentFragmentManager.beginTransaction().k(this).j()
            parentFragmentManager.beginTransaction().f(this).j()
            callback?.invoke()

        }
    }


    fun openNotificationSettings() {
        val intent = Intent()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                // for Android 8 and above
                intent.putExtra(
                        Settings.EXTRA_APP_PACKAGE,
                        requireContext().packageName
                )
                // The uid is passed as the channel id extra here; the system screen reads only the
                // package extra to pick the app.
                intent.putExtra(
                        Settings.EXTRA_CHANNEL_ID,
                        requireContext().applicationInfo.uid
                )
            } else {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                // for Android 7 and below
                intent.putExtra(
                        "app_package",
                        requireContext().packageName
                )
                // Before Android 8 the notification screen reads the app through the "app_package"
                // and "app_uid" extras, not the Settings constants.
                intent.putExtra(
                        "app_uid",
                        requireContext().applicationInfo.uid
                )
            }

            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()

            // The same intent is reused with its action replaced, so the earlier extras are still
            // attached alongside "package".
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.putExtra(
                    "package",
                    requireContext().packageName
            )
            startActivity(intent)
        }
    }
}
