package com.torsavio.hse28_2.Settings

import android.content.DialogInterface
import android.view.View
import com.torsavio.hse28_2.Main.AppStart
import hk.com.squarefoot.app.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import prefs.AppPreferences

/** The settings screen, opened by an app link: confirming "clear cache" empties the app's cache folder. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Test
    fun clearCacheEmptiesTheCacheFolder() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)

        // An app link to the settings: url_check answers with the "setting" target, the registry opens the screen.
        home!!.navigationDelegate.openUrl("https://www.primary.example/tc/setting")
        val settings = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull()?.takeIf { it.isResumed }
        }
        assertNotNull("settings screen not shown", settings)

        val cached = File(activity.cacheDir, "pages/list.json").apply { parentFile!!.mkdirs(); writeText("{}") }
        settings!!.requireView().findViewById<View>(R.id.rv_clear_cache).performClick()
        val dialog = ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog
        assertNotNull("no confirmation asked", dialog)
        assertTrue(cached.exists())
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertNotNull("cache file still there", AppStart.waitFor(10_000) { true.takeIf { !cached.exists() } })
        // the folder goes after its files (the deletion runs in the background)
        assertNotNull("cache folder still there", AppStart.waitFor(10_000) { true.takeIf { !File(activity.cacheDir, "pages").exists() } })
    }

    @Test
    fun notificationSettingsListTheTopicsWithTheirSwitches() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        // The device's push token, as Firebase stores it on a phone (it does not run here).
        AppPreferences.putString("deviceID", "fcm-token-1")
        home!!.navigationDelegate.openUrl("https://www.primary.example/tc/setting")
        val settings = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull()?.takeIf { it.isResumed }
        }
        assertNotNull("settings screen not shown", settings)
        // The first visit registers the device (push_id); the topics are read on the next one.
        settings!!.requireView().findViewById<View>(R.id.rl_notification_setting).performClick()
        AppStart.waitFor { true.takeIf { AppPreferences.getString("push_id", "0") != "0" } }
        settings.requireView().findViewById<View>(R.id.rl_notification_setting).performClick()
        val shown = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<NotificationSettingViewController>().lastOrNull()
                ?.view?.let { AppStart.texts(it) }?.takeIf { it.containsAll(listOf("News", "Property", "New properties")) }
        }
        assertNotNull("the topics not listed: ${AppStart.texts(activity.window.decorView)}", shown)
        // News turned off stays off when the screen is opened again.
        fun newsSwitch() = activity.supportFragmentManager.fragments.filterIsInstance<NotificationSettingViewController>().lastOrNull()?.view
            ?.findViewById<android.view.ViewGroup>(R.id.ll_notification_setting)?.let { rows -> (0 until rows.childCount).map { rows.getChildAt(it) } }
            ?.firstOrNull { it.findViewById<android.widget.TextView>(R.id.tv_name).text == "News" }?.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switch_on_off)
        newsSwitch()!!.performClick()
        assertFalse(newsSwitch()!!.isChecked)
        AppStart.waitFor(2_000) { null }
        activity.supportFragmentManager.fragments.filterIsInstance<NotificationSettingViewController>().last().requireView()
            .findViewById<View>(R.id.rl_tool_bar_back).performClick()
        AppStart.waitFor { true.takeIf { activity.supportFragmentManager.fragments.none { it is NotificationSettingViewController } } }
        settings.requireView().findViewById<View>(R.id.rl_notification_setting).performClick()
        assertNotNull("News is on again", AppStart.waitFor { newsSwitch()?.takeIf { !it.isChecked } })
    }

    /** Settings > Language: the stored language is ticked; picking another re-initialises the app, closes, reloads the home in it and is ticked next time. */
    @Test
    fun aPickedLanguageIsTickedNextTime() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }!!
        fun openLanguage(): View {
            if (activity.supportFragmentManager.fragments.none { it is SettingsFragment && it.isResumed })
                home.navigationDelegate.openUrl("https://www.primary.example/en/setting")
            AppStart.waitFor {
                activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().lastOrNull()?.takeIf { it.isResumed }?.view
            }!!.findViewById<View>(R.id.linear_language).performClick()
            return AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<LanguageFragment>().lastOrNull()?.takeIf { it.isResumed }?.view }!!
        }
        var screen = openLanguage()
        assertTrue(AppStart.texts(screen).containsAll(listOf("Language", "English", "Simplified Chinese")))
        assertTrue(screen.findViewById<View>(R.id.Img_check_eng).isShown)
        screen.findViewById<View>(R.id.language_set_cn).performClick()
        assertNotNull("the language screen stayed open", AppStart.waitFor(15_000) {
            true.takeIf { activity.supportFragmentManager.fragments.none { it is LanguageFragment } }
        })
        // The home below is reloaded in the picked language, as its own language control does it.
        assertNotNull("home still in English", AppStart.waitFor { AppStart.texts(home.view).takeIf { "简体中文" in it } })
        screen = openLanguage()
        assertTrue(screen.findViewById<View>(R.id.Img_check_cn).isShown)
        assertFalse(screen.findViewById<View>(R.id.Img_check_eng).isShown)
    }

    /** Bank transfer details list the banks with their account numbers, the company and the notes. */
    @Test
    fun bankTransferDetailsListTheBanks() {
        val activity = AppStart.launch().get()
        AppStart.waitFor { AppStart.home(activity) }!!.navigationDelegate.openUrl("https://www.primary.example/en/setting")
        AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull()?.takeIf { it.isResumed } }!!
            .requireView().findViewById<View>(R.id.rv_bank_info).performClick()
        val shown = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<app.payment.BankPaymentFragment>().lastOrNull()?.view?.let { AppStart.texts(it) }
                ?.takeIf { it.containsAll(listOf("Harbour Bank", "012-345-678901-2", "Company: Squarefoot Limited")) }
        }
        assertNotNull("the bank details are missing: ${AppStart.texts(activity.window.decorView)}", shown)
    }

    /** "Keep my previous searches" shows the stored choice (kept unless turned off), and a tap turns it off. */
    @Test
    fun thePreviousSearchesSwitchShowsTheStoredChoice() {
        val activity = AppStart.launch().get()
        AppStart.waitFor { AppStart.home(activity) }!!.navigationDelegate.openUrl("https://www.primary.example/en/setting")
        val switch = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull()?.takeIf { it.isResumed }
                ?.view?.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switch_property_previous_search_history_on_off)?.takeIf { it.isChecked }
        }
        assertNotNull("the switch does not show the searches kept", switch)
        switch!!.performClick()
        assertFalse(switch.isChecked || AppPreferences.getBoolean("property_previous_search_history_on_off", true))
    }

    /** About the app opens its web page with the back control on the screen, above the page, and the control returns to the settings. */
    @Test
    fun aboutTheAppShowsItsBackControlOnTheScreen() {
        val activity = AppStart.launch().get()
        AppStart.waitFor { AppStart.home(activity) }!!.navigationDelegate.openUrl("https://www.primary.example/en/setting")
        val settings = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull()?.takeIf { it.isResumed } }!!
        settings.requireView().findViewById<View>(R.id.rv_about).performClick()
        val page = AppStart.waitFor {
            settings.childFragmentManager.fragments.filterIsInstance<com.torsavio.hse28_2.basic.controller.Html.WebViewFragment>().lastOrNull()?.view?.takeIf { it.height > 0 }
        }
        assertNotNull("the about page did not open", page)
        // The page's bridge opens a PDF that the page asks to download.
        val web = page!!.findViewById<android.view.ViewGroup>(R.id.web_view_container).getChildAt(0) as android.webkit.WebView
        val bridge = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface("androids")
        bridge.javaClass.getDeclaredMethod("jsAndroid", String::class.java).apply { isAccessible = true }.invoke(bridge,
            "{\"functionName\":\"download_pdf_file\",\"pdf_filename\":\"about-the-app.pdf\",\"pdf_filename_path\":\"https://www.primary.example/about-the-app.pdf\"}")
        val pdf = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity?.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)
        assertEquals("application/pdf", pdf?.type)
        val back = page.findViewById<View>(R.id.rl_tool_bar_back)
        assertTrue("the back control is not above the page: ${back.bottom} ${page.height}", back.isShown && back.bottom <= page.findViewById<View>(R.id.web_view_container).top)
        back.performClick()
        assertNotNull("the settings did not come back",
            AppStart.waitFor { true.takeIf { settings.childFragmentManager.fragments.none { it is com.torsavio.hse28_2.basic.controller.Html.WebViewFragment } } })
    }
}
