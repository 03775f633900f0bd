package com.torsavio.hse28_2.basic.model

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.search.AppNavigation
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.DecimalFormat
import kotlin.math.roundToInt
import org.json.JSONObject
import prefs.AppPreferences

/**
 * The app's helpers under the AppUtils name that most screens call them by. A member that has a
 * package function of the same behaviour hands over to it (one implementation each); the others
 * are written here. Members are grouped by what they do; within a group, the names the screens
 * use for the same behaviour forward to one of them.
 */
object AppUtils {

    private const val LOG_TAG = "AppUtils"

    // ---- analytics, errors, language -------------------------------------------------------

    fun logFragmentScreenView(fragment: Fragment?, tag: String) = com.torsavio.hse28_2.basic.model.logFragmentScreenView(fragment = fragment, tag = tag)
    fun logScreen(fragment: Fragment?, tag: String) = com.torsavio.hse28_2.basic.model.logScreen(fragment = fragment, tag = tag)
    fun logPageView(fragment: Fragment?, tag: String) = logFragmentScreenView(fragment, tag)
    /** An activity's screen view (the activity has no fragment to report it). */
    fun logScreenName(context: Context?, tag: String) = logAnalyticsEvent(context, "screen_view", mapOf("screen_name" to tag))
    fun logAnalyticsEvent(context: Context?, name: String, params: Map<String, String?> = emptyMap()) = com.torsavio.hse28_2.basic.model.logAnalyticsEvent(context = context, name = name, params = params)
    fun logAnalyticsEvent(context: Context?, name: String, params: Iterable<Pair<String, String?>>) = logAnalyticsEvent(context, name, params.toMap())
    fun logAppEvent(context: Context?, name: String) = com.torsavio.hse28_2.basic.model.logAppEvent(context = context, name = name)

    fun reportError(context: Context?, e: Throwable) = com.torsavio.hse28_2.basic.model.reportError(context, e)
    fun reportException(context: Context?, e: Throwable) = reportError(context, e)
    fun logException(context: Context?, e: Throwable) = reportError(context, e)
    fun logError(context: Context?, e: Throwable) = reportError(context, e)

    fun setAppLanguage(context: Context?, appLang: String?) = com.torsavio.hse28_2.basic.model.setAppLanguage(context = context, appLang = appLang)
    fun applyAppLanguage(fragment: Fragment, appLang: String?) = com.torsavio.hse28_2.basic.model.applyAppLanguage(fragment = fragment, appLang = appLang)
    /** The server path's language prefix ("en/", "tc/", "cn/") for the app language [appLang]. */
    fun getLangPathPrefix(appLang: String?): String = getLangCode(appLang) + "/"

    /** The fragment's string [resId] in the app language. */
    fun getStringWithFallback(fragment: Fragment, resId: Int): String = fragment.getStringWithFallback(resId)
    fun getLocalizedString(fragment: Fragment, resId: Int): String = getStringWithFallback(fragment, resId)
    fun localizedString(fragment: Fragment, resId: Int): String = getStringWithFallback(fragment, resId)
    fun getSafeString(fragment: Fragment, resId: Int): String = getStringWithFallback(fragment, resId)

    fun getAppVersionName(context: Context): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""

    // ---- device, system screens, other apps ------------------------------------------------

    fun ensurePhotoPermission(context: Context?) = com.torsavio.hse28_2.basic.model.ensurePhotoPermission(context = context)
    fun isGooglePlayAvailable(context: Context?) = com.torsavio.hse28_2.basic.model.isGooglePlayAvailable(context = context)
    fun areNotificationChannelsEnabled(manager: NotificationManagerCompat) = com.torsavio.hse28_2.basic.model.areNotificationChannelsEnabled(manager = manager)
    fun hasNotificationPermission(context: Context?): Boolean = context?.let { com.torsavio.hse28_2.basic.model.hasNotificationPermission(context = it) } ?: false
    fun notificationSettingsIntentForFragment(fragment: Fragment): Intent = com.torsavio.hse28_2.basic.model.notificationSettingsIntentForFragment(fragment)

    fun isPackageInstalled(context: Context, packageName: String): Boolean =
        runCatching { context.packageManager.getPackageInfo(packageName, 0) }.isSuccess

    /** Opens [url] in the app that handles it (the browser for web pages). */
    fun openUrl(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            .onFailure { Log.w(LOG_TAG, "no app opens $url", it) }
    }
    fun openURLInWebClient(url: String?, owner: Fragment?, context: Context?) = openUrl(context ?: owner?.context, url)

    fun openAppStorePage(activity: Activity) = com.torsavio.hse28_2.basic.model.openAppStorePage(activity)

    fun openUrlPreferWhatsApp(context: Context?, url: String?) = com.torsavio.hse28_2.basic.model.openUrlPreferWhatsApp(context = context, url = url)
    fun openWhatsApp(context: Context?, url: String?) = com.torsavio.hse28_2.basic.model.openWhatsApp(context, url)
    /** Opens WhatsApp with [message] ready to send to a contact of the user's choice. */
    fun sendWhatsappMessage(context: Context?, message: String) =
        openUrlPreferWhatsApp(context, "https://api.whatsapp.com/send?text=" + URLEncoder.encode(message, "UTF-8"))

    fun shareText(activity: Activity?, title: String?, content: String?) = com.torsavio.hse28_2.basic.model.shareText(activity = activity, title = title ?: "", content = content ?: "")
    fun shareTextFromFragment(fragment: Fragment, title: String?, content: String?) = shareText(fragment.activity, title, content)

    fun isActivityActive(activity: Activity?): Boolean = activity != null && !activity.isFinishing && !activity.isDestroyed

    fun restartActionProvider(activity: Activity): () -> Unit = com.torsavio.hse28_2.basic.model.restartActionProvider(activity)

