package com.torsavio.hse28_2.basic.model

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import hk.com.squarefoot.app.R
import java.lang.ref.WeakReference

/*
 * Alert, confirm, message, error and loading dialogs. The screens call them with many spellings
 * of the same arguments; every form ends in presentDialog, which reads the positional arguments
 * in one order (context, title, message, icon, positive/negative/neutral text, icon tint, title
 * colour, button colour, positive/negative/neutral action, cancelable, cancel on touch outside)
 * and the named ones by role.
 */

private const val DIALOG_LOG_TAG = "Dialogs"

/** Loading dialogs shown through these helpers, so dismissDialogs can close the ones of a screen. */
private val shownDialogs = mutableListOf<WeakReference<Dialog>>()

private enum class Role { CONTEXT, TITLE, MESSAGE, SECOND_MESSAGE, ICON, ICON_TINT, TITLE_COLOR, BUTTON_COLOR,
    POSITIVE_TEXT, NEGATIVE_TEXT, NEUTRAL_TEXT, POSITIVE_ACTION, NEGATIVE_ACTION, NEUTRAL_ACTION,
    CANCELABLE, NOT_CANCELABLE, OUTSIDE, SHOW_CANCEL }

private val positionalRoles = listOf(Role.CONTEXT, Role.TITLE, Role.MESSAGE, Role.ICON, Role.POSITIVE_TEXT,
    Role.NEGATIVE_TEXT, Role.NEUTRAL_TEXT, Role.ICON_TINT, Role.TITLE_COLOR, Role.BUTTON_COLOR,
    Role.POSITIVE_ACTION, Role.NEGATIVE_ACTION, Role.NEUTRAL_ACTION, Role.CANCELABLE, Role.OUTSIDE)

private fun rolesOf(vararg names: String, role: Role) = names.map { it to role }

private val namedRoles: Map<String, Role> = mapOf(
    *rolesOf("context", "ctx", "controller", role = Role.CONTEXT).toTypedArray(),
    *rolesOf("title", "header", "title_msg", "alertTitle", role = Role.TITLE).toTypedArray(),
    *rolesOf("message", "msg", "msgStr", "content", "errorMsg", "hint", "alertMsg", role = Role.MESSAGE).toTypedArray(),
    *rolesOf("secondMsgStr", role = Role.SECOND_MESSAGE).toTypedArray(),
    *rolesOf("iconRes", "iconId", "iconResId", "imageDrawable", "drawable", "showCloseBtn", "alertTitleColor", role = Role.ICON).toTypedArray(),
    *rolesOf("iconColourId", "iconTintColorId", role = Role.ICON_TINT).toTypedArray(),
    *rolesOf("titleTextColorResId", role = Role.TITLE_COLOR).toTypedArray(),
    *rolesOf("colorRes", "backgroundColor", "colorResId", "orBtnTitleColor", role = Role.BUTTON_COLOR).toTypedArray(),
    *rolesOf("positiveButtonText", "positiveText", "positiveButton", "positiveLabel", "positiveBtnTitle",
        "postiveButtonTitle", "positiveButtonTitle", "confirmText", "confirmTitle", "confirmBtnTitle", "confirmStr",
        "buttonOk", "okText", "okTitle", "yesBtnTxt", "yesTitle", "proceedText", "actionText", "submitButtonTitle",
        "rightButtonTitle", "mainButtonText", "posBtnLabel", "acceptText", "confirm", "maskBtnTitle", role = Role.POSITIVE_TEXT).toTypedArray(),
    *rolesOf("negativeButtonText", "negativeButton", "negativeBtnTitle", "negativeButtonTitle", "negativeText",
        "cancelText", "cancelButtonText", "cancelButtonTitle", "cancelTitle", "cancelStr", "cancelBtnTitle",
        "buttonCancel", "noBtnTxt", "noTitle", "dismissTitle", "leftButtonTitle", "cancel", "cancelName", "subMsg2",
        role = Role.NEGATIVE_TEXT).toTypedArray(),
    *rolesOf("neutralText", "discardButtonText", "cancelBtnTitle2", "subMsg3", "headerHidden", role = Role.NEUTRAL_TEXT).toTypedArray(),
    *rolesOf("positiveAction", "onPositiveClick", "onPositiveTapped", "positiveButtonCall", "yesAction",
        "yesBtnAction", "confirmAction", "confirmCallback", "confirmBtnAction", "onConfirm", "onConfirmClick",
        "okAction", "onOK", "functionOK", "proceedAction", "actionCallback", "submitAction", "rightButtonHandler",
        "onAgreed", "completion", "onAction1", "compMsg1", "onPositive", "maskBtnAction", "dismissCallback", role = Role.POSITIVE_ACTION).toTypedArray(),
    *rolesOf("negativeAction", "noAction", "cancelAction", "cancelCallback", "negativeCallback", "onAction2",
        "compMsg2", "onNegative", role = Role.NEGATIVE_ACTION).toTypedArray(),
    *rolesOf("neutralAction", "neutralCallback", "discardAction", "compMsg3", "orBtnAction", role = Role.NEUTRAL_ACTION).toTypedArray(),
    *rolesOf("cancelable", role = Role.CANCELABLE).toTypedArray(),
    *rolesOf("forced", role = Role.NOT_CANCELABLE).toTypedArray(),
    *rolesOf("canceledOnTouchOutside", "cancelOnTouchOutside", role = Role.OUTSIDE).toTypedArray(),
    *rolesOf("showCancel", "needsCancelButton", role = Role.SHOW_CANCEL).toTypedArray()
)

