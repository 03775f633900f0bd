package com.torsavio.hse28_2.Settings

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.baidu.mobstat.StatService
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_DataModel
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_ViewController
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import app.payment.BankPaymentFragment
import aboutus.AboutUsFragment
import prefs.AppPreferences
import hk.com.squarefoot.app.R
import hk.com.squarefoot.app.R.id
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SettingsFragment : ErrorHandlingFragment(), Settings_DataModelDelegate, switch_serverDelegate, Splash_DataModelDelegate, Language_Delegate, AboutUsDataModelDelegate, Member_DataModelDelegate, View.OnClickListener {
    companion object

    /**
     * Dispatches every click registered on this fragment by view id; ids with no branch fall
     * through and do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Section: Header & Navigation
            id.iv_tool_bar_left_icon -> settingsDataModel?.fetchDebugSession()
            id.linear_language -> {
                val languageController = LanguageFragment()
                languageController.setDelegate(this)
                AppUtils.showFragment(
                    id.settingFragmentContainer, 
                    languageController, 
                    parentFragmentManager, 
                    languageController.screenTag
                )
            }
            id.linear_server -> {
                val serverController = SwitchServerFragment()
                serverController.setDelegate(this)
                AppUtils.showFragment(
                    id.settingFragmentContainer, 
                    serverController, 
                    parentFragmentManager, 
                    serverController.screenTag
                )
            }
            
            // Section: Info & Links

            id.ll_repair_to_28hseCom -> {
                // The DNS probe runs only while the stored domain is the CN portal. With the HK
                // default or any other domain, the tap does nothing.
                if (AppPreferences.getString("domainName", "https://www.hk-portal.example") == "https://www.cn-portal.example") {
                    progressLayout?.let { AppUtils.showProgress(it, true) }
                    // getAllByName blocks on the network, so it runs on the IO dispatcher. The
                    // inner withContext(IO) stays on the same dispatcher.
                    CoroutineScope(Dispatchers.IO).launch {
                        val addresses: Array<InetAddress>? = try {
                            withContext(Dispatchers.IO) {
                                // Look up the HK host to see whether it can be reached
                                InetAddress.getAllByName("www.hk-listings.example")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        // Hiding the progress view touches the UI, so it must switch back to the
                        // main thread.
                        withContext(Dispatchers.Main) {
                            progressLayout?.let { AppUtils.showProgress(it, false) }
                            Log.i(logTag, "ll_repair_to_28hseCom: ${addresses?.size ?: 0}")
                        }
                    }
                }
            }
            id.rv_app_icp -> {
                appIcpHtml?.let { icpHtml ->
                    val webViewFragment = WebViewFragment()
                    webViewFragment.setTitle(getString(R.string.settings_app_icp))
                    webViewFragment.setContent(icpHtml)
                    AppUtils.replaceFragment(id.settingFragmentContainer, webViewFragment, childFragmentManager)
                }
            }
            id.rv_bank_info -> {
                Log.i(logTag, "rv_bank_info")
                AppUtils.replaceFragment(
                    id.settingFragmentContainer,
                    BankPaymentFragment.newInstance(true),
                    parentFragmentManager
                )
            }

            id.rv_check_in_app_update -> {
                try {
                    val productType = resources.getString(R.string.baiduMobAd_channel)
                    // The baiduMobAd_channel string decides the store path. Only the exact value
                    // "google" uses Play in-app updates or the Play link.
                    if (productType == "google") {
                        // Google In-App Update
                        if (updateAvailable) {
                            appUpdateManager?.let { manager ->
                                val appUpdateInfoTask = manager.appUpdateInfo
                                val onSuccess = { value: AppUpdateInfo ->
                                    this@SettingsFragment.checkForAppUpdate(this@SettingsFragment, manager, value)
                                }
                                // The callback is attached only on success. A failed update-info
                                // task shows nothing to the user.
                                appUpdateInfoTask.addOnSuccessListener { invokeTaskCallback(onSuccess, it) }
                            }
                        } else {
                            // Fall back to the Google Play link
                            val context = requireContext()
                            // Without Google Play on the "google" channel, the tap does nothing.
                            if (AppUtils.isGooglePlayAvailable(context)) {
                                val intent = Intent(Intent.ACTION_VIEW)
                                val url = "https://play.google.com/store/apps/details?id=YOUR_APP_ID&reviewId=0"
                                intent.data = Uri.parse(url)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            }
                        }
                    } else {
                        // Other store channels: open the app's store page
                        AppUtils.openAppStorePage(requireActivity())
                    }
                } catch (anf: ActivityNotFoundException) {
                    // getSafeContext may return null after detach, in which case the exception is
                    // not logged.
                    AppUtils.getSafeContext(this)?.let {
                        AppUtils.logException(it, anf)
                    }
                }
            }
            id.rv_clear_cache -> {
                Log.i(logTag, "rv_clear_cache")
                val dialogBuilder = AlertDialog.Builder(requireContext())
                // The action name is lowercased before being inserted into the generic
                // confirmation template.
                val dialogMessage = String.format(getString(R.string.common_confirmation), getString(R.string.settings_clear_cache).lowercase())
                dialogBuilder.setMessage(dialogMessage)
                    .setPositiveButton(resources.getString(R.string.common_confirm)) { dialog, which ->
                        onClearCacheConfirmed(this, dialog, which)
                    }
                    .setNegativeButton(resources.getString(R.string.common_cancel)) { dialog, which ->
                        onNeutralDismiss(dialog, which)
                    }
                dialogBuilder.create().show()
            }
            id.rv_give_rating -> {
                Log.i(logTag, "rv_give_rating")
                try {
                    val context = requireContext()
                    if (AppUtils.isGooglePlayAvailable(context)) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        val url = "https://play.google.com/store/apps/details?id=YOUR_APP_ID&reviewId=0"
                        intent.data = Uri.parse(url)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } else {
                        // No Google Play: open the app's store page
                        AppUtils.openAppStorePage(requireActivity())
                    }
                } catch (anf: ActivityNotFoundException) {
                    AppUtils.getSafeContext(this)?.let {
                        AppUtils.logException(it, anf)
                    }

                }
            }
            // 應用內評價
            id.rv_inapp_reviews -> {
                requestInAppReview()
            }
            // 粉絲專頁
            id.rv_like_facebook -> {
                Log.i(logTag, "rv_like_facebook")
                val packageName = "com.facebook.katana"
                val urlString = "https://www.facebook.com/YOUR_PAGE_ID"
                openLink(packageName, urlString)
            }
            id.rv_privacy_policy -> {
                // The stored "privacyHtml" wins. The inline HTML is used only when no value has
                // been saved under that key.
                val html = AppPreferences.getString("privacyHtml",
                    "<div class=\"ui basic segment privacy_div\">\n" +
                  "\t  <div class=\"ui header\">资料私隐声明</div>\n" +
                  "          <div class=\"scrolling content\">\n" +
                  "            <div>\n" +
                  "                <p>本函件载述示例企业（「示例平台」）根据《个人资料（私隐）条例》（「该条例」）应负的责任及采用的政策。</p>\n" +
                  "\n" +
                  "                <p>客户不时有需要向本公司提供资料，以便使用本公司网站的功能，及使用其他有关设施及服务。根据该条例，「示例平台」有责任为客户个人资料保密，保持该等资料完整，不会外泄。该等个人资料可能包括阁下的电邮地址，以及经本公司网站向本公司提供的其他资料。 为贯彻以上目的，本公司可向以下各方提供上述资料：</p>\n" +
                  "\n" +
                  "                <p>「示例平台」内的附属公司及联营公司；任何向「示例平台」提供服务而该等服务与我们的业务运作有关连的中间人、承包商或其他服务供应商；传播媒介（在若干关乎处理 客户投诉及查询之情况下）；有关「示例平台」在根据对本公司具法律约束力的规定下而有责任对其作出披露的任何人士；对「示例平台」负有保密责任的任何人士。 本网站适宜儿童浏览，但若阁下未满十八岁，除非已获家长或监护人同意，否则不应向本公司提供任何个人资料。</p>\n" +
                  "\n" +
                  "                <p>根据该条例，身为资料当事人，阁下有权查核「示例平台」是否持有阁下的个人资料，并查核该等资料是否准确。任何查阅或更改个人资料的要求，均须以书面作出，并寄交：</p>\n" +
                  "\n" +
                  "                <p>general@hk-listings.example</p>\n" +
                  "\n" +
                  "                <p>「示例平台」在处理索取资料的要求时，会收取$500以弥补有关的行政开支。</p>\n" +
                  "\n" +
                  "                <p>如果阁下不希望收取任何宣传资料（有关「示例平台」资料除外），请登入本网站 会员中心->更改会员资料内勾除「接收会员讯息 (Email)」，以便「示例平台」能免费安排停止使用阁下之个人资料以作直接促销用途。</p>\n" +
                  "\n" +
                  "                    <p>本公司收集个人资料后，只用于与订阅及派发「示例平台」资料有直接关系的用途。阁下如希望收取这些资料，请提供个人资料。欲知本公司的个人资料（私隐）政策详情，请按此查阅。</p>\n" +
                  "\n" +
                  "\n" +
                  "                    <p>《个人资料(私隐)条例》（「该条例」）的主要规定已于一九九六年十二月二十日生效。本声明旨在列出示例企业 （「示例平台」）根据该条例承担之责任及所采取的政策。</p>\n" +
                  "\n" +
                  "                    <p>本公司持有各会员之资料，包括：电话号码、电邮地址及各项服务所需的其他资料。 </p>\n" +
                  "                    <p>客户在开立帐号及当本公司提供其他相关设施和服务时，需向本公司提供上述资料。</p>\n" +
                  "\n" +
                  "                    <p>有关的客户资料将可能有下列用途：</p>\n" +
                  "\n" +
                  "                    <p>\n" +
                  "                    提供本网站之日常服务︔\n" +
                  "                    直接促销产品及服务和慈善募捐︔\n" +
                  "                    处理客户投诉及查询︔\n" +
                  "                    根据适用于本公司的法例要求而作出披露︔\n" +
                  "                    任何与上述有直接关连之事项。\n" +
                  "                    若客户未能提供有关资料，本公司可能无法向会员提供服务。\n" +
                  "                    </p>\n" +
                  "\n" +
                  "                    <p>本公司会将会员资料保密，但有可能向下列人士提供该等资料:</p>\n" +
                  "\n" +
                  "                    <p>\n" +
                  "                    本公司的附属公司︔\n" +
                  "                    任何就本公司业务向本公司提供服务的代理人、承包商或其他服务供应商︔\n" +
                  "                    传播媒介(仅限于处理有关由传播媒介转交予本公司之客户投诉及查询)︔\n" +
                  "                    本公司根据适用法例有责任向其披露资料的人士︔\n" +
                  "                    其他对本公司负有保密责任的人士。\n" +
                  "                    </p>\n" +
                  "\n" +
                  "                    <p>根据该条例，客户有权：</p>\n" +
                  "\n" +
                  "                    <p>查询本公司是否持有其个人资料︔ 索取该等资料的副本︔ 更正任何不确资料。</p>\n" +
                  "\n" +
                  "                    <p>如欲索取或更正资料，请致函： general@hk-listings.example</p>\n" +
                  "\n" +
                  "                    <p>本公司于处理索取资料的要求时，会向客户收取$500作为行政费用。</p>\n" +
                  "\n" +
                  "                <p>修改及删除个人帐户资料及喜好设定的权利</p>\n" +
                  "                <p>你可以传送电邮至general@hk-listings.example我们提出更改或删除帐户资料的要求。部份帐户资料或可能仍存留在归档记录内，确保有关资料不会用作重复登记之用。</p>\n" +
                  "\n" +
                  "                <p>保密和安全</p>\n" +
                  "                <p>本网站(ExampleSite)认为有合理需要与你联络为你提供产品或服务或因其他工作关系有合理需要的雇员才可得悉你的个人资料。我们有一套实质的、电子化的及程序化的保安措施附合保护个人资料的规定，以保障您的个人资料。</p>\n" +
                  "\n" +
                  "                <p>取消订阅推广电邮</p>\n" +
                  "                <p>本网站(ExampleSite)会发送有关讨论区更新、推广或商业电邮予会员，当会员选择接收商业或推广电邮时，每一封电邮亦同时包含「取消订阅」的功能。如阁下不再希望收到从hk-listings.example发出的推广电邮(不包含功能上的电邮)，您可点击每封电邮底部的「取消订阅」链结，以更新并移除您在电邮数据库上的个人资料。</p>\n" +
                  "                <p>私隐政策的修订</p>\n" +
                  "                <p>本网站(ExampleSite)可以不时修订本私隐政策。如果我们在使用个人资料的规定上作出大修改的话，我们会在网页上当眼的位置张贴告示，通知你有关修订。</p>\n" +
                  "                            <p>收集个人信息的第三方SDK清单<br />\n" +
                  "        <br />\n" +
                  "        SDK名称：定位SDK<br />\n" +
                  "        开发者：高德软件有限公司<br />\n" +
                  "        隐私链接：https://lbs.amap.com/pages/privacy/<br />\n" +
                  "        使用目的：为了实现地图展示、定位、搜索等服务（请根据您产品的实际应用场景填写使用目的）<br />\n" +
                  "        收集个人信息：位置信息（经纬度、精确位置、粗略位置）【通过IP 地址、GNSS信息、WiFi状态、WiFi参数、WiFi列表、SSID、BSSID、基站信息、信号强度的信息、蓝牙信息、传感器信息（矢量、加速度、压力、方向、地磁）、设备信号强度信息获取、外部储存目录】、设备标识信息（IDFA、OAID）、当前应用信息（应用名、应用版本号）、设备参数及系统信息（系统属性、设备型号、操作系统、运营商信息）。<br />\n" +
                  "        <br />\n" +
                  "        SDK名称：百度移动统计SDK<br />\n" +
                  "        开发者：北京百度网讯科技有限公司<br />\n" +
                  "        隐私链接：https://tongji.baidu.com/web/help/article?id=330&amp;type=0&amp;castk=LTE%3D<br />\n" +
                  "        为向您提供【功能或服务描述】功能/服务，我们集成了百度移动统计SDK。在为您提供【功能或服务描述】功能/服务时，百度移动统计SDK需要收集、使用您必要的个人信息。关于百度移动统计SDK收集、使用的个人信息类型、目的及用途，以及百度移动统计SDK将如何保护所收集、使用的个人信息，请您仔细阅读《百度统计隐私政策》了解。<br />\n" +
                  "        <br />\n" +
                  "        其他相关个人信息：如您未登录账号，我们会收集您的设备标识符（ IMEI、IMSI、MAC 地址、Android ID、Device ID、OAID、MEID、ICCID、SN、SUPI、SUCI、软件安装列表、位置、联系人、通话记录、日历、短信、本机电话号码、图片、音视频、剪切板等个人信息，我们根据您的设备类型获取上述部分设备信息）来记录您的使用情况。</p>\n" +
                  "        <br />                                            <p>开发者: 示例开发商</p>\n" +
                  "                        <p>应用程式: ExampleSite 示例平台</p>\n" +
                  "            </div>" +
                  "          </div>" +
                  "          </div>")
                // getString is handled as nullable, so a null result opens nothing.
                html?.let { htmlContent ->
                    val webViewFragment = WebViewFragment()
                    webViewFragment.setTitle(getString(R.string.member_form_privacy))
                    webViewFragment.setContent(htmlContent)
                    AppUtils.replaceFragment(id.settingFragmentContainer, webViewFragment, childFragmentManager)
                }
            }
            id.rv_redirect_website -> {
                Log.i(logTag, "rv_redirect_website")

                // A null websiteUrl falls back to the HK portal. makeOpenUrlAction may return
                // null, in which case nothing opens.
                val mUrl = websiteUrl ?: "https://www.hk-portal.example"
                makeOpenUrlAction(mUrl)?.invoke()
            }
            id.rv_reset_show_case -> {
                val dialogBuilder = AlertDialog.Builder(requireContext())

                val dialogMessage = String.format(getString(R.string.common_confirmation), getString(R.string.showcase_reset).lowercase())
                dialogBuilder
                    .setMessage(dialogMessage)
                    .setPositiveButton(resources.getString(R.string.common_confirm)) { dialog, which ->
                        onResetShowcaseConfirmed(this, dialog, which)
                    }
                    .setNegativeButton(resources.getString(R.string.common_cancel)) { dialog, which ->
                        onCancelDismiss(dialog, which)
                    }
                dialogBuilder.create().show()
            }
            id.rv_share -> {
                Log.i(logTag, "rv_share")
                AppUtils.shareText(
                    requireActivity(),
                    getString(R.string.settings_general_share),
                    getString(R.string.settings_general_share_msg)
                )
            }

            // Section: Debug & Developer Tools (Command IDs under Settings Screen)
            id.tv_device_id, id.tv_getui_cid -> {
                val emailBody = "FCM: ${cachedEmail ?: ""}\n" +
                        "Getui(個推) CID: $cachedServerName"
                sendEmail(emptyArray<String>(), "Device ID", emailBody)

                // The device ID row copies the FCM token, the Getui row copies the CID
                val copiedId = if (v.id == id.tv_device_id) cachedEmail else cachedServerName
                // A null id is copied as an empty string, and a null clipboardManager skips the
                // copy entirely.
                clipboardManager?.setPrimaryClip(
                    ClipData.newPlainText(
                        getString(R.string.shopping_cart_copy),
                        copiedId ?: ""
                    )
                )

                // 3000 is the Snackbar duration in milliseconds, so the message shows for 3
                // seconds.
                Snackbar.make(
                    v,
                    getString(R.string.shopping_cart_copy) + " " + (copiedId ?: ""),
                    3000
                )
                    .setTextColor(ContextCompat.getColor(v.context, R.color.color_green_2)).show()
            }
            id.tv_debugUserLoginOut -> {
                // The button label doubles as the state. While it reads the login string, the tap
                // logs in with the typed id; otherwise it logs out the stored debug user.
                if (debugLoginText?.text.toString() == resources.getString(R.string.pref_login)) {
                    settingsDataModel?.setDebugLoginUser(debugUserIdText?.text.toString(), false)
                } else {
                    settingsDataModel?.setDebugLogoutUser(DefaultsKeys().debugUserID, false)
                }
            }
            id.tv_delay_set -> settingsDataModel?.setDelay(delayText?.text.toString())
            id.tv_mock_log_in_out -> {
                // Same label-as-state rule as the debug login. The trailing true marks this as the
                // mock user instead of the debug user.
                if (mockLoginText?.text.toString() == resources.getString(R.string.pref_login)) {
                    settingsDataModel?.setDebugLoginUser(mockUserIdText?.text.toString(), true)
                } else {
                    settingsDataModel?.setDebugLogoutUser(DefaultsKeys().mockupUserID, true)
                }
            }
            id.tv_restart_app_time_set -> {
                // Text that does not parse as an int is ignored silently, with no save and no
                // dialog.
                val withoutTimeValue = AppUtils.stringToIntOrNull(restartAppTimeText?.text.toString())
                withoutTimeValue?.let { withoutTimeValueI ->
                    AppPreferences.putInt("withoutTime", withoutTimeValueI)
                    // The value is saved even when the fragment is detached. Only the confirmation
                    // dialog needs isAdded.
                    if (isAdded) {
                        val message =
                            String.format(
                                resources.getString(R.string.common_success),
                                resources.getString(R.string.settings).lowercase()
                            )
                        AppUtils.showAlertDialog(
                            this, requireContext(),
                            null, message, null, resources.getString(R.string.common_confirm)
                        )
                    }
                }
            }
            id.tv_with_days_set -> {
                // The value is read from bankInfoDivider and saved under "withoutDays".
                // Non-numeric or empty text is ignored.
                val withDaysValue = bankInfoDivider?.text?.toString()?.toLongOrNull()
                withDaysValue?.let { withDaysValueL ->
                    AppPreferences.putLong("withoutDays", withDaysValueL)
                    if (isAdded) {
                        val message =
                            String.format(
                                resources.getString(R.string.common_success),
                                resources.getString(R.string.settings).lowercase()
                            )

                        AppUtils.showAlertDialog(
                            this, requireContext(),
                            null, message, null, resources.getString(R.string.common_confirm)
                        )
                    }
                }
            }

            // Section: Other Settings & Switches

            id.rl_notification -> {
                // Check if we are on Android 13+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val context = requireContext()
                    if (!AppUtils.hasNotificationPermission(context)) {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                } else {
                    // Android 12 and below
                    isEditing = true
                    openNotificationSettings()
                }
            }

            id.rl_notification_setting -> {
                val notificationSettingController = NotificationSettingViewController()
                // This screen is shown on parentFragmentManager under its logTag, unlike the web
                // pages below, which go into childFragmentManager.
                AppUtils.showFragment(
                    id.settingFragmentContainer,
                    notificationSettingController,
                    parentFragmentManager, 
                    notificationSettingController.logTag
                )
            }
            id.rv_about -> {
                Log.i(logTag, "rv_about")
                val webViewFragment = WebViewFragment()
                webViewFragment.setTitle(getString(R.string.settings_more_about_app_title))
                // Example: the title, " V", then a version name such as 1.2.3, then the message
                // wrapped in a div. The version comes from the installed package.
                val content: String = getString(R.string.settings_more_about_app_title) +
                        " V" + AppUtils.getAppVersionName(requireContext()) + "  <div> " + getString(
                    R.string.settings_more_about_app_msg
                ) + "</div>"
                webViewFragment.setContent(content)
                AppUtils.replaceFragment(id.settingFragmentContainer, webViewFragment, childFragmentManager)
            }
            id.rv_about_us -> {
                val title = getString(R.string.settings_more_about_us)
                val aboutUsController = AboutUsFragment.newInstance(title, "")
            
                AppUtils.replaceFragment(id.settingFragmentContainer, aboutUsController, childFragmentManager)
            }
            id.rv_complaint -> {
                val inputFormViewController = InputForm_ViewController()
                inputFormViewController.setAction(InputForm_DataModel.ACTION.Complaint)
                inputFormViewController.setApplication(InputForm_DataModel.APPLICATION.property)
                // The complaint form is opened with a fixed reference code and the property
                // application.
                inputFormViewController.setReferenceCode("3608923")
                AppUtils.showFragment(id.settingFragmentContainer, inputFormViewController, childFragmentManager, inputFormViewController.getTagName())
            }
            id.rv_contact_us -> {
                Log.i(logTag, "rv_contact_us")
                // The contact page shows nothing while cachedUserName is null. Its value is passed
                // as the page's HTML content.
                cachedUserName?.let { userName ->
                    val webViewFragment = WebViewFragment()
                    webViewFragment.setTitle(getString(R.string.home_contact_us))
                    webViewFragment.setContent(userName)
                    AppUtils.replaceFragment(id.settingFragmentContainer, webViewFragment, childFragmentManager)
                }
            }
            id.switch_amap_mode -> {
                // These toggles flip the cached field instead of reading the switch. Setting
                // isChecked afterwards keeps the view matching the saved value.
                amapMode = !amapMode
                AppPreferences.putBoolean("AMapMode", amapMode)
                amapModeSwitch?.isChecked = amapMode
            }
            id.switch_baidu_analytics -> {
                baiduAnalyticsEnabled = !baiduAnalyticsEnabled
                AppPreferences.putBoolean("baiduAnalytics", baiduAnalyticsEnabled)
                baiduAnalyticsSwitch?.isChecked = baiduAnalyticsEnabled
                // StatService needs a live context, so when detached the preference changes but
                // the SDK state does not.
                if (isAdded) {
                    if (baiduAnalyticsEnabled) {
                        // Authorization is granted before tracing starts. Disabling only closes
                        // tracing and does not revoke authorization.
                        StatService.setAuthorizedState(requireContext(), true)
                        StatService.autoTrace(requireContext(), true, true)
                    } else {
                        StatService.closeTrace()
                    }
                }
            }
            id.switch_buy_rent -> {
                buyRentMode = !buyRentMode
                AppPreferences.putBoolean("is_buy_rent", buyRentMode)
                buyRentSwitch?.isChecked = buyRentMode
            }
            id.switch_disable_smarty_cache -> {
                // isRefreshing is reused here as the disable-cache flag, and the data model
                // receives the new value.
                isRefreshing = !isRefreshing
                disableSmartyCacheSwitch?.isChecked = isRefreshing
                settingsDataModel?.setDisableSmartyCache(isRefreshing)
            }
            // These switches pass the post-click checked state directly. A missing view counts as
            // false.
            id.switch_easy_session_id -> settingsDataModel?.setEasySessionId(easySessionIdSwitch?.isChecked ?: false)
            id.switch_edit_favourite -> settingsDataModel?.setMockupUserFavsWrite(editFavouriteSwitch?.isChecked ?: false)
            id.switch_edit_payment_debug -> settingsDataModel?.setPaymentDebug(editPaymentDebugSwitch?.isChecked ?: false)
            id.switch_encryt_tran_data -> settingsDataModel?.setEncrypt(cacheSwitch?.isChecked ?: false)
            id.switch_encryt_tran_data_cross -> settingsDataModel?.setEncryptOther(encryptOtherDomain, encryptCrossSwitch?.isChecked ?: false)
            id.switch_fake_banner -> settingsDataModel?.setFakeBanner(fakeBannerSwitch?.isChecked ?: false)
            id.switch_furntiture_detail -> settingsDataModel?.setHtmlJsonChange("furnitureDetail_htmlJsonChange", furnitureDetailSwitch?.isChecked ?: false)
            // The switch state is read after the click, so an unchecked switch means the user
            // turned CN mode off and the HK defaults are written back.
            id.switch_hse_cn -> {
                if (hseCnSwitch?.isChecked != true) {
                    AppPreferences.putBoolean("CNorHKmodeBySetting", false)
                    AppPreferences.putString("CNorHKmode", "HK")
                    AppPreferences.putString("28hse.com.cn", "")
                    AppPreferences.putString("28hse.hk", "")
                    AppPreferences.putString("domainName", "https://www.hk-portal.example")
                    AppPreferences.putString("crossDomainName", "https://www.hk-listings.example")
                    AppPreferences.putBoolean("connectTimeoutTo28hseHK", false)
                    AppPreferences.putBoolean("returnSuccessTo28hseDotCom", true)
                    AppPreferences.putBoolean("isWithinSubnet", true)
                    AppPreferences.putBoolean("baiduAnalytics", false)
                    // requireContext() throws when the fragment is detached, so AMapMode is left
                    // unchanged in that case. When attached, AMap is turned on only for devices
                    // without Google Play.
                    if (isAdded) {
                        val isGoogle = AppUtils.isGooglePlayAvailable(requireContext())
                        AppPreferences.putBoolean("AMapMode", !isGoogle)
                    }
                } else {
                    AppPreferences.putBoolean("CNorHKmodeBySetting", true)
                    AppPreferences.putString("CNorHKmode", "CN")
                    AppPreferences.putBoolean("returnSuccessTo28hseDotCom", false)
                    AppPreferences.putBoolean("connectTimeoutTo28hseHK", true)
                    // The CN domains are written only when "28hse.com.cn" is still empty. A stored
                    // value keeps whatever "domainName" and "crossDomainName" already hold.
                    if (AppPreferences.getString("28hse.com.cn", "") == "") {
                        val jsonObj = JSONObject()
                        // The stored JSON records only the moment CN mode was first chosen, as
                        // epoch milliseconds.
                        jsonObj.put("date", System.currentTimeMillis())
                        AppPreferences.putString("28hse.com.cn", jsonObj.toString())
                        AppPreferences.putString("domainName", "https://www.cn-portal.example")
                        AppPreferences.putString("crossDomainName", "https://www.cn-listings.example")
                    }
                    AppPreferences.putBoolean("isWithinSubnet", false)
                    AppPreferences.putBoolean("baiduAnalytics", true)
                    AppPreferences.putBoolean("AMapMode", true)
                }
                // The switch stays disabled after one toggle so a second tap cannot start another
                // initApp while the first is running.
                hseCnSwitch?.isEnabled = false
                val splashControl = getSplashDataModel()
                // initApp receives the mode just written, "CN" or "HK". The "HK" fallback applies
                // only if the preference was never stored.
                splashControl?.initApp(
                    null,
                    AppPreferences.getString("CNorHKmode", "HK"),
                    null
                )
            }
            id.switch_hse_hk -> settingsDataModel?.setComHkRedirect302(hseHkSwitch?.isChecked ?: false)
            id.switch_is_sort_by_name -> AppPreferences.putBoolean("sortByName", sortByNameSwitch?.isChecked ?: false)
            id.switch_menu_ball -> {
                isAlertOn = !isAlertOn
                AppPreferences.putBoolean("is_menu_ball", isAlertOn)
                menuBallSwitch?.isChecked = isAlertOn
            }
            id.switch_new_properties -> {
                isNightOn = !isNightOn
                AppPreferences.putBoolean("is_new_properties", isNightOn)
                newPropertiesSwitch?.isChecked = isNightOn
            }
            id.switch_new_slider -> {
                newSliderEnabled = !newSliderEnabled
                AppPreferences.putBoolean("newSlider", newSliderEnabled)
                newSliderSwitch?.isChecked = newSliderEnabled
            }
            id.switch_news -> {
                isSyncOn = !isSyncOn
                AppPreferences.putBoolean("is_news", isSyncOn)
                newsSwitch?.isChecked = isSyncOn
            }
            id.switch_property_detail -> settingsDataModel?.setHtmlJsonChange("propertyDetail_htmlJsonChange", propertyDetailSwitch?.isChecked ?: false)
            id.switch_property_previous_search_history_on_off -> {
                historyEnabled = !historyEnabled
                // The "_count" flag is set to true on every toggle whatever the direction. The
                // reminder flag follows the history setting.
                AppPreferences.putBoolean("property_previous_search_history_on_off_count", true)
                AppPreferences.putBoolean("property_previous_search_history_on_off", historyEnabled)
                AppPreferences.putBoolean("property_last_history_reminder", historyEnabled)
            }
            id.switch_safe_ip -> settingsDataModel?.setEmulateNotSafeIp(safeIpSwitch?.isChecked ?: false)
            // cacheValue is the view whose checked state is stored under "skipLowOSverion".
            id.switch_skip_low_os_version -> AppPreferences.putBoolean("skipLowOSverion", cacheValue?.isChecked ?: false)
            id.switch_sq_cn_mode -> AppPreferences.putBoolean("SQCNMode", sqCnModeSwitch?.isChecked ?: false)
            id.switch_squarefoot_mode -> settingsDataModel?.setSquarefootMode(squarefootModeSwitch?.isChecked ?: false)
            id.switch_start_app_time_log -> {
                appStartTimeLogMode = !appStartTimeLogMode
                AppPreferences.putBoolean("appStartTimeLogMode", appStartTimeLogMode)
                startAppTimeLogSwitch?.isChecked = appStartTimeLogMode
            }
            id.switch_tools -> {
                isMarketingOn = !isMarketingOn
                AppPreferences.putBoolean("is_tools", isMarketingOn)
                toolsSwitch?.isChecked = isMarketingOn
            }
            id.switch_trans -> {
                // The flag is flipped and saved under "is_govMap", and transSwitch shows it.
                govMapEnabled = !govMapEnabled
                AppPreferences.putBoolean("is_govMap", govMapEnabled)
                transSwitch?.isChecked = govMapEnabled
            }
        }
    }
}