    /**
     * The agency page opened without a buy/rent choice: no list tab is preselected, and the tabs
     * load their lists when the user selects one, so there is nothing to fetch ahead.
     */
    fun prepareDefaultListing(context: Context) {
        Log.i(LOG_TAG, "no buy/rent preset on ${context.javaClass.simpleName}: tabs load on selection")
    }

    /** The vendor code sent with the China start-up request: the build's channel name (R.string.baiduMobAd_channel). */
    fun getChinaVendorCode(channel: String): String = channel.trim()

    // ---- dialogs and loading ---------------------------------------------------------------
    // Every form ends in the package's dialog functions (Dialogs.kt), which read the positional
    // arguments in one order and the named ones by role; the names only these callers use are
    // mapped onto those roles here.

    fun dismissDialogs(context: Context?) = com.torsavio.hse28_2.basic.model.dismissDialogs(context = context)
    fun dismissLoading(fragment: Fragment) = dismissDialogs(fragment.context)
    fun showLoading(view: View, show: Boolean) = com.torsavio.hse28_2.basic.model.showLoading(view = view, show = show)
    fun showLoading(fragment: Fragment) = fragment.showLoading()
    fun showLoadingIndicator(activity: Activity) = activity.showLoadingIndicator()
    fun hideLoadingIndicator(activity: Activity) = dismissDialogs(activity)
    /** Shows or hides a loading overlay view. */
    fun setLoading(view: View?, show: Boolean) = setVisibleOrGone(view, show)
    fun setLoadingVisible(view: View?, show: Boolean) = setVisibleOrGone(view, show)
    fun showProgress(view: View?, show: Boolean) = setVisibleOrGone(view, show)

    fun showToast(owner: Any?, message: String?, duration: Int = 0) = com.torsavio.hse28_2.basic.model.showToast(owner = owner, message = message, duration = duration)
    @JvmName("showToastOn")
    fun Any.showToast(message: String?) = com.torsavio.hse28_2.basic.model.showToast(this, message)
    fun showOpenLinkDialog(context: Context?, url: String?) = com.torsavio.hse28_2.basic.model.showOpenLinkDialog(context = context, url = url)
    fun showCopyDialogDefaults(activity: Activity, value: Pair<String?, String?>) = activity.showCopyDialogDefaults(value)

    fun showAlertDialog(
        p0: Any? = null, p1: Any? = null, p2: Any? = null, p3: Any? = null, p4: Any? = null, p5: Any? = null,
        p6: Any? = null, p7: Any? = null, p8: Any? = null, p9: Any? = null, p10: Any? = null, p11: Any? = null,
        p12: Any? = null, p13: Any? = null, p14: Any? = null, p15: Any? = null,
        context: Any? = null, title: Any? = null, message: Any? = null,
        positiveLabel: Any? = null, positiveButtonText: Any? = null, positiveTitle: Any? = null, positiveText: Any? = null,
        buttonTitle1: Any? = null, btn1Text: Any? = null, confirmText: Any? = null,
        negativeText: Any? = null, buttonTitle2: Any? = null, cancelText: Any? = null,
        positiveAction: Any? = null, buttonActionCallback1: Any? = null, leftBtnCallBack: Any? = null, confirmAction: Any? = null,
        buttonActionCallback2: Any? = null,
        onConfirm: Any? = null, onCancel: Any? = null,
        applicationID: Any? = null
    ): AlertDialog? = null.showAlertDialog(
        // onConfirm / onCancel go with the second and third buttons (delete, upload again), the
        // slots that the positional form of the same dialog fills.
        p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12 ?: onConfirm, p13 ?: onCancel, p14, p15,
        context = context, title = title, message = message, positiveLabel = positiveLabel,
        positiveButtonText = positiveButtonText ?: positiveTitle ?: positiveText ?: buttonTitle1 ?: btn1Text,
        confirmText = confirmText, negativeButtonText = negativeText ?: buttonTitle2, cancelText = cancelText,
        positiveAction = positiveAction ?: buttonActionCallback1 ?: leftBtnCallBack, confirmAction = confirmAction,
        negativeAction = buttonActionCallback2, iconColourId = applicationID
    )

    fun showConfirmDialog(
        p0: Any? = null, p1: Any? = null, p2: Any? = null, p3: Any? = null, p4: Any? = null, p5: Any? = null,
        p6: Any? = null, p7: Any? = null, p8: Any? = null, p9: Any? = null, p10: Any? = null, p11: Any? = null,
        p12: Any? = null, p13: Any? = null, p14: Any? = null, p15: Any? = null,
        context: Any? = null, title: Any? = null, message: Any? = null, vcText: Any? = null,
        positiveText: Any? = null, vcCancelTitle: Any? = null, negativeText: Any? = null, vcConfirmTitle: Any? = null,
        positiveAction: Any? = null, onPositive: Any? = null, confirmAction: Any? = null, cancelCallback: Any? = null,
        iconTint: Any? = null
    ): AlertDialog? = null.showAlertDialog(
        p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15,
        context = context, title = title, message = message ?: vcText,
        // vcCancelTitle carries the confirming label and cancelCallback the action behind it.
        positiveButtonText = positiveText ?: vcCancelTitle, negativeButtonText = negativeText ?: vcConfirmTitle,
        positiveAction = positiveAction ?: onPositive ?: confirmAction ?: cancelCallback, iconColourId = iconTint
    )

    fun showErrorDialog(
        p0: Any? = null, p1: Any? = null, p2: Any? = null, p3: Any? = null, p4: Any? = null, p5: Any? = null,
        iconTint: Any? = null
    ): AlertDialog? = null.showAlertDialog(p0, p1, p2, p3, p4, p5, iconColourId = iconTint)

    fun showActionDialog(
        p0: Any? = null, p1: Any? = null, p2: Any? = null, p3: Any? = null, p4: Any? = null, p5: Any? = null,
        p6: Any? = null, p7: Any? = null, p8: Any? = null, p9: Any? = null, p10: Any? = null, p11: Any? = null,
        p12: Any? = null, p13: Any? = null, p14: Any? = null, p15: Any? = null
    ): AlertDialog? = null.showAlertDialog(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15)

