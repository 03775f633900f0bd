/*
 * Checks whether the resolved host addresses can be reached, stores the result in preferences,
 * then either reloads home data or restarts app setup in HK mode. A null address array skips the
 * check and leaves the stored flags as they were. Nothing else happens once the controller is no
 * longer added.
 */
package com.torsavio.hse28_2.home.controller

import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.NetworkResolver
import com.torsavio.hse28_2.basic.model.applyLocaleToResources
import com.torsavio.hse28_2.basic.model.logAnalyticsEvent
import hk.com.squarefoot.app.R
import java.net.InetAddress
import prefs.AppPreferences

class ConnectionCheckCoroutine(
    private val addresses: Array<InetAddress>?,
    private val controller: HomeViewController
) {
    fun check() {
        addresses?.let {
            val resolver = NetworkResolver.checkReachability(it)
            // Both flags get the same reachability result.
            AppPreferences.putBoolean("returnSuccessTo28hseDotCom", resolver.first)
            AppPreferences.putBoolean("isWithinSubnet", resolver.first)
        }
        if (controller.isAdded) {
            // Reads back the stored flag, so a skipped check uses the previous value, or false if
            // the flag was never set.
            if (AppPreferences.getBoolean("returnSuccessTo28hseDotCom", false)) {
                // Reachable while on the CN domain without a manual setting: switch to HK mode
                if (AppPreferences.getString("domainName") == "https://cn.portal.example" && AppPreferences.getBoolean(
                        "CNorHKmodeBySetting",
                        false
                    ) == false
                ) {
                    // Saves and applies Traditional Chinese before the re-initialisation, so
                    // resources read afterwards use that language.
                    AppPreferences.putString("appLang", APP_LANG.Traditional_Chi.app_lang)
                    val thisAppLang = AppPreferences.getString("appLang")
                    applyLocaleToResources(controller, thisAppLang)
                    val channel =
                        controller.getResources().getString(R.string.baiduMobAd_channel)
                    logAnalyticsEvent(
                        controller.requireActivity(),
                        "android_connection_to_28hseCom_from_homePage",
                        mapOf(
                            "APPLICATION_ID" to "hk.com.squarefoot.app",
                            "VERSION_NAME" to "9.11.0"
                        )
                    )
                    AppPreferences.putString("CNorHKmode", "HK")
                    // Restarts app setup in HK mode instead of loading home data. Every other
                    // branch just requests home data.
                    controller.splashDataModel.initApp(
                        geo_mode = AppPreferences.getString("CNorHKmode", "HK")
                    )
                } else controller.homeDataModel.requestData()
            } else controller.homeDataModel.requestData()
        }
    }
}
