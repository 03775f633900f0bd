package com.torsavio.hse28_2.basic.model

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.io.ByteArrayOutputStream

/* Permissions, services and system screens. */

private const val DEVICE_LOG_TAG = "DeviceUtils"
private const val PERMISSION_REQUEST_CODE = 28

private fun Context.granted(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/** True when all [permissions] are granted; otherwise asks for the missing ones and returns false. */
private fun Activity.ensurePermissions(vararg permissions: String): Boolean {
    val missing = permissions.filterNot { granted(it) }
    if (missing.isEmpty()) return true
    ActivityCompat.requestPermissions(this, missing.toTypedArray(), PERMISSION_REQUEST_CODE)
    return false
}

private fun photoPermission() =
    if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE

/** Whether the photo library may be read; asks for it when not. */
fun Activity.ensurePhotoPermission(): Boolean = ensurePermissions(photoPermission())

@JvmName("ensurePhotoPermissionOf")
fun ensurePhotoPermission(context: Context?): Boolean = when (context) {
    is Activity -> context.ensurePhotoPermission()
    null -> false
    else -> context.granted(photoPermission())
}

fun Activity.checkStoragePermission(): Boolean = ensurePhotoPermission()

fun checkCameraPermission(activity: Activity?): Boolean = activity?.ensurePermissions(Manifest.permission.CAMERA) ?: false

fun ensureLocationPermission(activity: Activity?): Boolean =
    activity?.ensurePermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) ?: false

/** Whether Google Play services can be used (maps, sign-in, in-app update). */
fun Context.isGooglePlayServicesAvailable(): Boolean =
    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS

@JvmName("isGooglePlayServicesAvailableOf")
fun isGooglePlayServicesAvailable(context: Context?): Boolean = context?.isGooglePlayServicesAvailable() ?: false

fun Context.isGooglePlayAvailable(): Boolean = isGooglePlayServicesAvailable()

@JvmName("isGooglePlayAvailableOf")
fun isGooglePlayAvailable(context: Context?): Boolean = context?.isGooglePlayServicesAvailable() ?: false

/** Whether the active network reaches the internet. */
fun Context.hasInternetAccess(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

@JvmName("hasInternetAccessOf")
fun hasInternetAccess(context: Context?): Boolean = context?.hasInternetAccess() ?: false

fun Context.isNetworkAvailable(): Boolean = hasInternetAccess()

@JvmName("isNetworkAvailableOf")
fun isNetworkAvailable(context: Context?): Boolean = context?.hasInternetAccess() ?: false

/** Notifications are on for the app and no channel of it is switched off. */
fun NotificationManagerCompat.areNotificationChannelsEnabled(): Boolean =
    areNotificationsEnabled() && (Build.VERSION.SDK_INT < 26 ||
        notificationChannels.none { it.importance == NotificationManager.IMPORTANCE_NONE })

@JvmName("areNotificationChannelsEnabledOf")
fun areNotificationChannelsEnabled(manager: NotificationManagerCompat): Boolean = manager.areNotificationChannelsEnabled()

fun isNotificationEnabled(manager: NotificationManagerCompat): Boolean = manager.areNotificationChannelsEnabled()

fun notificationManagerIsEnabled(manager: NotificationManagerCompat): Boolean = manager.areNotificationChannelsEnabled()

/** Whether the app may post notifications (the runtime permission from Android 13 on). */
fun Context.hasNotificationPermission(): Boolean =
    if (Build.VERSION.SDK_INT >= 33) granted(Manifest.permission.POST_NOTIFICATIONS)
    else NotificationManagerCompat.from(this).areNotificationsEnabled()

@JvmName("hasNotificationPermissionOf")
fun hasNotificationPermission(context: Context): Boolean = context.hasNotificationPermission()

/** The system screen of this app's notification settings. */
fun notificationSettingsIntent(context: Context): Intent =
    if (Build.VERSION.SDK_INT >= 26) Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    else appSettingsIntent(context)

/** The system screen of this app's details (permissions and so on). */
fun appSettingsIntent(context: Context): Intent =
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))

private const val WHATSAPP_PACKAGE = "com.whatsapp"