    fun showDialog(
        p0: Any? = null, p1: Any? = null, p2: Any? = null, p3: Any? = null, p4: Any? = null, p5: Any? = null,
        p6: Any? = null, p7: Any? = null, p8: Any? = null, p9: Any? = null, p10: Any? = null,
        message: Any? = null, positiveButtonText: Any? = null, positiveBtnText: Any? = null, negativeButtonText: Any? = null,
        positiveListener: Any? = null, positiveBtnAction: Any? = null, negativeBtnAction: Any? = null, neutralBtnAction: Any? = null
    ): AlertDialog? = null.showDialog(
        p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10,
        message = message, positiveText = positiveButtonText ?: positiveBtnText, negativeText = negativeButtonText,
        positiveAction = positiveListener ?: positiveBtnAction, negativeAction = negativeBtnAction, neutralAction = neutralBtnAction
    )

    /** A message with one button labelled [cancelText]; [imageUrl] is not shown. */
    fun showMessageDialog(target: Any? = null, activity: Context? = null, imageUrl: String? = null, message: String? = null,
                          title: String? = null, cancelText: String? = null): AlertDialog? {
        if (!imageUrl.isNullOrEmpty()) Log.i(LOG_TAG, "message dialog image not shown: $imageUrl")
        return target.showAlertDialog(activity, title, message, positiveButtonText = cancelText)
    }

    /** An alert whose button runs [callback] (a DialogInterface listener). */
    fun alert(context: Context, message: String?, title: String? = null, callback: DialogInterface.OnClickListener? = null,
              buttonText: String? = null, negativeText: String? = null, negativeCallback: DialogInterface.OnClickListener? = null): AlertDialog? {
        var dialog: AlertDialog? = null
        dialog = null.showAlertDialog(context, title, message,
            positiveButtonText = buttonText,
            positiveAction = { dialog?.let { callback?.onClick(it, DialogInterface.BUTTON_POSITIVE) }; Unit },
            negativeButtonText = negativeText,
            negativeAction = negativeCallback?.let { listener -> { dialog?.let { listener.onClick(it, DialogInterface.BUTTON_NEGATIVE) }; Unit } })
        return dialog
    }

    // ---- fragments and navigation ----------------------------------------------------------

    fun showFragment(
        viewId: Int = 0, fragment: Fragment? = null, hostFragmentManager: FragmentManager? = null, tag: String? = null,
        addToBackStack: Boolean = true,
        id: Int = 0, containerId: Int = 0, showView: Int = 0, fragment_container_id: Int = 0,
        supportFragment: Fragment? = null, withFragment: Fragment? = null,
        parentFragmentManager: FragmentManager? = null, fragmentManager: FragmentManager? = null,
        fromMgr: FragmentManager? = null, it2: FragmentManager? = null,
        fragmentTag: String? = null, withTag: String? = null
    ) = com.torsavio.hse28_2.basic.model.showFragment(
        viewId = viewId, containerId = listOf(id, containerId, showView, fragment_container_id).firstOrNull { it != 0 } ?: 0,
        fragment = fragment ?: supportFragment ?: withFragment,
        hostFragmentManager = hostFragmentManager ?: parentFragmentManager ?: fragmentManager ?: fromMgr ?: it2,
        tag = tag ?: fragmentTag ?: withTag, addToBackStack = addToBackStack
    )
    fun openFragment(fragment: Fragment, containerViewId: Int, fragmentManager: FragmentManager?, tag: String? = null) =
        showFragment(containerViewId, fragment, fragmentManager, tag)
    fun presentFragment(containerViewId: Int, fragment: Fragment, fragmentManager: FragmentManager?, tag: String? = null) =
        showFragment(containerViewId, fragment, fragmentManager, tag)

    fun addFragment(containerViewId: Int, fragment: Fragment, fragmentManager: FragmentManager?, tag: String? = null) = com.torsavio.hse28_2.basic.model.addFragment(containerViewId = containerViewId, fragment = fragment, fragmentManager = fragmentManager, tag = tag)
    /** Loads the first screen of an activity's container (nothing to go back to). */
    fun loadFragment(containerViewId: Int, fragment: Fragment, fragmentManager: FragmentManager?, tag: String? = null) = showFragment(containerViewId, fragment, fragmentManager, tag, addToBackStack = false)
    fun replaceFragment(fragment_container_id: Int, fragment: Fragment, it: FragmentManager?, tag: String? = null) = com.torsavio.hse28_2.basic.model.replaceFragment(containerViewId = fragment_container_id, fragment = fragment, fragmentManager = it, tag = tag)

    /** Empties the back stack of [fragmentManager] at once. */
    fun clearBackStack(fragmentManager: FragmentManager) {
        if (fragmentManager.isDestroyed || fragmentManager.isStateSaved) return
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /** Makes [fragment] the root of the container: the back stack is emptied and the content replaced. */
    fun replaceFragmentClearingStack(containerViewId: Int, fragment: Fragment, fragmentManager: FragmentManager?, tag: String? = null) {
        if (fragmentManager == null || fragmentManager.isDestroyed || fragmentManager.isStateSaved) return
        clearBackStack(fragmentManager)
        fragmentManager.beginTransaction().replace(containerViewId, fragment, tag).commit()
    }

    fun hideFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        if (fragmentManager.isDestroyed || !fragment.isAdded) return
        val transaction = fragmentManager.beginTransaction().hide(fragment)
        if (fragmentManager.isStateSaved) transaction.commitAllowingStateLoss() else transaction.commit()
    }

