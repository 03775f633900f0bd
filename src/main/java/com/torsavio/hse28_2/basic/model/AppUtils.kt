package com.torsavio.hse28_2.basic.model

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.search.AppNavigation
import com.beust.klaxon.JsonObject
import org.json.JSONObject
import prefs.AppPreferences

/**
 * The app's helpers under the AppUtils name that most screens call them by. Each member hands
 * over to the package's function of the same name (one implementation each); the few that have
 * no such function are written here.
 */
object AppUtils {

    fun logFragmentScreenView(fragment: Fragment?, tag: String) = com.torsavio.hse28_2.basic.model.logFragmentScreenView(fragment = fragment, tag = tag)
    fun logScreen(fragment: Fragment?, tag: String) = com.torsavio.hse28_2.basic.model.logScreen(fragment = fragment, tag = tag)
    fun logAnalyticsEvent(context: Context?, name: String, params: Map<String, String?> = emptyMap()) = com.torsavio.hse28_2.basic.model.logAnalyticsEvent(context = context, name = name, params = params)
    fun logAppEvent(context: Context?, name: String) = com.torsavio.hse28_2.basic.model.logAppEvent(context = context, name = name)
    fun setAppLanguage(context: Context?, appLang: String?) = com.torsavio.hse28_2.basic.model.setAppLanguage(context = context, appLang = appLang)
    fun applyAppLanguage(fragment: Fragment, appLang: String?) = com.torsavio.hse28_2.basic.model.applyAppLanguage(fragment = fragment, appLang = appLang)
    fun ensurePhotoPermission(context: Context?) = com.torsavio.hse28_2.basic.model.ensurePhotoPermission(context = context)
    fun isGooglePlayAvailable(context: Context?) = com.torsavio.hse28_2.basic.model.isGooglePlayAvailable(context = context)
    fun areNotificationChannelsEnabled(manager: NotificationManagerCompat) = com.torsavio.hse28_2.basic.model.areNotificationChannelsEnabled(manager = manager)
    fun hasNotificationPermission(context: Context) = com.torsavio.hse28_2.basic.model.hasNotificationPermission(context = context)
    fun openUrlPreferWhatsApp(context: Context?, url: String?) = com.torsavio.hse28_2.basic.model.openUrlPreferWhatsApp(context = context, url = url)
    fun shareText(activity: Activity?, title: String, content: String) = com.torsavio.hse28_2.basic.model.shareText(activity = activity, title = title, content = content)
    fun dismissDialogs(context: Context?) = com.torsavio.hse28_2.basic.model.dismissDialogs(context = context)
    fun showLoading(view: View, show: Boolean) = com.torsavio.hse28_2.basic.model.showLoading(view = view, show = show)
    fun showToast(owner: Any?, message: String?, duration: Int = 0) = com.torsavio.hse28_2.basic.model.showToast(owner = owner, message = message, duration = duration)
    fun showOpenLinkDialog(context: Context?, url: String?) = com.torsavio.hse28_2.basic.model.showOpenLinkDialog(context = context, url = url)
    fun showFragment(viewId: Int = 0, fragment: Fragment? = null, hostFragmentManager: FragmentManager? = null, tag: String? = null, addToBackStack: Boolean = true, container: Int = 0, containerId: Int = 0, containerViewId: Int = 0, fragmentContainerID: Int = 0, fragmentContainerViewId: Int = 0, resid: Int = 0, vcId: Int = 0, targetFragment: Fragment? = null, fragmentManager: FragmentManager? = null, childFragmentManager: FragmentManager? = null, fm: FragmentManager? = null, TAG: String? = null, frgamentTAG: String? = null, logTag: String? = null) = com.torsavio.hse28_2.basic.model.showFragment(viewId = viewId, fragment = fragment, hostFragmentManager = hostFragmentManager, tag = tag, addToBackStack = addToBackStack, container = container, containerId = containerId, containerViewId = containerViewId, fragmentContainerID = fragmentContainerID, fragmentContainerViewId = fragmentContainerViewId, resid = resid, vcId = vcId, targetFragment = targetFragment, fragmentManager = fragmentManager, childFragmentManager = childFragmentManager, fm = fm, TAG = TAG, frgamentTAG = frgamentTAG, logTag = logTag)
    fun addFragment(containerViewId: Int, fragment: Fragment, fragmentManager: FragmentManager?, tag: String? = null) = com.torsavio.hse28_2.basic.model.addFragment(containerViewId = containerViewId, fragment = fragment, fragmentManager = fragmentManager, tag = tag)
    fun replaceFragment(containerViewId: Int, fragment: Fragment, fragmentManager: FragmentManager?, tag: String? = null) = com.torsavio.hse28_2.basic.model.replaceFragment(containerViewId = containerViewId, fragment = fragment, fragmentManager = fragmentManager, tag = tag)
    fun removeFragmentById(fragment: Fragment, id: Int) = com.torsavio.hse28_2.basic.model.removeFragmentById(fragment = fragment, id = id)
    fun removeFragmentByTag(fragment: Fragment, tag: String?) = com.torsavio.hse28_2.basic.model.removeFragmentByTag(fragment = fragment, tag = tag)
    fun dismissFragmentDialogs(fragment: Fragment) = com.torsavio.hse28_2.basic.model.dismissFragmentDialogs(fragment = fragment)
    fun sendFragmentResult(fragment: Fragment, requestKey: String, result: Bundle) = com.torsavio.hse28_2.basic.model.sendFragmentResult(fragment = fragment, requestKey = requestKey, result = result)
    fun getSafeContext(fragment: Fragment?) = com.torsavio.hse28_2.basic.model.getSafeContext(fragment = fragment)
    fun safeContext(fragment: Fragment?) = com.torsavio.hse28_2.basic.model.safeContext(fragment = fragment)
    fun isJson(text: String?) = com.torsavio.hse28_2.basic.model.isJson(text = text)
    fun parseJsonObject(text: String?) = com.torsavio.hse28_2.basic.model.parseJsonObject(text = text)
    fun parseJsonArray(text: String?) = com.torsavio.hse28_2.basic.model.parseJsonArray(text = text)
    fun jsonValueAsString(json: JsonObject?, key: String) = com.torsavio.hse28_2.basic.model.jsonValueAsString(json = json, key = key)
    fun jsonValueAsString(json: JSONObject?, key: String) = com.torsavio.hse28_2.basic.model.jsonValueAsString(json = json, key = key)
    fun buildQueryString(pairs: Iterable<Pair<String, Any?>>) = com.torsavio.hse28_2.basic.model.buildQueryString(pairs = pairs)
    fun stringToIntOrNull(text: String?) = com.torsavio.hse28_2.basic.model.stringToIntOrNull(text = text)
    fun doubleToIntOrNull(value: Double?) = com.torsavio.hse28_2.basic.model.doubleToIntOrNull(value = value)
    fun containsLetters(text: String) = com.torsavio.hse28_2.basic.model.containsLetters(text = text)
    fun hideKeyboardForFragment(fragment: Fragment?) = com.torsavio.hse28_2.basic.model.hideKeyboardForFragment(fragment = fragment)
    fun hideKeyboard(fragment: Fragment?) = com.torsavio.hse28_2.basic.model.hideKeyboard(fragment = fragment)
    fun clearFocusAndHideKeyboard(view: View?) = com.torsavio.hse28_2.basic.model.clearFocusAndHideKeyboard(view = view)
    fun clearFocusAndHideKeyboard(fragment: Fragment, view: View?) = com.torsavio.hse28_2.basic.model.clearFocusAndHideKeyboard(fragment = fragment, view = view)
    fun showKeyboard(view: View?) = com.torsavio.hse28_2.basic.model.showKeyboard(view = view)
    fun showKeyboardFor(view: View?) = com.torsavio.hse28_2.basic.model.showKeyboardFor(view = view)
    fun navigateToPage(appNavigate: AppNavigation?, fragmentId: Int, fragmentManager: FragmentManager?, activity: Activity? = null, delay: Long = 0L) = com.torsavio.hse28_2.basic.model.navigateToPage(appNavigate = appNavigate, fragmentId = fragmentId, fragmentManager = fragmentManager, activity = activity, delay = delay)
    fun getImageUrlWithCookies(url: String?) = com.torsavio.hse28_2.basic.model.getImageUrlWithCookies(url = url)
    fun setVisibleOrGone(view: View?, visible: Boolean) = com.torsavio.hse28_2.basic.model.setVisibleOrGone(view = view, visible = visible)
    fun booleanToVisibleOrGone(value: Boolean) = com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone(value = value)
    fun toVisibility(value: Boolean?) = com.torsavio.hse28_2.basic.model.toVisibility(value = value)
    fun emptyToGoneVisibility(s: String?) = com.torsavio.hse28_2.basic.model.emptyToGoneVisibility(s = s)
    fun emptyToInvisibleVisibility(s: String?) = com.torsavio.hse28_2.basic.model.emptyToInvisibleVisibility(s = s)
    fun setTextOrHide(binding: TextView?, data: CharSequence?) = com.torsavio.hse28_2.basic.model.setTextOrHide(binding = binding, data = data)
    fun dpToPx(dp: Float, context: Context?) = com.torsavio.hse28_2.basic.model.dpToPx(dp = dp, context = context)
    fun dpToPx(dp: Int, context: Context?) = com.torsavio.hse28_2.basic.model.dpToPx(dp = dp, context = context)
    fun dpToPx(fragment: Fragment, dp: Double) = com.torsavio.hse28_2.basic.model.dpToPx(fragment = fragment, dp = dp)
    fun dpToPxInt(context: Context?, dp: Int) = com.torsavio.hse28_2.basic.model.dpToPxInt(context = context, dp = dp)
    fun spToPx(sp: Float, context: Context?) = com.torsavio.hse28_2.basic.model.spToPx(sp, context)
    fun spToPx(context: Context?, sp: Float) = com.torsavio.hse28_2.basic.model.spToPx(context, sp)
    fun pxToDpFloat(px: Float, context: Context?) = com.torsavio.hse28_2.basic.model.pxToDpFloat(px = px, context = context)
    fun getScreenSize(context: Context?) = com.torsavio.hse28_2.basic.model.getScreenSize(context = context)
    fun measureView(view: View) = com.torsavio.hse28_2.basic.model.measureView(view = view)
    fun createColorStateListFromResources(context: Context, stateColorRes: Int = 0, normalColorRes: Int = 0, stateId: Int = android.R.attr.state_pressed, pressedColorRes: Int = 0, pressedResId: Int = 0, pressedAttrRes: Int = 0) = com.torsavio.hse28_2.basic.model.createColorStateListFromResources(context = context, stateColorRes = stateColorRes, normalColorRes = normalColorRes, stateId = stateId, pressedColorRes = pressedColorRes, pressedResId = pressedResId, pressedAttrRes = pressedAttrRes)
    fun createColorStateList(context: Context, stateColorRes: Int, normalColorRes: Int, stateId: Int) = com.torsavio.hse28_2.basic.model.createColorStateList(context = context, stateColorRes = stateColorRes, normalColorRes = normalColorRes, stateId = stateId)
    fun createRoundedButtonDrawable(context: Context, backGroundColor: Int, borderColor: Int) = com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable(context = context, backGroundColor = backGroundColor, borderColor = borderColor)
    fun createCornerStrokeDrawable(context: Context, pressedColor: Int, fillColor: Int, strokeColor: Int?, strokeWidth: Int, radius: Float) = com.torsavio.hse28_2.basic.model.createCornerStrokeDrawable(context = context, pressedColor = pressedColor, fillColor = fillColor, strokeColor = strokeColor, strokeWidth = strokeWidth, radius = radius)
    fun createRoundedDrawable(context: Context, strokeWidthDp: Int, radiusDp: Float, strokeColor: Int, colorRes: Int) = com.torsavio.hse28_2.basic.model.createRoundedDrawable(context = context, strokeWidthDp = strokeWidthDp, radiusDp = radiusDp, strokeColor = strokeColor, colorRes = colorRes)
    fun setTintedIcon(imageView: ImageView, context: Context, tintColorRes: Int, iconRes: Int, padding: Int) = com.torsavio.hse28_2.basic.model.setTintedIcon(imageView = imageView, context = context, tintColorRes = tintColorRes, iconRes = iconRes, padding = padding)
    fun setSwipeRefreshDistance(layout: SwipeRefreshLayout?) = com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance(layout = layout)