/** Opens [url] (a wa.me / api.whatsapp.com link) in WhatsApp when it is installed, else in any app that opens it. */
fun openUrlPreferWhatsApp(context: Context?, url: String?) {
    if (context == null || url.isNullOrEmpty()) return
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(Intent(intent).setPackage(WHATSAPP_PACKAGE))
    } catch (e: ActivityNotFoundException) {
        try { context.startActivity(intent) } catch (e2: ActivityNotFoundException) {
            Log.w(DEVICE_LOG_TAG, "no app opens $url", e2)
        }
    }
}

@JvmName("openUrlPreferWhatsAppOn")
fun Context.openUrlPreferWhatsApp(url: String?) = openUrlPreferWhatsApp(this, url)

fun Context.openWhatsapp(url: String?) = openUrlPreferWhatsApp(this, url)

/** Offers [content] to the apps that share text, under [title]. */
fun shareText(activity: Activity?, title: String, content: String) {
    activity ?: return
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, title)
        .putExtra(Intent.EXTRA_TEXT, content)
    activity.startActivity(Intent.createChooser(send, title))
}

@JvmName("shareTextOn")
fun Context.shareText(title: String?, text: String?) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, title)
        .putExtra(Intent.EXTRA_TEXT, text)
    val chooser = Intent.createChooser(send, title)
    if (this !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(chooser)
}

fun bitmapToJpegBytes(bitmap: Bitmap): ByteArray =
    ByteArrayOutputStream().use { out ->
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        out.toByteArray()
    }

@JvmName("openWhatsAppOn")
fun Context.openWhatsApp(url: String?) = openUrlPreferWhatsApp(this, url)

fun openWhatsApp(context: Context?, url: String?) = openUrlPreferWhatsApp(context, url)

/** Offers [message] (under [subject]) to the apps that share text. */
fun Activity.shareContent(subject: String?, message: String?) = shareText(this, subject.orEmpty(), message.orEmpty())

/** Play services as a property of the context (the same check as isGooglePlayAvailable()). */
@get:JvmName("isGooglePlayAvailableValue")
val Context.isGooglePlayAvailable: Boolean get() = isGooglePlayServicesAvailable()

/** Whether updates can come in-app: Play services present and the app installed from the Play Store. */
fun isInAppUpdateSupported(context: Context): Boolean {
    if (!context.isGooglePlayServicesAvailable()) return false
    val installer = runCatching {
        if (Build.VERSION.SDK_INT >= 30) context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        else @Suppress("DEPRECATION") context.packageManager.getInstallerPackageName(context.packageName)
    }.getOrNull()
    return installer == "com.android.vending"
}

/** Whether the device is a tablet (smallest width 600dp and more). */
fun checkDevice(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

/** Installs a current TLS provider through Play services where it is out of date; without them the system one stays. */
fun upgradeSecurityProvider(context: Context) {
    runCatching { com.google.android.gms.security.ProviderInstaller.installIfNeeded(context) }
        .onFailure { Log.w(DEVICE_LOG_TAG, "security provider not updated", it) }
}

/** getApplicationInfo for every API level (the flags object from Android 13 on). */
fun PackageManager.getAppInfoCompat(packageName: String, flags: Int): android.content.pm.ApplicationInfo =
    if (Build.VERSION.SDK_INT >= 33) getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
    else @Suppress("DEPRECATION") getApplicationInfo(packageName, flags)

/** Opens this app's page in the Play Store app, or on the web without it. */
fun openAppStorePage(activity: Activity) {
    val id = activity.packageName
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
    } catch (e: ActivityNotFoundException) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        } catch (e2: ActivityNotFoundException) {
            Log.w(DEVICE_LOG_TAG, "no app opens the store page", e2)
        }
    }
}

/** The signature (or any drawing) cut to its content: the white or transparent margins removed; null when nothing is drawn. */
fun trimBitmapWhitespace(bitmap: Bitmap): Bitmap? {
    val width = bitmap.width
    val height = bitmap.height
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    fun blank(color: Int) = android.graphics.Color.alpha(color) == 0 || (color or 0xFF000000.toInt()) == android.graphics.Color.WHITE
    var left = width; var top = height; var right = -1; var bottom = -1
    for (y in 0 until height) for (x in 0 until width) {
        if (!blank(pixels[y * width + x])) {
            if (x < left) left = x
            if (x > right) right = x
            if (y < top) top = y
            if (y > bottom) bottom = y
        }
    }
    if (right < 0) return null
    return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1)
}

/** The application's context for code that has none of its own. */
object AppContextProvider {
    fun getContext(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
