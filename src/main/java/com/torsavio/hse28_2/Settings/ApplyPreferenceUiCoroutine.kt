/*
 * Copies the fragment's stored preference flags into its switches and texts, then shows or hides
 * the in-app update and notification sections. Work that touches resources, context or the root
 * view runs only while the fragment is attached. The push-section toggle at the end runs either
 * way and relies on null-safe view fields.
 */
package com.torsavio.hse28_2.Settings

import android.view.View
import com.torsavio.hse28_2.basic.model.isInAppUpdateSupported
import com.torsavio.hse28_2.basic.model.toVisibility
import hk.com.squarefoot.app.R
import prefs.AppPreferences

internal suspend fun SettingsFragment.applyPreferenceUi() {
    // requireContext and requireView throw IllegalStateException when the fragment is detached, so
    // these steps are skipped in that case.
    if (isAdded) {
        titleText?.text = versionText
        safeIpSwitch?.isChecked = isSafeIpOn
        redirectWebsiteSwitch?.isChecked = isRedirectToWebsite
        redirectOptionSwitch?.isChecked = isRedirectOption
        editPaymentDebugSwitch?.isChecked = isEmailOn
        previousSearchSwitch?.isChecked = historyEnabled
        redirectText?.text = resources.getString(R.string.settings_redirect_to_website) + "(" + AppPreferences.get("CNorHKmode") + ")"
        // The update row, its layout and its check view appear only when in-app update is
        // supported and redirect to website is off; otherwise all three are gone.
        if (isInAppUpdateSupported(requireContext()) && !isRedirectToWebsite) {
            aboutRow?.setOnClickListener(this)
            aboutLayout3?.visibility = View.VISIBLE
            aboutRow?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.v_check_in_app_update).visibility = View.VISIBLE
        } else {
            aboutLayout3?.visibility = View.GONE
            aboutRow?.visibility = View.GONE
            requireView().findViewById<View>(R.id.v_check_in_app_update).visibility = View.GONE
        }
        fakeBannerSwitch?.isChecked = !hideFakeBanner
        fakeBannerOptionLayout?.visibility = toVisibility(hideFakeBanner)
    }

    // This sits outside the isAdded guard and uses only nullable fields, so it runs even when the
    // fragment is detached.
    if (isPushEnabledFlag) {
        notificationSettingLayout?.visibility = View.VISIBLE
        aboutLayout2?.visibility = View.VISIBLE
    } else {
        notificationSettingLayout?.visibility = View.GONE
        aboutLayout2?.visibility = View.GONE
    }
}