    fun removeFragmentById(fragment: Fragment, id: Int) = com.torsavio.hse28_2.basic.model.removeFragmentById(fragment = fragment, id = id)
    fun removeFragmentByTag(fragment: Fragment, tag: String?) = com.torsavio.hse28_2.basic.model.removeFragmentByTag(fragment = fragment, tag = tag)
    fun removeFragmentByTagFromManager(fragmentManager: FragmentManager, tag: String) {
        val target = fragmentManager.findFragmentByTag(tag) ?: return
        if (fragmentManager.isDestroyed) return
        fragmentManager.beginTransaction().remove(target).commitAllowingStateLoss()
    }

    /** The fragment in container [id] of [owner] (a fragment, activity, or a weak reference to one). */
    fun findFragmentById(owner: Any?, id: Int): Fragment? = when (owner) {
        is WeakReference<*> -> findFragmentById(owner.get(), id)
        is Fragment -> (if (owner.isAdded) owner.childFragmentManager.findFragmentById(id) else null)
            ?: (if (owner.isAdded) owner.parentFragmentManager.findFragmentById(id) else null)
        is FragmentActivity -> owner.supportFragmentManager.findFragmentById(id)
        is ContextWrapper -> findFragmentById(owner.baseContext, id)
        else -> null
    }

    fun releaseFragment(fragment: Fragment, id: Int) = fragment.releaseFragment(id)
    /**
     * A screen going away: the dialogs and loading spinners its requests opened are closed, so a
     * late answer finds nothing of it on screen.
     */
    fun cancelRequests(fragment: Fragment, id: Int) {
        Log.i(LOG_TAG, "closing dialogs of ${fragment.javaClass.simpleName} ($id)")
        dismissFragmentDialogs(fragment)
    }
    fun unregisterFragment(fragment: Fragment, id: Int) = cancelRequests(fragment, id)
    fun onFragmentViewDestroyed(fragment: Fragment, id: Int) = cancelRequests(fragment, id)

    fun dismissFragmentDialogs(fragment: Fragment) = com.torsavio.hse28_2.basic.model.dismissFragmentDialogs(fragment = fragment)
    fun sendFragmentResult(fragment: Fragment, requestKey: String, result: Bundle) = com.torsavio.hse28_2.basic.model.sendFragmentResult(fragment = fragment, requestKey = requestKey, result = result)
    fun listenFragmentResult(fragment: Fragment, requestKey: String, listener: (String, Bundle) -> Unit) = listenForResult(fragment, requestKey, listener)
    fun setFragmentResultListener(fragment: Fragment, requestKey: String, listener: (String, Bundle) -> Unit) = listenForResult(fragment, requestKey, listener)
    fun getSafeContext(fragment: Fragment?) = com.torsavio.hse28_2.basic.model.getSafeContext(fragment = fragment)
    fun safeContext(fragment: Fragment?) = com.torsavio.hse28_2.basic.model.safeContext(fragment = fragment)

    /**
     * Opens the page [navigation] points at in [containerViewId] of [fragmentManager]. The screens
     * pass the same things under several names; [activity] / [context] is the screen's context,
     * [sourceFragment] the screen that opens it, [application] the section it belongs to.
     */
    fun navigateToPage(
        navigation: AppNavigation? = null, containerViewId: Int = 0, fragmentManager: FragmentManager? = null,
        tag: String? = null, activity: Activity? = null, sourceFragment: Fragment? = null,
        animated: Boolean = false, isSrcRoot: Boolean = false, isRemoveAll: Boolean = false,
        delegate: Any? = null, application: Any? = null, context: Context? = null, englishBoldFontFamily: Any? = null,
        redirectTo: AppNavigation? = null, parentId: Int = 0, parentFragmentManager: FragmentManager? = null,
        parentFragment: Fragment? = null
    ) {
        val target = navigation ?: redirectTo ?: return
        Log.i(LOG_TAG, "navigate tag=$tag application=$application font=$englishBoldFontFamily")
        target.navigateToPage(
            containerId = if (containerViewId != 0) containerViewId else parentId,
            fragmentManager = fragmentManager ?: parentFragmentManager,
            sourceFragment = sourceFragment ?: parentFragment, activity = activity, delegate = delegate,
            context = context, animated = animated, isSrcRoot = isSrcRoot, isRemoveAll = isRemoveAll
        )
    }
    fun openAppNavigation(
        navigation: AppNavigation, containerViewId: Int, fragmentManager: FragmentManager?, tag: String? = null,
        activity: Activity? = null, sourceFragment: Fragment? = null, animated: Boolean = false, isSrcRoot: Boolean = false
    ) = navigateToPage(navigation, containerViewId, fragmentManager, tag, activity, sourceFragment, animated, isSrcRoot)
    fun openNavigation(navigation: AppNavigation, containerViewId: Int, fragmentManager: FragmentManager?, sourceFragment: Fragment? = null) =
        navigateToPage(navigation, containerViewId, fragmentManager, sourceFragment = sourceFragment)

    // ---- keyboard ----------------------------------------------------------------------------

    fun hideKeyboardForFragment(fragment: Fragment?) = com.torsavio.hse28_2.basic.model.hideKeyboardForFragment(fragment = fragment)
    fun hideKeyboard(fragment: Fragment?) = com.torsavio.hse28_2.basic.model.hideKeyboard(fragment = fragment)
    fun clearFocusAndHideKeyboard(view: View?) = com.torsavio.hse28_2.basic.model.clearFocusAndHideKeyboard(view = view)
    fun clearFocusAndHideKeyboard(fragment: Fragment, view: View?) = com.torsavio.hse28_2.basic.model.clearFocusAndHideKeyboard(fragment = fragment, view = view)
    fun showKeyboard(view: View?) = com.torsavio.hse28_2.basic.model.showKeyboard(view = view)
    fun showKeyboardFor(view: View?) = com.torsavio.hse28_2.basic.model.showKeyboardFor(view = view)

    // ---- JSON, query strings, numbers, text --------------------------------------------------

