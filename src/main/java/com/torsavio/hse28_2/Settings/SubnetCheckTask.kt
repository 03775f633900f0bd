/*
 * Records whether NetworkResolver places the resolved addresses within its subnet. On a match it
 * rewrites the stored domain preferences, turns off the analytics flag and picks AMap mode when
 * Google Play services are unavailable. It then marks the fragment logged in and reinitialises the
 * app through the splash data model if that model is present. Otherwise it alerts the user and
 * hides the feedback value and content layout. Both branches touch views, so it must run on the
 * main thread.
 */
package com.torsavio.hse28_2.Settings

import android.view.View
import com.torsavio.hse28_2.basic.model.NetworkResolver
import com.torsavio.hse28_2.basic.model.isGooglePlayAvailable
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showAlertDialog
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import java.net.InetAddress

class SubnetCheckTask(private val addresses: Array<InetAddress>, private val fragment: SettingsFragment) {

    fun run() {
        val (isWithinSubnet, _) = NetworkResolver.checkSubnet(addresses)
        AppPreferences.putBoolean("isWithinSubnet", isWithinSubnet)
        if (isWithinSubnet) {
            AppPreferences.putString("28hse.com.cn", "")
            AppPreferences.putString("28hse.hk", "")
            AppPreferences.putString("domainName", "https://www.property-portal.example")
            AppPreferences.putString("crossDomainName", "https://www.listing-hub.example")
            AppPreferences.putBoolean("connectTimeoutTo28hseHK", false)
            AppPreferences.putBoolean("returnSuccessTo28hseDotCom", true)
            AppPreferences.putBoolean("baiduAnalytics", false)
            // AMapMode needs a context, so when the fragment is detached the previous value stays.
            if (fragment.isAdded) {
                AppPreferences.putBoolean("AMapMode", !isGooglePlayAvailable(fragment.requireContext()))
            }
            fragment.setLoggedIn(true)
            fragment.splashDataModel?.initApp()
        } else {
            if (fragment.isAdded) {
                fragment.showAlertDialog(fragment.context, message = "暫時無法修正地區", confirmText = fragment.resources.getString(R.string.common_confirm))
            }
            fragment.feedbackValue?.visibility = View.GONE
            fragment.contentLayout?.let { setVisibleOrGone(it, false) }
        }
    }
}
