package com.torsavio.hse28_2.basic.model

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.torsavio.hse28_2.member.Model.Member_DataModel
import prefs.AppPreferences

/**
 * Sends the push ids (the stored FCM token "deviceID" and Getui's "getuiCID") to the server when
 * the app's notifications are on, as the subscription screen does after it gets a new token.
 */
fun Context.uploadPushTokenIfEnabled() {
    if (!NotificationManagerCompat.from(this).areNotificationChannelsEnabled()) return
    val token = AppPreferences.getString("deviceID", "")
    Member_DataModel(this).checkFcmToken(token, token, AppPreferences.getString("getuiCID", ""), true)
}