    fun isJson(text: String?) = com.torsavio.hse28_2.basic.model.isJson(text = text)
    fun parseJsonObject(text: String?) = com.torsavio.hse28_2.basic.model.parseJsonObject(text = text)
    fun parseJsonObject3(text: String?) = com.torsavio.hse28_2.basic.model.parseJsonObject3(text = text)
    fun parseJsonObject4(text: String?) = com.torsavio.hse28_2.basic.model.parseJsonObject4(encryptedTxt = text)
    fun parseJsonArray(text: String?) = com.torsavio.hse28_2.basic.model.parseJsonArray(text = text)
    /** Encrypted (or plain) results text as a JSONObject; null when it is neither. */
    fun decryptJSONObject(text: String?): JSONObject? = parseJsonObject4(text)
    fun decryptJson(text: String?): JSONObject? = parseJsonObject4(text)
    fun decryptToJSONObject(text: String?): JSONObject? = parseJsonObject4(text)
    /** Encrypted (or plain) results text as a Klaxon object or array. */
    fun decryptToJsonObject(text: String?): JsonObject? = parseJsonObject3(text)
    @Suppress("UNCHECKED_CAST")
    fun decryptJsonArray(text: String?): JsonArray<Any>? = parseJsonArray2(text) as JsonArray<Any>?
    fun toJsonArrayOrNull(value: Any?) = value.toJsonArrayOrNull()
    /** A JSONObject from an object value or from JSON object text; null otherwise. */
    fun toJsonObjectOrNull(value: Any?): JSONObject? = when (value) {
        is JSONObject -> value
        is JsonObject -> JSONObject(value.toJsonString())
        is Map<*, *> -> JSONObject(value)
        is String -> parseJsonObject2(value)
        else -> null
    }
    fun toJsonString(value: Any?): String = com.torsavio.hse28_2.basic.model.toJsonString(value)

    fun jsonValueAsString(json: JsonObject?, key: String) = com.torsavio.hse28_2.basic.model.jsonValueAsString(json = json, key = key)
    fun jsonValueAsString(json: JSONObject?, key: String) = com.torsavio.hse28_2.basic.model.jsonValueAsString(json = json, key = key)
    /** The value under [key] as text, "" when absent (org.json or klaxon objects). */
    fun optString(json: Any?, key: String): String = when (json) {
        is JSONObject -> json.optString(key)
        is JsonObject -> jsonValueAsString(json, key)
        else -> ""
    }
    fun getJsonString(json: Any?, key: String): String = optString(json, key)

    fun buildQueryString(pairs: Iterable<Pair<String, Any?>>) = com.torsavio.hse28_2.basic.model.buildQueryString(pairs = pairs)
    fun toQueryString(pairs: Iterable<Pair<String, Any?>>) = buildQueryString(pairs)
    fun encodeFormData(pairs: Iterable<Pair<String, Any?>>) = buildQueryString(pairs)
    /** "a=1&b=x%20y" as decoded pairs, in order; pieces without "=" get an empty value. */
    fun parseQueryParams(query: String?): MutableList<Pair<String, String>> =
        query.orEmpty().removePrefix("?").split("&").filter { it.isNotEmpty() }.mapTo(mutableListOf()) { piece ->
            val name = piece.substringBefore("=")
            val value = if (piece.contains("=")) piece.substringAfter("=") else ""
            (runCatching { URLDecoder.decode(name, "UTF-8") }.getOrNull() ?: name) to
                (runCatching { URLDecoder.decode(value, "UTF-8") }.getOrNull() ?: value)
        }

    /** Stores [value] under [key] (the value comes first in the callers). */
    fun putPreference(value: String?, key: String) = AppPreferences.putString(key, value)

    fun stringToIntOrNull(text: String?) = com.torsavio.hse28_2.basic.model.stringToIntOrNull(text = text)
    @JvmName("stringToIntOrNullOf")
    fun String?.stringToIntOrNull(): Int? = com.torsavio.hse28_2.basic.model.stringToIntOrNull(this)
    fun parseInt(text: String?): Int? = stringToIntOrNull(text)
    fun parseIntOrNull(text: String?): Int? = stringToIntOrNull(text)
    fun parseDouble(text: String?): Double? = text.parseDoubleOrNull()
    fun parseDoubleOrNull(text: String?): Double? = text.parseDoubleOrNull()
    fun stringToDoubleOrNull(text: String?): Double? = text.parseDoubleOrNull()
    fun doubleToIntOrNull(value: Double?) = com.torsavio.hse28_2.basic.model.doubleToIntOrNull(value = value)
    fun intToDoubleOrNull(value: Int?): Double? = value.intToDoubleOrNull()
    fun toInt(value: Double): Int = value.toInt()
    fun toTwoDecimals(text: String?): Float = text.roundToTwoDecimals()
    fun toRoundedFloat(text: String?): Float = text.roundToTwoDecimals()
    /** [text] as a number with three decimals ("2.093"); the text itself when it is not a number. */
    fun formatDecimal(text: String): String = text.parseDoubleOrNull()?.let { DecimalFormat("0.000").format(it) } ?: text
    fun formatPrice(text: String?): String = formatAsPrice(text)

    fun containsLetters(text: String) = com.torsavio.hse28_2.basic.model.containsLetters(text = text)
    fun containsSeventeenAlphaChars(text: String?): Boolean = text?.containsSeventeenAlphaChars() ?: false
    fun substringBetween(text: String?, startString: String = "", endString: String = ""): String = text.substringBetween(startString, endString)
    fun truncateWithEllipsis(text: String, maxLength: Int): String = text.truncateWithEllipsis(maxLength)
    fun wrapInParentheses(text: String?): String = text.wrapInParentheses()

