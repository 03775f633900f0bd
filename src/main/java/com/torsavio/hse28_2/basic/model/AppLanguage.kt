package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.fragment.app.Fragment
import java.util.Locale
import prefs.AppPreferences

/*
 * The app language (APP_LANG: "zh" traditional Chinese, "cn" simplified Chinese, "en" English),
 * applied to resources the same way MyApplication.applyAppLocale does.
 */

/** The Locale for an app language code: zh-HK, zh-CN or English. */
fun localeOf(appLang: String?): Locale = when (appLang) {
    APP_LANG.Traditional_Chi.app_lang -> Locale("zh", "HK")
    APP_LANG.Simplified_Chi.app_lang -> Locale("zh", "CN")
    else -> Locale("en", "EN")
}

/** The language code the server paths use: "tc", "cn" or "en". */
fun getLangCode(appLang: String?): String = when (appLang) {
    APP_LANG.English.app_lang -> "en"
    APP_LANG.Simplified_Chi.app_lang -> "cn"
    else -> "tc"
}

/** Applies [appLang] to this context's resources and makes it the default locale. */
fun Context.setAppLanguage(appLang: String?) {
    val locale = localeOf(appLang)
    Locale.setDefault(locale)
    val config = Configuration(resources.configuration)
    config.setLocale(locale)
    @Suppress("DEPRECATION")
    resources.updateConfiguration(config, resources.displayMetrics)
}

@JvmName("setAppLanguageOf")
fun setAppLanguage(context: Context?, appLang: String?) { context?.setAppLanguage(appLang) }

fun Fragment.setAppLanguage(appLang: String?) { context?.setAppLanguage(appLang) }

fun Context.applyAppLanguage(appLang: String?) = setAppLanguage(appLang)

fun Fragment.applyAppLanguage(appLang: String?) = setAppLanguage(appLang)

@JvmName("applyAppLanguageOf")
fun applyAppLanguage(fragment: Fragment, appLang: String?) = fragment.setAppLanguage(appLang)

fun applyLocaleToResources(fragment: Fragment, appLang: String?) = fragment.setAppLanguage(appLang)

private fun Context.localizedResources(appLang: String?): Resources {
    val config = Configuration(resources.configuration)
    config.setLocale(localeOf(appLang))
    return createConfigurationContext(config).resources
}

private fun storedAppLang(): String = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)

/** The string [resId] in the app language (or [appLang]), whatever the device language is. */
fun Context.getStringWithFallback(resId: Int, appLang: String? = null): String =
    localizedResources(appLang ?: storedAppLang()).getString(resId)

fun Fragment.getStringWithFallback(resId: Int, appLang: String? = null): String =
    context?.getStringWithFallback(resId, appLang) ?: ""

fun Fragment.getLocalizedString(resId: Int): String = getStringWithFallback(resId)

fun Context.getLocalizedString(resId: Int): String = getStringWithFallback(resId)

fun Fragment.localizedString(resId: Int): String = getStringWithFallback(resId)

fun Fragment.getStringSafe(resId: Int): String = getStringWithFallback(resId)

fun Fragment.fragmentString(resId: Int): String = getStringWithFallback(resId)

fun Fragment.stringRes(resId: Int): String = getStringWithFallback(resId)

fun Fragment.getFormattedString(resId: Int): String = getStringWithFallback(resId)

fun Fragment.getFormattedStringWithArg(resId: Int, arg: String?): String =
    String.format(getStringWithFallback(resId), arg ?: "")

/** [resId] formatted with the string [argResId]. */
fun Fragment.getFormattedStringWithRes(resId: Int, argResId: Int): String =
    String.format(getStringWithFallback(resId), getStringWithFallback(argResId))
