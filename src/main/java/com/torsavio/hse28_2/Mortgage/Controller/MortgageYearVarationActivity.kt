/*
 * Shows a repayment table, passed as an HTML string in the intent extra
 * "resultMonthlyRepayRateMatixHtml", inside a WebViewFragment. The fragment title is chosen from
 * the stored app language, and the language is reapplied whenever the configuration changes.
 */
package com.torsavio.hse28_2.Mortgage.Controller

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R

class MortgageYearVarationActivity : AppCompatActivity() {

    companion object {}

    /**
     * The stored language is reapplied before super, so a rotation or locale change keeps the
     * language chosen in the app.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val defaultsKey = DefaultsKeys()
        var app_lang : String = defaultsKey.appLang
        AppUtils.setAppLanguage(this, app_lang)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mortgage_year_varation)
        var wvTitle : String = ""
        var appLang : String = ""
        // Traditional and Simplified Chinese get their own titles, and any other stored value
        // falls back to the English title.
        appLang  = DefaultsKeys().appLang

        // WebVC title
        if (appLang == APP_LANG.Traditional_Chi.app_lang) {
            wvTitle = "每月按揭供款比較"
        } else if (appLang ==APP_LANG.Simplified_Chi.app_lang) {
            wvTitle = "每月按揭供款比较"
        } else {
            wvTitle = "Table of interest and year varation"
        }

        // Gain the HTML String to the Activity
        val resultMonthlyRepayRateMatixHtmlData : String? = intent.getStringExtra("resultMonthlyRepayRateMatixHtml")
        var fragment = WebViewFragment.create(title = wvTitle,
            content = resultMonthlyRepayRateMatixHtmlData)
        // Places the fragment in the container under the tag "WebVC".
        AppUtils.loadFragment(
            R.id.web_view_fragment_container,
            fragment,
            supportFragmentManager,
            "WebVC"
        )
    }
}