    /** An HK assessment (rating) number: digits, optionally grouped with hyphens, 6 to 20 digits in all. */
    fun isValidAssessmentNo(text: String?): Boolean {
        val value = text?.trim() ?: return false
        return Regex("^\\d+(-\\d+)*$").matches(value) && value.count { it.isDigit() } in 6..20
    }
    fun isAgreementNo(text: String?): Boolean = isValidAssessmentNo(text)

    // ---- property search keys ------------------------------------------------------------

    fun findBuyRentByTag(tag: String?) = com.torsavio.hse28_2.basic.model.findBuyRentByTag(tag)
    fun tagToBuyRent(tag: String?) = findBuyRentByTag(tag)
    fun parseBuyRent(tag: String?) = findBuyRentByTag(tag)
    fun toBuyRent(tag: String?) = findBuyRentByTag(tag)
    fun findChannelByTag(tag: String?) = com.torsavio.hse28_2.basic.model.findChannelByTag(tag)
    fun tagToMobilePageChannel(tag: String?) = findChannelByTag(tag)
    fun parseMobilePageChannel(tag: String?) = findChannelByTag(tag)
    fun channelCodeToChannel(code: String?) = com.torsavio.hse28_2.basic.model.channelCodeToChannel(code)
    fun mainTypeToMobilePageChannel(code: String?) = channelCodeToChannel(code)
    /** The channel tag of a main type code; the ALL channel's tag for an unknown code. */
    fun channelCodeToTag(code: String?): String = com.torsavio.hse28_2.basic.model.channelCodeToTag(code) ?: Property_Key.MobilePageChannel.ALL.tag

    /** The constant named [name] of the enum the caller expects (History.APPLICATION's sections, such as "propertyBuy"). */
    inline fun <reified T : Enum<T>> toApplication(name: String?): T? = enumValues<T>().firstOrNull { it.name == name }

    // ---- images --------------------------------------------------------------------------

    fun getImageUrlWithCookies(url: String?) = com.torsavio.hse28_2.basic.model.getImageUrlWithCookies(url = url)
    fun getGlideUrl(url: String?) = getImageUrlWithCookies(url)
    fun getImageUrl(url: String?) = getImageUrlWithCookies(url)
    fun imageUrl(url: String?) = getImageUrlWithCookies(url)
    fun toImageUrl(url: String?) = getImageUrlWithCookies(url)
    fun formatImageUrl(url: String?) = getImageUrlWithCookies(url)
    fun loadImageIfValidUrl(url: String?, context: Context?) = com.torsavio.hse28_2.basic.model.loadImageIfValidUrl(url, context)
    fun decodeBitmap(bytes: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /** Saves [bitmap] as a JPEG in the pictures (DCIM/SampleHomes) and returns its address, or null. */
    fun saveImageToGallery(context: Context, bitmap: Bitmap): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/SampleHomes")
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        return try {
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            uri
        } catch (e: Exception) {
            Log.e(LOG_TAG, "picture not saved", e)
            resolver.delete(uri, null, null)
            null
        }
    }

    fun syncCookiesToWebView(url: String) = com.torsavio.hse28_2.basic.model.syncCookiesToWebView(url)
    fun loadAssetTypeface(context: Context, path: String) = com.torsavio.hse28_2.basic.model.loadAssetTypeface(context, path)
    fun getColorResId(name: String?) = com.torsavio.hse28_2.basic.model.getColorResId(name)
    fun iconDrawableRes(name: String) = com.torsavio.hse28_2.basic.model.iconDrawableRes(name)
    fun getCategoryIcons(category: String) = com.torsavio.hse28_2.basic.model.getCategoryIcons(category)

    // ---- visibility, sizes, text views ---------------------------------------------------

