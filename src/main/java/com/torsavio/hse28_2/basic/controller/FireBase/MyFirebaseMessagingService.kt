/*
 * Receives Firebase Cloud Messaging pushes and either posts a status-bar notification or removes
 * earlier ones still on screen. onMessageReceived routes each message: a data payload carrying a
 * "type" or "id" key goes to clearNotifications, which scans the active notifications for title
 * markers checked by isKnownNotificationTitle. Otherwise, a notification payload with a click
 * action goes to showNotification. That method posts directly or, when the message has an image
 * URL, downloads it and hands the bytes to the companion's showNotificationWithImage, which adds a
 * big picture. Every post uses notification id 0 with the message's tag, so a later post with the
 * same tag replaces the earlier one.
 */
package com.torsavio.hse28_2.basic.controller.FireBase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.service.notification.StatusBarNotification
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import reporting.ErrorReporter

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest

import hk.com.squarefoot.app.R

/**
 * Being a Service, its instance is also the Context that supplies resources, system services and
 * PendingIntents on both posting paths.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"

        /**
         * Builds and posts the notification after the image download; context must be the service
         * because it also supplies decodeBitmap. A null or undecodable image still gives a posted
         * notification, only without the large icon and big picture.
         */
        fun showNotificationWithImage(
            notification: RemoteMessage.Notification,
            clickUrl: String,
            context: MyFirebaseMessagingService,
            imageByteArray: ByteArray?
        ) {
            // The click action string becomes the Intent action, so a tap opens whatever activity
            // handles that action, with the check URL attached as an extra.
            val f_ = Intent(notification.clickAction)
            f_.putExtra("check_url", clickUrl)
            val tag = notification.tag
            // The request code is the current time truncated to Int, so successive notifications
            // get distinct PendingIntents and FLAG_UPDATE_CURRENT does not overwrite the check_url
            // extra of one still shown. From Android 12 a mutability flag is mandatory, hence
            // FLAG_IMMUTABLE on that branch.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    context,
                    System.currentTimeMillis().toInt(),
                    f_,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getActivity(
                    context,
                    System.currentTimeMillis().toInt(),
                    f_,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            val channelId = context.getString(R.string.default_notification_channel_id)
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder =
                NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(context.getColor(R.color.color_hse28green))
                    .setContentTitle(
                        notification.title
                    )
                    .setContentText(
                        notification.body
                    )
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent)
            if (imageByteArray != null) {
                try {
                    // Any failure while decoding or attaching the picture is only reported; the
                    // notification is still posted below, without it.
                    val bitmap = context.decodeBitmap(imageByteArray)
                    notificationBuilder.setLargeIcon(bitmap).setStyle(
                        NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                    )
                } catch (e: Exception) {
                    ErrorReporter.getInstance().recordException(e)
                }
            }
            val notificationManager =
                context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId,
                    notification.title,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager.createNotificationChannel(channel)
            }
            // The id is fixed at 0, so only the tag tells posts apart: a second message with the
            // same tag, or with none, replaces the one on screen.
            notificationManager.notify(tag, 0, notificationBuilder.build())
        }
    }

    fun sendRegistrationTokenToServer2(token: String?) {
        Log.d(TAG, "sendRegistrationTokenToServer()")
    }

    /**
     * The data keys decide the path: if either "type" or "id" is present, the message only clears
     * notifications and never posts one. The notification payload is shown only when both keys are
     * absent.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "onMessageReceived From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: ${remoteMessage.data["check_url"].toString()}")
            val clickAction = remoteMessage.notification?.clickAction
            Log.d(TAG, "clickAction: $clickAction")
        }

        Log.d(TAG, "keys: ${remoteMessage.data.keys.toList().toString()}")

        var type = remoteMessage.data["type"]
        var id = remoteMessage.data["id"]
        Log.i("activeNotifications", "type: $type")
        Log.i("activeNotifications", "id: $id")

        // Example: data {id: "42"} with no type gives type "", and clearNotifications returns at
        // its else branch, doing nothing. Data {type: "news", id: ""} turns id into null, so only
        // the three-day age rule applies.
        if (remoteMessage.data["type"] != null || remoteMessage.data["id"] != null) {
            //Payload with data
            if (remoteMessage.data["type"] == null) {
                type = ""
            } else {
                type = remoteMessage.data["type"]
            }

            id =
                if (remoteMessage.data["id"].isNullOrEmpty()) {
                    null
                } else {
                    remoteMessage.data["id"]
                }

            clearNotifications(type.orEmpty(), id)
        } else {
            //Payload with notification body
            // Check if message contains a notification payload.
            remoteMessage.notification?.let { notification ->
                Log.d(TAG, "Message Notification Body: ${notification.body}")

                // Nothing is shown without a click action, since the tap Intent is built from it;
                // a missing check_url becomes an empty extra.
                notification.clickAction?.let {
                    val checkUrl = remoteMessage.data["check_url"]
                    if (checkUrl != null) {
                        showNotification(notification, checkUrl)
                    } else {
                        showNotification(notification, "")
                    }
                }
            }
        }
    }

    /**
     * Firebase calls this when the registration token is issued or rotated; the token is passed on
     * to sendRegistrationTokenToServer2.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token received")

        sendRegistrationTokenToServer2(token)
    }

    /**
     * Cancels active notifications of the given type. An id of "0" cancels every matching
     * notification; otherwise only the first matching one is kept.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun clearNotifications(type: String, id: String?) {
        // Requires API 23 because activeNotifications, which lists this app's notifications still
        // on screen, is available only from there.
        val nfManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Event bodies carry this marker; with id "42", a notification matches when its text
        // contains "[ID: 42]".
        val eventTag = "[ID: " + id + "]"

        when (type) {

            "wed_focus",
            "property_subscribe",
            "newproperty"-> {
                // Candidates are gathered first. Any notification whose title holds a marker from
                // any category, not only this type, qualifies. The body marker narrows them when
                // an id is given, while a null id or "0" takes them all.
                var targetPostTime:MutableList<Long> = mutableListOf<Long>()
                val sbns = mutableListOf<StatusBarNotification>()
                val activeNotifications = nfManager.activeNotifications

                for(notif in activeNotifications) {
                    Log.i("activeNotifications", "postTime: ${notif.postTime}")
                    var title = notif.notification.extras.getString(Notification.EXTRA_TITLE) ?: ""
                    var notifBody = notif.notification.extras.getString(Notification.EXTRA_TEXT) ?: ""

                    if (isKnownNotificationTitle(title)) {
                        if (id != null) {
                            if (notifBody.contains(eventTag) || (id == "0")) {
                                Log.i("activeNotifications", "add - id:${notif.id}, postTime: ${notif.postTime}")
                                targetPostTime.add(notif.postTime)
                                sbns.add(notif)
                            }
                        } else {
                            Log.i("activeNotifications", "add - id:${notif.id}, postTime: ${notif.postTime}")
                            targetPostTime.add(notif.postTime)
                            sbns.add(notif)
                        }
                    }
                }

                sbns.forEach{
                    Log.i("activeNotifications","List - id:${it.id} tag:${it.tag} postTime: ${it.postTime}")
                }

                if (id == "0") {
                    sbns.forEach{
                        Log.i("activeNotifications","cancel - id:${it.id} tag:${it.tag} postTime: ${it.postTime}")
                        nfManager.cancel(it.tag, it.id)
                    }
                } else {
                    // The kept notification is the match with the earliest postTime.
                    // Matches that share its postTime are kept as well.
                    val minPostTime = targetPostTime.minOrNull()
                    // Null only when nothing matched, in which case nothing is cancelled.
                    if (minPostTime != null) {
                        var nsbsToKill = mutableListOf<StatusBarNotification>()
                        // Example: matches posted at 100, 200 and 200 give minPostTime 100, so the
                        // two posted at 200 are cancelled. With a single match, nothing is
                        // cancelled.
                        sbns.forEach {
                            if (it.postTime != minPostTime) {
                                nsbsToKill.add(it)
                            }
                        }
                        nsbsToKill.forEach {
                            Log.i("activeNotifications","cancel - id:${it.id} tag:${it.tag} postTime: ${it.postTime}")
                            nfManager.cancel(it.tag, it.id)
                        }
                    }
                }
            }
            "news" -> {
                // The body is not checked here. Id "0" cancels every known-titled notification;
                // any other id, null included, removes only those older than three days.
                val activeNotifications = nfManager.activeNotifications

                for(notif in activeNotifications) {
                    var title = notif.notification.extras.getString(Notification.EXTRA_TITLE) ?: ""

                    if (isKnownNotificationTitle(title)) {
                        if (id == "0") {
                            nfManager.cancel(notif.tag, notif.id)
                        } else {
                            // Integer division floors to whole minutes, and 60*24*3 = 4320. One
                            // posted 4320 minutes 59 seconds ago survives; one at 4321 minutes is
                            // cancelled.
                            val minutes = (System.currentTimeMillis() - notif.postTime) / 1000 / 60
                            if (minutes > 60 * 24 * 3) {
                                Log.i("activeNotifications","cancel - id:${notif.id} tag:${notif.tag} postTime: ${notif.postTime}")
                                nfManager.cancel(notif.tag, notif.id)
                            }
                        }
                    }
                }
            }
            else -> {
                // Unrecognised types, including the empty string passed from onMessageReceived,
                // leave every notification in place.
                return
            }
        }
    }

    /**
     * If the bytes cannot be decoded, the null from BitmapFactory fails Kotlin's non-null return
     * check and throws; showNotificationWithImage catches and reports that.
     */
    fun decodeBitmap(byteArray: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }

    /**
     * Returns true when the title contains any string from any of the four lists. The map keys are
     * never consulted, so the result does not depend on which type is being cleared. Matching is
     * by substring, so the marker may sit anywhere in the title.
     */
    fun isKnownNotificationTitle(title: String): Boolean {
        val titles = mapOf<String, List<String>>(
            "wed_focus" to listOf("[三地產焦點]", "[Wed Focus]", "[三地产焦点]"),
            "news" to listOf("[地產新聞]", "[News]", "[地产新闻]"),
            "newproperty" to listOf("[新盤消息]", "[New Properties]", "[新盘消息]"),
            "property_subscribe" to listOf("[樓盤訂閱]", "[Subscription]", "[楼盘订阅]")
        )

        titles.forEach { (k, v) ->
            v.forEach {
                if (title.contains(it)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * When imageUrl is set, posting happens inside the download callback rather than here, and
     * this method returns straight after starting the download.
     */
    fun showNotification(
        notification: RemoteMessage.Notification, clickUrl: String
    ) {
        val imgUrl = notification.imageUrl
        if (imgUrl != null) {
            // download image
            val t3_ = ServerRequest()
            t3_.downloadImage(imgUrl.toString()) { imageByteArray ->
                showNotificationWithImage(
                    notification,
                    clickUrl,
                    this,
                    imageByteArray
                )
            }
            return
        }

        // Same build as showNotificationWithImage minus the picture; changes to the tap Intent,
        // PendingIntent flags, channel or appearance have to be made in both places.
        val f_ = Intent(notification.clickAction)
        f_.putExtra("check_url", clickUrl)
        val tag = notification.tag
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                this,
                System.currentTimeMillis().toInt(),
                f_,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getActivity(
                this,
                System.currentTimeMillis().toInt(),
                f_,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val channelId = getString(R.string.default_notification_channel_id)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(getColor(R.color.color_hse28green))
                .setContentTitle(
                    notification.title
                )
                .setContentText(
                    notification.body
                )
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                notification.title,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
        // Fixed id 0 here as well, so a post with the same tag replaces the previous one.
        notificationManager.notify(tag, 0, notificationBuilder.build())
    }

}
