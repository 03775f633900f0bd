/*
 * Stores the start-up address check in preferences and then sets up the login screen from the
 * stored flag. Because the branch reads the preference, not the fresh result, a null address array
 * falls back to the earlier stored value, which defaults to false. A true flag leads either to HK
 * splash loading for one domain or to the standard login layout. A false flag marks the Huawei
 * privacy notice as required and refreshes it.
 */
package com.torsavio.hse28_2.member.ViewController

import android.view.View
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.NetworkResolver
import prefs.AppPreferences
import java.net.InetAddress

suspend fun appStartRequest(addresses: Array<InetAddress>?,controller: MemberLoginViewController) {
        // This is null when no addresses were passed, and the preferences below then keep whatever
        // they held before.
        val result = addresses?.let { NetworkResolver.resolveAddresses(it) }
    if (result != null) {
        AppPreferences.putBoolean("returnSuccessTo28hseDotCom", result.first)
        // The same Boolean, the pair's first value, is written under both keys.
        AppPreferences.putBoolean("isWithinSubnet", result.first)
    }

    // UI work is skipped once the fragment is detached, since requireActivity and requireContext
    // would throw.
    if (controller.isAdded) {
        if (AppPreferences.getBoolean("returnSuccessTo28hseDotCom", false)) {
            if (AppPreferences.getString("domainName") == "https://www.partner-site.example") {
                AppUtils.logAnalyticsEvent(controller.requireActivity(), "android_connection_to_SquarefootHK", listOf(
                    "APPLICATION_ID" to "com.example.partnerapp",
                    "VERSION_NAME" to "9.11.0"
                ))
                // This is written before loadSplashData, so the read-back with the HK default
                // below always yields HK here.
                AppPreferences.putString("CNorHKmode","HK")
                controller.getSplashOtherModel().loadSplashData(
                        mode = AppPreferences.getStringOrDefault("CNorHKmode", "HK"),
                        vendorCode = controller.getChannelName()?.let { AppUtils.getChinaVendorCode(it) }
                )
            } else {
                // Initial state for privacy statement
                controller.getPrivacyHuaweiLayout()?.visibility = View.GONE
                controller.getPrivacyPolicyFlexbox()?.visibility = View.VISIBLE
                controller.getAgentShortLayout()?.visibility = View.VISIBLE

                // Initial state for facebook/ google sign in
                controller.getFacebookLoginButton()?.visibility = if(controller.isFacebookLoginEnabled()){View.VISIBLE}else{View.INVISIBLE}
                controller.getGoogleLoginLayout()?.visibility = if(AppUtils.isGooglePlayAvailable(controller.requireContext()) && controller.isGoogleLoginEnabled()){View.VISIBLE}else{View.GONE}
                // The separator shows if either sign-in option is enabled; it checks only the two
                // flags, not Play Services availability.
                controller.getOrLayout()?.visibility = if(controller.isFacebookLoginEnabled() || controller.isGoogleLoginEnabled()){View.VISIBLE}else{View.GONE}

                controller.getLoginModel().loadData()

                controller.getRegisterFormModel().loadForm()
            }

            // The Huawei privacy notice is required only when the stored flag is false.
            controller.setHuaweiPrivacyRequired(false)
        } else {
            controller.setHuaweiPrivacyRequired(true)
            controller.refreshHuaweiPrivacy()
        }
    }
}
