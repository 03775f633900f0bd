/*
 * Fills the settings screen from the fragment's cached state. Switches take their boolean fields,
 * and texts take version, share, language, account and cache values. Login-related rows turn green
 * or black depending on whether a value is present. Server texts are picked by matching the image
 * URL against a fixed list of hosts. All of this sits inside an isAdded guard because it calls
 * resources, requireContext and requireView, which need an attached fragment.
 */
package com.torsavio.hse28_2.Settings

import android.view.View
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.basic.model.SERVER_NAME
import com.torsavio.hse28_2.basic.model.styleTextView
import hk.com.squarefoot.app.R
import prefs.AppPreferences

internal suspend fun SettingsFragment.loadSettingsUi() {
    if (isAdded) {
        titleText?.text = versionText
        accountText?.text = shareText
        emailText?.let {
            it.styleTextView(8)
            it.text = appStoreUrl
        }
        languageText?.text = languageTextValue
        feedbackLabel?.text = resources.getString(R.string.pref_encryt_tran_data) + "(" + selectedLanguage.orEmpty().replace("https://www.", "") + ")"
        newSliderSwitch?.isChecked = isRefreshing
        disableSmartyCacheSwitch?.isChecked = isLoggedOut
        cacheSwitch?.isChecked = isNotificationsEnabled
        marketingSwitch?.isChecked = isPushEnabled
        encryptCrossSwitch?.isChecked = isEncryptCrossOn
        squarefootModeSwitch?.isChecked = isDarkModeEnabled
        sqCnModeSwitch?.isChecked = isSqCnMode
        hseHkSwitch?.isChecked = isLocationEnabled
        fakeBannerSwitch?.isChecked = !bannerFlag
        safeIpSwitch?.isChecked = isSafeIpOn
        editPaymentDebugSwitch?.isChecked = isEmailOn
        previousSearchSwitch?.isChecked = historyEnabled
        fakeBannerSwitch?.isChecked = !hideFakeBanner
        easySessionIdSwitch?.isChecked = isNightOn
        buyRentSwitch?.isChecked = isAdminUser
        sortByNameSwitch?.isChecked = isMarketingOn
        menuBallSwitch?.isChecked = isMenuBallOn
        baiduAnalyticsText?.text = "\u767e\u5ea6\u7d71\u8a08 (" + resources.getString(R.string.baiduMobAd_channel) + ")"
        baiduAnalyticsSwitch?.isChecked = baiduAnalyticsEnabled
        startAppTimeLogSwitch?.isChecked = analyticsSwitchValue
        propertyDetailSwitch?.isChecked = isLoading
        furnitureDetailSwitch?.isChecked = isFurnitureDetailOn
        transSwitch?.isChecked = isTransOn
        newsSwitch?.isChecked = isSyncOn
        newPropertiesSwitch?.isChecked = isNewPropertiesOn
        toolsSwitch?.isChecked = isToolsOn
        editFavouriteSwitch?.isChecked = isEditFavouriteOn
        // A non-empty token shows the logout label in green and the token in the debug text. An
        // empty token shows the login label in black and clears the debug text.
        if (getMemberToken != "") {
            logoutText?.setText(R.string.pref_logout)
            logoutText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_green))
            debugLoginText?.text = getMemberToken
        } else {
            logoutText?.setText(R.string.pref_login)
            logoutText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black))
            debugLoginText?.text = ""
        }
        // This follows the same pattern as the token check, but it is driven by the member email
        // and writes to feedbackText and debugUserIdText.
        if (getMemberEmail != "") {
            feedbackText?.setText(R.string.pref_logout)
            feedbackText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_green))
            debugUserIdText?.text = getMemberEmail
        } else {
            feedbackText?.setText(R.string.pref_login)
            feedbackText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black))
            debugUserIdText?.text = ""
        }
        // Cache size text is shown only when it is non-empty and contains no '0' character.
        // Otherwise aboutValue shows "0". For example, "" and "0 KB" both end up as "0".
        if (!getCacheSizeText().contains("0") && getCacheSizeText().isNotEmpty()) {
            cacheValue?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_green))
            aboutValue?.text = getCacheSizeText()
        } else {
            cacheValue?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black))
            aboutValue?.text = "0"
        }
        // let skips the write when the value is null, so the label keeps whatever text it had.
        cacheLabelNumberValue?.let { cacheLabelNumber?.text = it.toString() }
        cacheLabelLongValue?.let { cacheLabelLongText?.text = it.toString() }
        // numeric input only
        mockUserIdText?.setRawInputType(2)
        // Hosts are tested in order and the first substring match wins. For the squarefoot host,
        // an empty rating text falls back to SERVER_NAME.Default.description(). The other two
        // known hosts show a fixed host string. Any other URL is shown as is, paired with
        // getCurrentLanguage instead of getSelectedLanguage.
        if (getImageUrlWithCookies.contains("https://www.squarefoot.com.hk")) {
            mockUserIdText?.text = getSelectedLanguage
            if (getRatingText.isEmpty()) {
                aboutText?.text = SERVER_NAME.Default.description()
            } else {
                aboutText?.text = getRatingText
            }
        } else if (getImageUrlWithCookies.contains("https://www.28hse.hk")) {
            mockUserIdText?.text = getSelectedLanguage
            aboutText?.text = "https://www.28hse.hk"
        } else if (getImageUrlWithCookies.contains("https://www.5sqf.com.cn")) {
            mockUserIdText?.text = getSelectedLanguage
            aboutText?.text = "https://www.5sqf.com.cn"
        } else {
            aboutText?.text = getImageUrlWithCookies
            mockUserIdText?.text = getCurrentLanguage
        }
        // Unlike applyPreferenceUi, this branch makes the update row visible without checking
        // isInAppUpdateSupported or isRedirectToWebsite.
        if (isAdded) {
            redirectText?.text = resources.getString(R.string.settings_redirect_to_website) + "(" + AppPreferences.get("CNorHKmode") + ")"
            redirectWebsiteSwitch?.isChecked = isRedirectToWebsite
            redirectOptionSwitch?.isChecked = isRedirectOption
            aboutRow?.setOnClickListener(this)
            aboutLayout3?.visibility = View.VISIBLE
            aboutRow?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.v_check_in_app_update).visibility = View.VISIBLE
            if (isPushEnabledFlag) {
                notificationSettingLayout?.visibility = View.VISIBLE
                aboutLayout2?.visibility = View.VISIBLE
            } else {
                notificationSettingLayout?.visibility = View.GONE
                aboutLayout2?.visibility = View.GONE
            }
        }
    }
}
