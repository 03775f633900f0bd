package com.torsavio.hse28_2.basic.controller

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.AppPreferences

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {

    private val app = RuntimeEnvironment.getApplication() as MyApplication

    @Test
    fun startBuildsPreferencesThatKeepValues() {
        assertTrue(AppPreferences.getBoolean("appStarted", false))
        AppPreferences.putString("domainName", "https://www.primary.example")
        assertEquals("https://www.primary.example", AppPreferences.getString("domainName", ""))
    }

    @Test
    fun storedLanguageMapsToLocale() {
        for ((lang, locale) in listOf("en" to Locale("en", "EN"), "zh" to Locale("zh", "HK"), "cn" to Locale("zh", "CN"))) {
            AppPreferences.putString("appLang", lang)
            app.applyAppLocale()
            assertEquals(locale, Locale.getDefault())
            assertEquals(locale, app.resources.configuration.locales[0])
        }
    }
}
