/*
 * Tests the given addresses with NetworkResolver.checkSubnet, shows isWithinSubnetView only on a
 * match, and stores that flag under "isWithinSubnet".
 */
package com.torsavio.hse28_2.Settings

import android.view.View
import com.torsavio.hse28_2.basic.model.NetworkResolver
import java.net.InetAddress
import prefs.AppPreferences

internal suspend fun SettingsFragment.subnetVisibility(addresses: Array<InetAddress?>) {
    val pair = NetworkResolver.checkSubnet(addresses)
    val match = pair.first
    isWithinSubnetView?.visibility = if (match) View.VISIBLE else View.GONE
    AppPreferences.put("isWithinSubnet", match)
}