/** The context that an owner (fragment, view, holder, activity, context) stands for. */
internal fun contextOf(owner: Any?): Context? = when (owner) {
    is Context -> owner
    is Fragment -> owner.context
    is View -> owner.context
    is RecyclerView.ViewHolder -> owner.itemView.context
    else -> null
}

private fun activityOf(context: Context?): Activity? {
    var current = context
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/** Runs a dialog action: a plain function, or one that returns a further action to run. */
private fun runAction(action: Any?) {
    val result = (action as? Function0<*>)?.invoke() ?: return
    (result as? Function0<*>)?.invoke()
}

private fun track(dialog: Dialog) {
    synchronized(shownDialogs) {
        shownDialogs.removeAll { it.get() == null }
        shownDialogs.add(WeakReference(dialog))
    }
}

/** Shows an alert dialog built from positional [slots] and [named] arguments; see the file comment. */
private fun presentDialog(owner: Any?, slots: List<Any?>, named: Map<String, Any?>): AlertDialog? {
    var positional = slots
    val first = positional.firstOrNull()
    if (first is CharSequence || first is Int || first is Function0<*> || (first == null && owner is Context)) {
        positional = listOf(null) + positional // no context given (a context's own dialog): the title comes first
    } else if ((first != null && first !is Context) || positional.getOrNull(1) is Context) {
        positional = positional.drop(1) // the first argument is the owning screen
    }
    val values = HashMap<Role, Any?>()
    positional.forEachIndexed { index, value ->
        val role = positionalRoles.getOrNull(index)
        when {
            value == null || role == null -> Unit
            value is Function0<*> && role != Role.POSITIVE_ACTION && role != Role.NEGATIVE_ACTION && role != Role.NEUTRAL_ACTION ->
                listOf(Role.POSITIVE_ACTION, Role.NEGATIVE_ACTION, Role.NEUTRAL_ACTION).firstOrNull { it !in values }?.let { values[it] = value }
            else -> values[role] = value
        }
    }
    named.forEach { (name, value) -> if (value != null) namedRoles[name]?.let { values[it] = value } }

    val context = contextOf(values[Role.CONTEXT]) ?: contextOf(first) ?: contextOf(owner)
    val activity = activityOf(context)
    if (context == null || activity == null || activity.isFinishing || activity.isDestroyed) {
        Log.w(DIALOG_LOG_TAG, "no screen to show the dialog on: ${values[Role.TITLE]} ${values[Role.MESSAGE]}")
        return null
    }
    fun text(role: Role): CharSequence? = when (val value = values[role]) {
        is CharSequence -> value
        is Int -> context.getString(value)
        else -> value?.toString()
    }
    val message = listOfNotNull(text(Role.MESSAGE), text(Role.SECOND_MESSAGE)).joinToString("\n").ifEmpty { null }
    val builder = AlertDialog.Builder(context)
        .setTitle(text(Role.TITLE)?.takeIf { it.isNotEmpty() })
        .setMessage(message)
    (values[Role.ICON] as? Int)?.takeIf { it != 0 }?.let { icon ->
        ContextCompat.getDrawable(context, icon)?.mutate()?.let { drawable ->
            (values[Role.ICON_TINT] as? Int)?.let { drawable.setTint(ContextCompat.getColor(context, it)) }
            builder.setIcon(drawable)
        }
    }
    val positiveText = text(Role.POSITIVE_TEXT) ?: context.getString(android.R.string.ok)
    builder.setPositiveButton(positiveText) { _, _ -> runAction(values[Role.POSITIVE_ACTION]) }
    val negativeText = text(Role.NEGATIVE_TEXT)
        ?: if (values[Role.SHOW_CANCEL] == true || values[Role.NEGATIVE_ACTION] != null) context.getString(android.R.string.cancel) else null
    negativeText?.let { builder.setNegativeButton(it) { _, _ -> runAction(values[Role.NEGATIVE_ACTION]) } }
    text(Role.NEUTRAL_TEXT)?.let { builder.setNeutralButton(it) { _, _ -> runAction(values[Role.NEUTRAL_ACTION]) } }
    val cancelable = (values[Role.CANCELABLE] as? Boolean ?: true) && values[Role.NOT_CANCELABLE] != true
    builder.setCancelable(cancelable)
    val dialog = builder.create()
    dialog.setCanceledOnTouchOutside(cancelable && (values[Role.OUTSIDE] as? Boolean ?: true))
    dialog.show()
    (values[Role.BUTTON_COLOR] as? Int)?.let { color ->
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(context, color))
    }
    (values[Role.TITLE_COLOR] as? Int)?.let { color ->
        dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)?.setTextColor(ContextCompat.getColor(context, color))
    }
    return dialog
}

