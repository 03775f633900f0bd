package com.torsavio.hse28_2.member.ViewController

import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import app.member.DetailLink
import app.member.MemberInfo
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.NetworkResolver
import com.torsavio.hse28_2.basic.model.WebadminMessageDataModel
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.property.viewController.MemberDorleVikListViewController
import com.torsavio.hse28_2.member.property.viewController.MemeberPlanInfoViewController
import com.torsavio.hse28_2.simple.controller.SimpleSliderCardViewController
import com.torsavio.hse28_2.simple.controller.SimpleViewController
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import java.net.InetAddress

open class MemberCentreViewController : Fragment() {

    private var centerButtonsView: View? = null

    private var centerSliderView: View? = null

    private var centerSimpleButton: View? = null
    private var centerSliderButton: View? = null

    private val memberInfoLoader = MemberInfoLoader()

    protected class PropertyDetailClickListener(
        private val memberInfo: MemberInfo?,
        private val fragment: MemberCentreViewController
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            // Without a planId the click does nothing, so a missing MemberInfo never opens a
            // screen.
            memberInfo?.planId?.let { planId ->
                val vc = MemberDorleVikListViewController.newInstance(planId, false)
                showFragment(R.id.fragmentContainer, vc, fragment.parentFragmentManager, vc.logTag)
            }
        }
    }

    protected class PlanInfoClickListener(
        private val memberInfo: MemberInfo?,
        private val fragment: MemberCentreViewController
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            memberInfo?.planId?.let {
                val vc = MemeberPlanInfoViewController()
                showFragment(R.id.fragmentContainer, vc, fragment.parentFragmentManager, vc.title)
            }
        }
    }

    protected class PlanStatisticClickListener(
        private val memberInfo: MemberInfo?,
        private val fragment: MemberCentreViewController
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            memberInfo?.planId?.let {
                val vc = MemberPlanStatisticViewController()
                showFragment(R.id.fragmentContainer, vc, fragment.parentFragmentManager, vc.logTag)
            }
        }
    }

    protected class DownloadOrNavigateClickListener(
        private val link: DetailLink,
        private val fragment: MemberCentreViewController
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            val url = link.url ?: return
            // Only the exact string "DOWNLOAD_FILE" triggers a download; every other open type,
            // including null, goes through app navigation.
            if (link.linkOpentype == "DOWNLOAD_FILE") {
                // The file name is the localized scam phone list label plus the link's file type,
                // e.g. label "list" and type "pdf" give "list.pdf".
                val filename = v.context.getString(R.string.scam_phone_list) + "." + link.downloadFiletype
                // createDownloadAction may return null, and then the click has no effect.
                link.url?.let { fileUrl -> fragment.createDownloadAction(fileUrl, filename)?.invoke() }
            } else {
                val appNav = fragment.appNavigationModel
                // No navigation happens while appNavigationModel is still unset.
                appNav?.checkAppUrl(url)
            }
        }
    }

    protected class CenterSimpleClickListener(
        private val fragment: MemberCentreViewController
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            // The entry keys are stored before the screen is shown, so the new screen can read
            // which entry opened it.
            AppPreferences.putString("appEntry", "member")
            AppPreferences.putString("appSubEntry", "center")
            showFragment(R.id.fragmentContainer, SimpleViewController(), fragment.parentFragmentManager, "SimpleVC")
        }
    }

    protected class CenterSliderCardClickListener(
        private val fragment: MemberCentreViewController
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            AppPreferences.putString("appEntry", "member")
            AppPreferences.putString("appSubEntry", "center")
            showFragment(R.id.fragmentContainer, SimpleSliderCardViewController(), fragment.parentFragmentManager, "SimpleSliderCardVC")
        }
    }

    /**
     * A null address array skips the subnet flags but still refreshes member info, so the refresh
     * does not depend on resolution succeeding.
     */
    private fun checkSubnet(addresses: Array<InetAddress>?) {
        addresses?.let {
            val (isWithinSubnet, _) = NetworkResolver.checkAddresses(it)
            // Both preference keys take the same subnet result here, while reportHostResolve
            // updates only "isWithinSubnet".
            AppPreferences.putBoolean("returnSuccessTo28hseDotCom", isWithinSubnet)
            AppPreferences.putBoolean("isWithinSubnet", isWithinSubnet)
        }
        // The refresh runs only while the fragment is attached, because resolution may finish
        // after the fragment has been removed.
        if (isAdded) {
            memberInfoLoader.refresh()
        }
    }

    private fun resolveHostAddressesForSubnet(): Array<InetAddress> {
        return InetAddress.getAllByName(AppConfig.host)
    }

    private fun resolveHostAddresses(): Array<InetAddress> {
        return InetAddress.getAllByName(AppConfig.host)
    }

    /**
     * Buttons are shown and wired only when the fragment is attached and the IP is flagged safe;
     * otherwise their visibility and listeners are left as they were.
     */
    protected fun showCenterButtons(isSafeIp: Boolean) {
        if (isAdded && isSafeIp) {
            centerButtonsView?.visibility = View.VISIBLE
            centerSliderView?.visibility = View.VISIBLE

            // Each call installs fresh listeners, so calling this again replaces the earlier ones
            // rather than stacking them.
            centerSimpleButton?.setOnClickListener(CenterSimpleClickListener(this))
            centerSliderButton?.setOnClickListener(CenterSliderCardClickListener(this))
        }
    }

    // Sends the resolved host and DNS details to the webadmin message service.
    private fun reportHostResolve(
        addresses: Array<InetAddress>,
        appStartDnsSer: String?,
        appStartIP: String?,
        domainName: String?,
        userId: String?,
        captchaText: String?
    ) {
        // The subnet result is written to preferences before the report is sent, so the stored
        // flag is updated even if the send never runs.
        val (isWithinSubnet, address) = NetworkResolver.checkAddresses(addresses)
        AppPreferences.putBoolean("isWithinSubnet", isWithinSubnet)
        val dnsServers = NetworkResolver.getDnsServers(requireContext())
        val message = "dnsServers: $dnsServers | address: $address | appStartDnsSer: $appStartDnsSer " +
                "| appStartIP: $appStartIP | isWithinSubnet: $isWithinSubnet | domain: $domainName | userId: $userId | entry: member centre | app version: 9.11.0"
        Log.d("resolveHostName", "message: $message")
        val params = listOf(
            "captcha_text" to captchaText,
            "cat_name" to "android_app",
            "title" to "App 地區判斷有誤",
            "message" to message,
            "type" to "exceptional_error_app"
        )
        // The report is dropped silently while webadminMessageModel is unset.
        webadminMessageModel?.sendRemoteMessage(params)
    }

    private var webadminMessageModel: WebadminMessageDataModel? = null

    private var appNavigationModel: AppNavigationDataModel? = null

    private fun createDownloadAction(url: String, downloadFilename: String?): (() -> Unit)? {
        return null
    }

}