    fun setVisibleOrGone(view: View?, visible: Boolean) = com.torsavio.hse28_2.basic.model.setVisibleOrGone(view = view, visible = visible)
    @JvmName("setVisibleOrGoneOn")
    fun View.setVisibleOrGone(visible: Boolean) = com.torsavio.hse28_2.basic.model.setVisibleOrGone(this, visible)
    fun setVisible(view: View?, visible: Boolean) = setVisibleOrGone(view, visible)
    fun booleanToVisibleOrGone(value: Boolean) = com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone(value = value)
    fun booleanToGoneOrVisible(value: Boolean) = booleanToVisibleOrGone(value)
    fun toVisibility(value: Boolean?) = com.torsavio.hse28_2.basic.model.toVisibility(value = value)
    fun emptyToGoneVisibility(s: String?) = com.torsavio.hse28_2.basic.model.emptyToGoneVisibility(s = s)
    fun visibleIfNotEmpty(s: String?) = emptyToGoneVisibility(s)
    fun emptyToInvisibleVisibility(s: String?) = com.torsavio.hse28_2.basic.model.emptyToInvisibleVisibility(s = s)
    @JvmName("emptyToInvisibleVisibilityOf")
    fun String?.emptyToInvisibleVisibility(): Int = com.torsavio.hse28_2.basic.model.emptyToInvisibleVisibility(this)
    fun setTextOrHide(binding: TextView?, data: CharSequence?) = com.torsavio.hse28_2.basic.model.setTextOrHide(binding = binding, data = data)
    fun setTextIfNotBlank(textView: TextView, text: CharSequence?) = textView.setTextIfNotBlank(text)
    fun setTextSizeSp(textView: TextView, sizeSp: Int) = textView.setTextSize(sizeSp)
    /** Lets the text shrink (down to [minSizeSp], in steps of [stepSp]) instead of wrapping. */
    fun setAutoSizeText(textView: TextView, minSizeSp: Int, stepSp: Int) {
        val maxSizeSp = (textView.textSize / textView.resources.displayMetrics.scaledDensity).roundToInt().coerceAtLeast(minSizeSp + stepSp)
        textView.maxLines = 1
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, minSizeSp, maxSizeSp, stepSp, TypedValue.COMPLEX_UNIT_SP)
    }

    fun dpToPx(dp: Float, context: Context?) = com.torsavio.hse28_2.basic.model.dpToPx(dp = dp, context = context)
    fun dpToPx(dp: Int, context: Context?) = com.torsavio.hse28_2.basic.model.dpToPx(dp = dp, context = context)
    fun dpToPx(fragment: Fragment, dp: Double) = com.torsavio.hse28_2.basic.model.dpToPx(fragment = fragment, dp = dp)
    fun dpToPxInt(context: Context?, dp: Int) = com.torsavio.hse28_2.basic.model.dpToPxInt(context = context, dp = dp)
    fun dpToPxInt(dp: Int, context: Context?) = com.torsavio.hse28_2.basic.model.dpToPxInt(context = context, dp = dp)
    fun dpToPixels(context: Context?, dp: Int) = dpToPxInt(context, dp)
    fun toPixels(context: Context?, dp: Int) = dpToPxInt(context, dp)
    fun spToPx(sp: Float, context: Context?) = com.torsavio.hse28_2.basic.model.spToPx(sp, context)
    fun spToPx(context: Context?, sp: Float) = com.torsavio.hse28_2.basic.model.spToPx(context, sp)
    fun pxToDpFloat(px: Float, context: Context?) = com.torsavio.hse28_2.basic.model.pxToDpFloat(px = px, context = context)
    fun pxToDp(px: Int, metrics: DisplayMetrics): Int = (px / metrics.density).roundToInt()
    fun getScreenSize(context: Context?) = com.torsavio.hse28_2.basic.model.getScreenSize(context = context)
    fun measureView(view: View) = com.torsavio.hse28_2.basic.model.measureView(view = view)

    fun applyTextViewStyleDefaults(
        textView: TextView, context: Context, textColor: Int? = null, maskColor: Int? = null, drawable: Int? = null,
        textSize: Int? = null, position: Int? = null, leftPadding: Boolean = true, rightPadding: Boolean = true,
        iconColor: Boolean = true, drawableIconColor: Int? = null, drawableLeftId: Int? = null, maxLines: Int? = null,
        roundCorners: Int? = null
    ) = com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults(
        textView, context, textColor, maskColor, drawable, textSize, position, leftPadding, rightPadding, iconColor,
        drawableIconColor = drawableIconColor, drawableLeftId = drawableLeftId, maxLines = maxLines, roundCorners = roundCorners
    )
    @JvmName("applyTextViewStyleDefaultsOn")
    fun TextView.applyTextViewStyleDefaults(context: Context, textColor: Int?, maskColor: Int?, drawable: Int?, textSize: Int, position: Int) =
        com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults(this, context, textColor, maskColor, drawable, textSize, position)
    fun TextView.setTextViewDrawableColor(context: Context, textColor: Int?, maskColor: Int?, drawable: Int?, textSize: Int, position: Int) =
        com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults(this, context, textColor, maskColor, drawable, textSize, position)

    /** The greyed (unavailable) form of a contact button: icon and text in [colorRes]. */
    fun ColorWithIcon(context: Context, iconRes: Int, colorRes: Int, textView: TextView) {
        setTextViewIcon(context, iconRes, colorRes, textView)
        textView.setTextColor(ContextCompat.getColor(context, colorRes))
    }
    /** The available form of a contact button: its icon in its own colours on a rounded orange background. */
    fun OrangeRoundCornerWithIcon(context: Context, iconRes: Int, textView: TextView) {
        setDrawableOnTextView(context, iconRes, textView)
        textView.background = createRoundedButtonDrawable(context, R.color.color_orange, R.color.color_orange)
    }

    /** The Iconics [iconText] icon in [iconColor] before [text] (bold unless [isBold] is false). */
    fun setIconText(textView: TextView, text: String, iconText: String, iconColor: Int, textColor: Int? = null,
                    isLargeIcon: Boolean = false, isBold: Boolean = true) {
        textView.setCommandText(text, iconText, textColor ?: R.color.color_black, iconColor)
        textView.setTypeface(null, if (isBold) Typeface.BOLD else Typeface.NORMAL)
        if (isLargeIcon) Log.d(LOG_TAG, "large icon for $iconText")
    }

    fun setRadioButtonIcon(radioButton: RadioButton, iconRes: Int, sizeSp: Int, tintColorRes: Int, position: Int) =
        com.torsavio.hse28_2.basic.model.setRadioButtonIcon(radioButton, iconRes, sizeSp, tintColorRes, position)
    fun boldCheckedRadio(group: RadioGroup) = com.torsavio.hse28_2.basic.model.boldCheckedRadio(group)
    /** Option texts in [normalColor], the checked one in [checkedColor] and bold. */
    fun styleRadioButtonsWithColors(group: RadioGroup, normalColor: Int, checkedColor: Int) {
        val context = group.context
        val colors = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(ContextCompat.getColor(context, checkedColor), ContextCompat.getColor(context, normalColor)))
        (0 until group.childCount).mapNotNull { group.getChildAt(it) as? RadioButton }.forEach { it.setTextColor(colors) }
        boldCheckedRadio(group)
    }

    fun setTintedIcon(imageView: ImageView, context: Context, tintColorRes: Int?, iconRes: Int, padding: Int) = com.torsavio.hse28_2.basic.model.setTintedIcon(imageView = imageView, context = context, tintColorRes = tintColorRes ?: 0, iconRes = iconRes, padding = padding)
    fun loadIcon(imageView: ImageView, context: Context, tintColorRes: Int, iconRes: Int, padding: Int) = setTintedIcon(imageView, context, tintColorRes, iconRes, padding)

    fun setSwipeRefreshDistance(layout: SwipeRefreshLayout?) = com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance(layout = layout)
    fun styleSwipeRefreshLayout(layout: SwipeRefreshLayout?) = setSwipeRefreshDistance(layout)
    fun setupRefreshLayout(layout: SwipeRefreshLayout?) = setSwipeRefreshDistance(layout)

    /** The toolbar [toolbarId] of [activity], or null when it has none. */
    fun setupToolbar(toolbarId: Int, activity: Activity?): View? = activity?.findViewById(toolbarId)

    // ---- colours and backgrounds -----------------------------------------------------------

    fun createColorStateListFromResources(context: Context, normalColor: Int, selectedColor: Int, stateId: Int) = com.torsavio.hse28_2.basic.model.createColorStateListFromResources(context = context, stateColorRes = normalColor, normalColorRes = selectedColor, stateId = stateId)
    fun createColorStateList(context: Context, stateColorRes: Int, normalColorRes: Int, stateId: Int) = com.torsavio.hse28_2.basic.model.createColorStateList(context = context, stateColorRes = stateColorRes, normalColorRes = normalColorRes, stateId = stateId)
    fun createPressedColorList(context: Context, stateColorRes: Int, normalColorRes: Int, stateId: Int) = createColorStateList(context, stateColorRes, normalColorRes, stateId)
    fun resolveColor(context: Context, stateColorRes: Int, normalColorRes: Int, stateId: Int) = createColorStateList(context, stateColorRes, normalColorRes, stateId)
    fun stateColor(context: Context, stateColorRes: Int, normalColorRes: Int, stateId: Int) = createColorStateList(context, stateColorRes, normalColorRes, stateId)

    fun createRoundedButtonDrawable(context: Context, backGroundColor: Int, borderColor: Int) = com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable(context = context, backGroundColor = backGroundColor, borderColor = borderColor)
    @JvmName("createRoundedButtonDrawableOn")
    fun Context.createRoundedButtonDrawable(backGroundColor: Int, borderColor: Int) = com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable(this, backGroundColor, borderColor)
    fun createCornerStrokeDrawable(context: Context, solidColorId: Int, bgColorId: Int, strokeColorId: Int?, strokeWidthDp: Int, cornerRadiusDp: Float) = com.torsavio.hse28_2.basic.model.createCornerStrokeDrawable(context = context, pressedColor = solidColorId, fillColor = bgColorId, strokeColor = strokeColorId, strokeWidth = strokeWidthDp, radius = cornerRadiusDp)
    fun createButtonDrawable(context: Context, pressedColor: Int, fillColor: Int, strokeColor: Int?, strokeWidth: Int, radius: Float) = createCornerStrokeDrawable(context, pressedColor, fillColor, strokeColor, strokeWidth, radius)
    fun createRoundedDrawable(context: Context, strokeWidthDp: Int, radiusDp: Float, strokeColor: Int, colorRes: Int) = com.torsavio.hse28_2.basic.model.createRoundedDrawable(context = context, strokeWidthDp = strokeWidthDp, radiusDp = radiusDp, strokeColor = strokeColor, colorRes = colorRes)
    /** Rounded [fillColor] with a [stroke] dp [strokeColor] border; [pressedColor] while pressed. */
    fun createRoundedBackground(context: Context, fillColor: Int, pressedColor: Int, strokeColor: Int, stroke: Int) = context.createRoundedBackground(fillColor, pressedColor, strokeColor, stroke)
    fun createStateBackground(context: Context, fillColor: Int, pressedColor: Int, strokeColor: Int, stroke: Int) = createRoundedBackground(context, fillColor, pressedColor, strokeColor, stroke)
    /** The same drawable with the pressed colour given first. */
    fun createStrokeDrawable(context: Context, pressedColor: Int, fillColor: Int, strokeColor: Int, stroke: Int) = createRoundedBackground(context, fillColor, pressedColor, strokeColor, stroke)
    fun roundedBorderDrawable(context: Context, pressedColor: Int, fillColor: Int, strokeColor: Int, stroke: Int) = createRoundedBackground(context, fillColor, pressedColor, strokeColor, stroke)
    fun applyButtonStyle(view: View, radiusDp: Int) = styleButton(view, radiusDp)
    fun setRoundedBackground(view: View, radiusDp: Int) = styleButton(view, radiusDp)

    /** [activeFill] with an [activeStroke] border in [state] (e.g. checked), else [normalFill] with [normalStroke]. */
    fun createStatefulStrokeDrawable(context: Context, activeFill: Int, normalFill: Int, activeStroke: Int, normalStroke: Int, state: Int): Drawable {
        fun shape(fill: Int, stroke: Int) = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, fill))
            setStroke(dpToPx(1, context), ContextCompat.getColor(context, stroke))
            cornerRadius = dpToPx(6f, context).toFloat()
        }
        return StateListDrawable().apply {
            addState(intArrayOf(state), shape(activeFill, activeStroke))
            addState(intArrayOf(), shape(normalFill, normalStroke))
        }
    }

    fun roundedGradientDrawable(
        context: Context, startColor: Int, endColor: Int,
        topStartRadius: Float = 0f, topEndRadius: Float = 0f, bottomStartRadius: Float = 0f, bottomEndRadius: Float = 0f,
        topLeftRadiusDp: Float? = null, topRightRadiusDp: Float? = null, bottomLeftRadiusDp: Float? = null, bottomRightRadiusDp: Float? = null
    ) = com.torsavio.hse28_2.basic.model.roundedGradientDrawable(context, startColor, endColor,
        topStartRadius = topStartRadius, topEndRadius = topEndRadius, bottomEndRadius = bottomEndRadius, bottomStartRadius = bottomStartRadius,
        topLeftRadiusDp = topLeftRadiusDp, topRightRadiusDp = topRightRadiusDp, bottomLeftRadiusDp = bottomLeftRadiusDp, bottomRightRadiusDp = bottomRightRadiusDp)

    fun buildSubtitleSpannableDefaults(context: Context, title: String?, subtitle: String?, subtitleColor: Int) =
        com.torsavio.hse28_2.basic.model.buildSubtitleSpannableDefaults(context, title.orEmpty(), subtitle.orEmpty(), subtitleColor)
}
