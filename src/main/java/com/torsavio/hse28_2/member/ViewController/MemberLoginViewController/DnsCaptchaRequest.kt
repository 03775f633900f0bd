/*
 * Re-checks the resolved host addresses, stores the subnet result, and sends a diagnostic report
 * through the webadmin model together with the user's captcha text. The report joins the device's
 * DNS servers, the resolved address, the start-up DNS server and IP, the domain and the user id.
 * The same text also goes to the debug log.
 */
package com.torsavio.hse28_2.member.ViewController

import android.util.Log
import com.torsavio.hse28_2.basic.model.NetworkResolver
import prefs.AppPreferences
import java.net.InetAddress

suspend fun dnsCaptchaRequest(addresses: Array<InetAddress>, controller: MemberLoginViewController, appStartDnsSer: String, appStartIP: String, domainName: String, userId: String, captchaText: String) {
    val result = NetworkResolver.resolveAddresses(addresses)
    // The controller must be attached, because requireContext throws otherwise and there is no
    // isAdded check here.
    val dnsServers = NetworkResolver.getDnsServers(controller.requireContext())
    // Only isWithinSubnet is updated; returnSuccessTo28hseDotCom keeps its earlier value.
    AppPreferences.putBoolean("isWithinSubnet", result.first)

    Log.d("resolveHostName", "message: dnsServers: $dnsServers | address: ${result.second} | appStartDnsSer: $appStartDnsSer | appStartIP: $appStartIP | isWithinSubnet: ${result.first} | domain: $domainName | userId: $userId | entry: member login | app version: 9.11.0")
    controller.getWebadminModel().sendRemoteMessage(listOf(
        "captcha_text" to captchaText,
        "cat_name" to "android_app",
        "title" to "App 地區判斷有誤",
        "message" to "dnsServers: $dnsServers | address: ${result.second} | appStartDnsSer: $appStartDnsSer | appStartIP: $appStartIP | isWithinSubnet: ${result.first} | domain: $domainName | userId: $userId | entry: member login | app version: 9.11.0",
        "type" to "exceptional_error_app"
    ))
}
