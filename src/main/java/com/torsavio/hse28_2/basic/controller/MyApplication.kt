/*
 * Application class that sets up shared preferences and the stats and push libraries at start-up.
 * It forces the stored app language onto the resources whenever the system configuration changes.
 * onCreate must build AppPreferences before applyAppLocale can read from it.
 */
package com.torsavio.hse28_2.basic.controller

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.igexin.sdk.PushManager
import prefs.AppPreferences
import java.util.Locale

class MyApplication : Application() {

    fun applyAppLocale() {
        val prefsLang = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
        val country = when (prefsLang) {
            "en" -> "EN"       // English → EN
            "zh" -> "HK"       // Traditional Chinese → HK
            "cn" -> "CN"       // Simplified Chinese → CN
            else -> "EN"           // fallback
        }
        // "zh" and "cn" share the language zh and differ only by country; any other stored value
        // keeps its own language code and gets the country EN.
        val langCode = if (prefsLang == "zh" || prefsLang == "cn") "zh" else prefsLang
        val locale = Locale(langCode, country)
        Locale.setDefault(locale)
        val config = Configuration()
        config.setLocale(locale)
        // Changes the base context's resources directly, so strings loaded from it after this call
        // use the new locale.
        baseContext.resources.updateConfiguration(
            config,
            baseContext.resources.displayMetrics
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-apply our custom locale whenever the system config changes
        applyAppLocale()
    }

    override fun onCreate() {
        super.onCreate()

        Log.i("CountTime", "onCreate Prefs here")
        AppPreferences.Builder()
            .setContext(this)
            .setMode(Context.MODE_PRIVATE)
            .setPackageName(packageName)
            .setFlag(true)
            .build()

        AppPreferences.putBoolean("appStarted", true)
        AppPreferences.putBoolean("newSlider", true)

        // Tracing stays on only once the privacy flag has been stored as true; a missing flag
        // counts as false.
        if(!AppPreferences.getBoolean("baiduPrivacy", false))
            StatService.closeTrace()

        PushManager.getInstance().preInit(this)
    }
}