/** Dismisses the loading dialogs shown through these helpers on the screen of [context] (an alert stays up). */
fun dismissDialogs(context: Context?) {
    val activity = activityOf(context) ?: return
    synchronized(shownDialogs) {
        shownDialogs.removeAll { ref ->
            val dialog = ref.get() ?: return@removeAll true
            if (activityOf(dialog.context) === activity) {
                if (dialog.isShowing) dialog.dismiss()
                true
            } else false
        }
    }
}

@JvmName("dismissDialogsOf")
fun Context.dismissDialogs() = dismissDialogs(this)

/** A modal spinner for the screen of [owner], optionally with a message; dismissDialogs closes it. */
private fun presentLoading(owner: Any?, message: CharSequence? = null): Dialog? {
    val context = contextOf(owner) ?: return null
    val activity = activityOf(context) ?: return null
    if (activity.isFinishing || activity.isDestroyed) return null
    val dialog = AlertDialog.Builder(context)
        .setView(ProgressBar(context).apply { isIndeterminate = true; setPadding(48, 48, 48, 48) })
        .setMessage(message)
        .setCancelable(false)
        .create()
    dialog.show()
    track(dialog)
    return dialog
}

fun Fragment.showLoading() { presentLoading(this) }

/** Shows or hides a loading overlay view. */
fun View.showLoading(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

@JvmName("showLoadingView")
fun showLoading(view: View, show: Boolean) = view.showLoading(show)

fun Fragment.showLoadingDialog() { presentLoading(this) }

fun Activity.showLoadingIndicator() { presentLoading(this) }

fun Fragment.showLoadingOverlay() { presentLoading(this) }

fun Fragment.showProgressDialog() { presentLoading(this) }

fun Fragment.showFragmentProgressDialog(message: String?) { presentLoading(this, message) }

fun Context.hideLoading() = dismissDialogs(this)

fun Context.dismissLoading() = dismissDialogs(this)

fun Fragment.dismissLoadingDialog() = dismissDialogs(context)

fun Fragment.dismissProgress() = dismissDialogs(context)

fun Fragment.dismissProgressDialog() = dismissDialogs(context)

/** A short toast, or a long one when [duration] is over two seconds. */
fun showToast(owner: Any?, message: String?, duration: Int = 0) {
    val context = contextOf(owner) ?: return
    if (message.isNullOrEmpty()) return
    Toast.makeText(context, message, if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}

@JvmName("showToastOn")
fun Any.showToast(message: String?, duration: Int = 0) = showToast(this, message, duration)

fun showMessage(owner: Any?, message: String?, duration: Int = 0) = showToast(owner, message, duration)

@JvmName("showMessageOn")
fun Any.showMessage(message: String?, duration: Int = 0) = showToast(this, message, duration)

/** Tells the user that something failed, with the error's own message. */
fun showError(context: Context?, error: Throwable?) {
    Log.e(DIALOG_LOG_TAG, "error shown to the user", error)
    context?.let { presentDialog(it, listOf(it, it.getString(hk.com.squarefoot.app.R.string.error), error?.localizedMessage), emptyMap()) }
}

@JvmName("showErrorOn")
fun Context.showError(error: Throwable?) = showError(this, error)

fun Context.showException(error: Throwable?) = showError(this, error)

fun showErrorMessage(context: Context?) {
    context?.let { presentDialog(it, listOf(it, null, it.getString(hk.com.squarefoot.app.R.string.error)), emptyMap()) }
}

/** Offers to copy [value].first (an id such as a WeChat id) to the clipboard. */
fun Activity.showCopyDialogDefaults(value: Pair<String?, String?>) {
    val text = value.first ?: return
    presentDialog(this, listOf(this, value.second?.takeIf { it.isNotEmpty() }, text, null,
        getString(android.R.string.copy), getString(android.R.string.cancel)),
        mapOf("positiveAction" to {
            (getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(ClipData.newPlainText(text, text))
            Unit
        }))
}

fun showWeChatContactDialog(activity: Activity?, value: Pair<String?, String?>, tag: String? = null) {
    Log.i(DIALOG_LOG_TAG, "WeChat contact $tag")
    activity?.showCopyDialogDefaults(value)
}

/** Asks before leaving the app for [url]. */
fun showOpenLinkDialog(context: Context?, url: String?) {
    if (context == null || url.isNullOrEmpty()) return
    presentDialog(context, listOf(context, null, url, null, context.getString(android.R.string.ok),
        context.getString(android.R.string.cancel)),
        mapOf("positiveAction" to {
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                .onFailure { Log.w(DIALOG_LOG_TAG, "no app opens $url", it) }
            Unit
        }))
}

@JvmName("showOpenLinkDialogOn")
fun Context.showOpenLinkDialog(url: String?) = showOpenLinkDialog(this, url)

fun Any?.showAlertDialog(
    p0: Any? = null,
    p1: Any? = null,
    p2: Any? = null,
    p3: Any? = null,
    p4: Any? = null,
    p5: Any? = null,
    p6: Any? = null,
    p7: Any? = null,
    p8: Any? = null,
    p9: Any? = null,
    p10: Any? = null,
    p11: Any? = null,
    p12: Any? = null,
    p13: Any? = null,
    p14: Any? = null,
    p15: Any? = null,
    context: Any? = null,
    message: Any? = null,
    buttonOk: Any? = null,
    buttonCancel: Any? = null,
    functionOK: Any? = null,
    confirmTitle: Any? = null,
    cancelable: Any? = null,
    showCancel: Any? = null,
    positiveButtonText: Any? = null,
    submitButtonTitle: Any? = null,
    cancelButtonTitle: Any? = null,
    submitAction: Any? = null,
    yesBtnTxt: Any? = null,
    yesBtnAction: Any? = null,
    noBtnTxt: Any? = null,
    msgStr: Any? = null,
    confirmStr: Any? = null,
    cancelStr: Any? = null,
    confirmAction: Any? = null,
    secondMsgStr: Any? = null,
    title: Any? = null,
    controller: Any? = null,
    rightButtonTitle: Any? = null,
    rightButtonHandler: Any? = null,
    leftButtonTitle: Any? = null,
    confirmText: Any? = null,
    ctx: Any? = null,
    dismissTitle: Any? = null,
    completion: Any? = null,
    positiveButton: Any? = null,
    positiveAction: Any? = null,
    content: Any? = null,
    actionText: Any? = null,
    cancelButtonText: Any? = null,
    actionCallback: Any? = null,
    cancelCallback: Any? = null,
    onPositiveClick: Any? = null,
    positiveText: Any? = null,
    negativeButton: Any? = null,
    yesAction: Any? = null,
    noAction: Any? = null,
    negativeButtonText: Any? = null,
    forced: Any? = null,
    mainButtonText: Any? = null,
    positiveLabel: Any? = null,
    needsCancelButton: Any? = null,
    onPositiveTapped: Any? = null,
    msg: Any? = null,
    confirmBtnTitle: Any? = null,
    cancelBtnTitle: Any? = null,
    okText: Any? = null,
    onOK: Any? = null,
    positiveBtnTitle: Any? = null,
    negativeBtnTitle: Any? = null,
    onAgreed: Any? = null,
    title_msg: Any? = null,
    onMain: Any? = null,
    iconId: Any? = null,
    iconColourId: Any? = null,
    negativeAction: Any? = null,
    errorMsg: Any? = null,
    posBtnLabel: Any? = null,
    confirmCallback: Any? = null,
    header: Any? = null,
    cancelTitle: Any? = null,
    cancelText: Any? = null,
    onConfirm: Any? = null,
    drawable: Any? = null,
    titleTextColorResId: Any? = null,
    iconResId: Any? = null,
    colorResId: Any? = null
): AlertDialog? = presentDialog(this, listOf(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15), mapOf("iconResId" to iconResId, "colorResId" to colorResId, "context" to context, "message" to message, "buttonOk" to buttonOk, "buttonCancel" to buttonCancel, "functionOK" to functionOK, "confirmTitle" to confirmTitle, "cancelable" to cancelable, "showCancel" to showCancel, "positiveButtonText" to positiveButtonText, "submitButtonTitle" to submitButtonTitle, "cancelButtonTitle" to cancelButtonTitle, "submitAction" to submitAction, "yesBtnTxt" to yesBtnTxt, "yesBtnAction" to yesBtnAction, "noBtnTxt" to noBtnTxt, "msgStr" to msgStr, "confirmStr" to confirmStr, "cancelStr" to cancelStr, "confirmAction" to confirmAction, "secondMsgStr" to secondMsgStr, "title" to title, "controller" to controller, "rightButtonTitle" to rightButtonTitle, "rightButtonHandler" to rightButtonHandler, "leftButtonTitle" to leftButtonTitle, "confirmText" to confirmText, "ctx" to ctx, "dismissTitle" to dismissTitle, "completion" to completion, "positiveButton" to positiveButton, "positiveAction" to positiveAction, "content" to content, "actionText" to actionText, "cancelButtonText" to cancelButtonText, "actionCallback" to actionCallback, "cancelCallback" to cancelCallback, "onPositiveClick" to onPositiveClick, "positiveText" to positiveText, "negativeButton" to negativeButton, "yesAction" to yesAction, "noAction" to noAction, "negativeButtonText" to negativeButtonText, "forced" to forced, "mainButtonText" to mainButtonText, "positiveLabel" to positiveLabel, "needsCancelButton" to needsCancelButton, "onPositiveTapped" to onPositiveTapped, "msg" to msg, "confirmBtnTitle" to confirmBtnTitle, "cancelBtnTitle" to cancelBtnTitle, "okText" to okText, "onOK" to onOK, "positiveBtnTitle" to positiveBtnTitle, "negativeBtnTitle" to negativeBtnTitle, "onAgreed" to onAgreed, "title_msg" to title_msg, "onMain" to onMain, "iconId" to iconId, "iconColourId" to iconColourId, "negativeAction" to negativeAction, "errorMsg" to errorMsg, "posBtnLabel" to posBtnLabel, "confirmCallback" to confirmCallback, "header" to header, "cancelTitle" to cancelTitle, "cancelText" to cancelText, "onConfirm" to onConfirm, "drawable" to drawable, "titleTextColorResId" to titleTextColorResId))

fun Any?.showConfirmDialog(
    p0: Any? = null,
    p1: Any? = null,
    p2: Any? = null,
    p3: Any? = null,
    p4: Any? = null,
    p5: Any? = null,
    p6: Any? = null,
    p7: Any? = null,
    p8: Any? = null,
    p9: Any? = null,
    p10: Any? = null,
    p11: Any? = null,
    p12: Any? = null,
    p13: Any? = null,
    p14: Any? = null,
    p15: Any? = null,
    context: Any? = null,
    title: Any? = null,
    msg: Any? = null,
    iconResId: Any? = null,
    postiveButtonTitle: Any? = null,
    negativeButtonTitle: Any? = null,
    positiveAction: Any? = null,
    negativeAction: Any? = null,
    message: Any? = null,
    confirmText: Any? = null,
    confirmBtnAction: Any? = null,
    cancelText: Any? = null,
    confirmCallback: Any? = null,
    onConfirm: Any? = null,
    positiveButtonText: Any? = null,
    negativeButtonText: Any? = null
): AlertDialog? = presentDialog(this, listOf(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15), mapOf("context" to context, "title" to title, "msg" to msg, "iconResId" to iconResId, "postiveButtonTitle" to postiveButtonTitle, "negativeButtonTitle" to negativeButtonTitle, "positiveAction" to positiveAction, "negativeAction" to negativeAction, "message" to message, "confirmText" to confirmText, "confirmBtnAction" to confirmBtnAction, "cancelText" to cancelText, "confirmCallback" to confirmCallback, "onConfirm" to onConfirm, "positiveButtonText" to positiveButtonText, "negativeButtonText" to negativeButtonText))

fun Any?.showMessageDialog(
    p0: Any? = null,
    p1: Any? = null,
    p2: Any? = null,
    p3: Any? = null,
    p4: Any? = null,
    p5: Any? = null,
    p6: Any? = null,
    p7: Any? = null,
    p8: Any? = null,
    p9: Any? = null,
    p10: Any? = null,
    p11: Any? = null,
    p12: Any? = null,
    p13: Any? = null,
    p14: Any? = null,
    message: Any? = null,
    confirmAction: Any? = null,
    confirmText: Any? = null,
    title: Any? = null,
    iconRes: Any? = null,
    cancelable: Any? = null,
    canceledOnTouchOutside: Any? = null,
    okAction: Any? = null,
    hint: Any? = null,
    acceptText: Any? = null,
    positiveButtonText: Any? = null,
    iconTintColorId: Any? = null
): AlertDialog? = presentDialog(this, listOf(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14), mapOf("message" to message, "confirmAction" to confirmAction, "confirmText" to confirmText, "title" to title, "iconRes" to iconRes, "cancelable" to cancelable, "canceledOnTouchOutside" to canceledOnTouchOutside, "okAction" to okAction, "hint" to hint, "acceptText" to acceptText, "positiveButtonText" to positiveButtonText, "iconTintColorId" to iconTintColorId))

fun Any?.createAlertDialog(
    p0: Any? = null,
    context: Any? = null,
    message: Any? = null,
    positiveText: Any? = null,
    proceedText: Any? = null,
    cancelText: Any? = null,
    proceedAction: Any? = null,
    title: Any? = null,
    positiveButtonText: Any? = null,
    yesTitle: Any? = null,
    yesAction: Any? = null,
    alertTitle: Any? = null,
    alertMsg: Any? = null,
    alertTitleColor: Any? = null,
    maskBtnTitle: Any? = null,
    cancelBtnTitle: Any? = null,
    headerHidden: Any? = null,
    orBtnTitleColor: Any? = null,
    maskBtnAction: Any? = null,
    cancelAction: Any? = null,
    orBtnAction: Any? = null,
    showErrorColor: Boolean = false,
    showCube: Boolean = false
): AlertDialog? = presentDialog(this, listOf(p0), mapOf("context" to context, "message" to message, "positiveText" to positiveText, "proceedText" to proceedText, "cancelText" to cancelText, "proceedAction" to proceedAction, "title" to title, "positiveButtonText" to positiveButtonText, "yesTitle" to yesTitle, "yesAction" to yesAction,
    "alertTitle" to alertTitle, "alertMsg" to alertMsg, "alertTitleColor" to alertTitleColor, "maskBtnTitle" to maskBtnTitle, "cancelBtnTitle" to cancelBtnTitle, "headerHidden" to headerHidden, "orBtnTitleColor" to orBtnTitleColor, "maskBtnAction" to maskBtnAction, "cancelAction" to cancelAction, "orBtnAction" to orBtnAction,
    "titleTextColorResId" to if (showErrorColor) R.color.color_red else null))

/**
 * The screens' alert on [context]: title, message, a main and a cancel button. [showErrorColor] gives
 * the title the error colour; [showCube] (the original's decoration) draws nothing here.
 */
fun showFragmentAlertDialog(
    context: Context?,
    alertTitle: String? = null,
    alertMsg: String? = null,
    alertTitleColor: Int? = null,
    maskBtnTitle: String? = null,
    cancelBtnTitle: String? = null,
    maskBtnAction: (() -> Unit)? = null,
    cancelAction: (() -> Unit)? = null,
    showErrorColor: Boolean = false,
    showCube: Boolean = false
): AlertDialog? = context.createAlertDialog(alertTitle = alertTitle, alertMsg = alertMsg, alertTitleColor = alertTitleColor,
    maskBtnTitle = maskBtnTitle, cancelBtnTitle = cancelBtnTitle, maskBtnAction = maskBtnAction, cancelAction = cancelAction,
    showErrorColor = showErrorColor, showCube = showCube)

fun Any?.showErrorDialog(
    p0: Any? = null,
    p1: Any? = null,
    p2: Any? = null,
    p3: Any? = null,
    p4: Any? = null,
    p5: Any? = null,
    compMsg1: Any? = null,
    cancelable: Any? = null,
    canceledOnTouchOutside: Any? = null,
    subMsg2: Any? = null,
    compMsg2: Any? = null,
    subMsg3: Any? = null,
    compMsg3: Any? = null,
    colorRes: Any? = null
): AlertDialog? = presentDialog(this, listOf(p0, p1, p2, p3, p4, p5), mapOf("compMsg1" to compMsg1, "cancelable" to cancelable, "canceledOnTouchOutside" to canceledOnTouchOutside, "subMsg2" to subMsg2, "compMsg2" to compMsg2, "subMsg3" to subMsg3, "compMsg3" to compMsg3, "colorRes" to colorRes))

fun Any?.showActionDialog(
    p0: Any? = null,
    message: Any? = null,
    confirmText: Any? = null,
    cancelText: Any? = null,
    confirmAction: Any? = null,
    cancelAction: Any? = null,
    title: Any? = null,
    cancelable: Any? = null,
    canceledOnTouchOutside: Any? = null,
    iconRes: Any? = null,
    backgroundColor: Any? = null,
    discardAction: Any? = null,
    discardButtonText: Any? = null,
    okTitle: Any? = null,
    noTitle: Any? = null,
    okAction: Any? = null
): AlertDialog? = presentDialog(this, listOf(p0), mapOf("message" to message, "confirmText" to confirmText, "cancelText" to cancelText, "confirmAction" to confirmAction, "cancelAction" to cancelAction, "title" to title, "cancelable" to cancelable, "canceledOnTouchOutside" to canceledOnTouchOutside, "iconRes" to iconRes, "backgroundColor" to backgroundColor, "discardAction" to discardAction, "discardButtonText" to discardButtonText, "okTitle" to okTitle, "noTitle" to noTitle, "okAction" to okAction))

fun Any?.showDialog(
    p0: Any? = null,
    p1: Any? = null,
    p2: Any? = null,
    p3: Any? = null,
    p4: Any? = null,
    p5: Any? = null,
    p6: Any? = null,
    p7: Any? = null,
    p8: Any? = null,
    p9: Any? = null,
    p10: Any? = null,
    message: Any? = null,
    confirm: Any? = null,
    dismissCallback: Any? = null,
    cancelable: Any? = null,
    positiveButtonTitle: Any? = null,
    positiveButtonCall: Any? = null,
    negativeButtonTitle: Any? = null,
    positiveText: Any? = null,
    positiveAction: Any? = null,
    title: Any? = null,
    imageDrawable: Any? = null,
    neutralText: Any? = null,
    negativeText: Any? = null,
    neutralAction: Any? = null,
    negativeAction: Any? = null,
    cancelCallback: Any? = null,
    neutralCallback: Any? = null,
    cancel: Any? = null
): AlertDialog? = presentDialog(this, listOf(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10), mapOf("message" to message, "confirm" to confirm, "dismissCallback" to dismissCallback, "cancelable" to cancelable, "positiveButtonTitle" to positiveButtonTitle, "positiveButtonCall" to positiveButtonCall, "negativeButtonTitle" to negativeButtonTitle, "positiveText" to positiveText, "positiveAction" to positiveAction, "title" to title, "imageDrawable" to imageDrawable, "neutralText" to neutralText, "negativeText" to negativeText, "neutralAction" to neutralAction, "negativeAction" to negativeAction, "cancelCallback" to cancelCallback, "neutralCallback" to neutralCallback, "cancel" to cancel))

fun Any?.showDialogWithContext(
    p0: Any? = null,
    cancelText: Any? = null,
    message: Any? = null,
    confirmText: Any? = null,
    onConfirmClick: Any? = null
): AlertDialog? = presentDialog(this, listOf(p0), mapOf("cancelText" to cancelText, "message" to message, "confirmText" to confirmText, "onConfirmClick" to onConfirmClick))

fun Any?.showDialogWithFragment(
    p0: Any? = null,
    p1: Any? = null,
    p2: Any? = null,
    p3: Any? = null,
    p4: Any? = null,
    p5: Any? = null,
    p6: Any? = null,
    cancelName: Any? = null,
    onAction1: Any? = null,
    onAction2: Any? = null
): AlertDialog? = presentDialog(this, listOf(p0, p1, p2, p3, p4, p5, p6), mapOf("cancelName" to cancelName, "onAction1" to onAction1, "onAction2" to onAction2))

fun Any?.showActivityDialog(
    p0: Any? = null,
    p1: Any? = null,
    message: Any? = null,
    positiveText: Any? = null
): AlertDialog? = presentDialog(this, listOf(p0, p1), mapOf("message" to message, "positiveText" to positiveText))

fun Any?.showPopUp(
    p0: Any? = null,
    message: Any? = null,
    positiveText: Any? = null,
    positiveAction: Any? = null,
    title: Any? = null
): AlertDialog? = presentDialog(this, listOf(p0), mapOf("message" to message, "positiveText" to positiveText, "positiveAction" to positiveAction, "title" to title))

fun Any?.showConfirmAlert(
    message: Any? = null,
    positiveButton: Any? = null,
    negativeCallback: Any? = null,
    cancelable: Any? = null,
    cancelOnTouchOutside: Any? = null
): AlertDialog? = presentDialog(this, listOf(), mapOf("message" to message, "positiveButton" to positiveButton, "negativeCallback" to negativeCallback, "cancelable" to cancelable, "cancelOnTouchOutside" to cancelOnTouchOutside))

fun Any?.showMessageAlert(
    p0: Any? = null,
    p1: Any? = null,
    p2: Any? = null,
    p3: Any? = null
): AlertDialog? = presentDialog(this, listOf(p0, p1, p2, p3), mapOf())

fun Any?.showIconDialog(
    context: Any? = null,
    title: Any? = null,
    message: Any? = null,
    iconRes: Any? = null,
    positiveText: Any? = null
): AlertDialog? = presentDialog(this, listOf(), mapOf("context" to context, "title" to title, "message" to message, "iconRes" to iconRes, "positiveText" to positiveText))

fun Any?.showCustomDialog(
    context: Any? = null,
    title: Any? = null,
    message: Any? = null,
    showCloseBtn: Any? = null,
    confirmBtnTitle: Any? = null,
    cancelBtnTitle: Any? = null,
    cancelBtnTitle2: Any? = null,
    confirmAction: Any? = null,
    cancelAction: Any? = null
): AlertDialog? = presentDialog(this, listOf(), mapOf("context" to context, "title" to title, "message" to message, "showCloseBtn" to showCloseBtn, "confirmBtnTitle" to confirmBtnTitle, "cancelBtnTitle" to cancelBtnTitle, "cancelBtnTitle2" to cancelBtnTitle2, "confirmAction" to confirmAction, "cancelAction" to cancelAction))

fun Any?.showDialogWithOptions(
    p0: Any? = null,
    p1: Any? = null,
    p2: Any? = null,
    p3: Any? = null,
    p4: Any? = null,
    p5: Any? = null,
    p6: Any? = null,
    onPositive: Any? = null,
    onNegative: Any? = null
): AlertDialog? = presentDialog(this, listOf(p0, p1, p2, p3, p4, p5, p6), mapOf("onPositive" to onPositive, "onNegative" to onNegative))