    // Forms that callers write with their own argument names
    fun showFragment(id: Int, supportFragment: Fragment, parentFragmentManager: FragmentManager?, fragmentTag: String?) =
        addFragmentToBackStack(id, supportFragment, parentFragmentManager, fragmentTag)
    fun listenFragmentResult(fragment: Fragment, requestKey: String, listener: (String, Bundle) -> Unit) =
        listenForResult(fragment, requestKey, listener)

    /** Stores [value] under [key] (the value comes first in the callers). */
    fun putPreference(value: String?, key: String) = AppPreferences.putString(key, value)

    /** The value under [key] as text, "" when absent (org.json or klaxon objects). */
    fun optString(json: Any?, key: String): String = when (json) {
        is JSONObject -> json.optString(key)
        is JsonObject -> json[key]?.toString() ?: ""
        else -> ""
    }
    fun getJsonString(json: Any?, key: String): String = optString(json, key)

    fun parseDouble(text: String?): Double? = text?.trim()?.toDoubleOrNull()
    fun parseDoubleOrNull(text: String?): Double? = parseDouble(text)
    fun stringToDoubleOrNull(text: String?): Double? = parseDouble(text)
    fun parseInt(text: String?): Int? = text?.trim()?.toIntOrNull()
    fun parseIntOrNull(text: String?): Int? = parseInt(text)
    fun toInt(value: Double): Int = value.toInt()
    fun intToDoubleOrNull(value: Int?): Double? = value?.toDouble()
}
