/*
 * Handles callbacks from the Getui push SDK. A new client ID is stored in AppPreferences under
 * "getuiCID" and uploaded through uploadPushTokenIfEnabled only when it differs from the stored
 * one. Notification arrivals and clicks are acknowledged to PushManager with feedback codes 60001
 * and 60002. A click that carries a payload opens SquarefootMainActivity with that payload. The
 * other callbacks only log.
 */
package com.torsavio.hse28_2.basic.controller.getui

import android.content.Context
import android.content.Intent
import android.util.Log

import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.basic.model.uploadPushTokenIfEnabled
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

import prefs.AppPreferences

class DemoIntentService : GTIntentService() {
    companion object {}

    /**
     * Returns the PushManager result, which the callers here ignore.
     */
    fun sendReceivedFeedback(context: Context, taskId: String, messageId: String): Boolean {
        return PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 60001)
    }

    fun sendClickedFeedback(context: Context, taskId: String, messageId: String): Boolean {
        return PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 60002)
    }

    override fun onReceiveServicePid(context: Context, pid: Int) {
    }

    override fun onReceiveClientId(context: Context, clientid: String) {
        // Comparing first means an unchanged ID is neither rewritten nor uploaded again.
        if (AppPreferences.getString("getuiCID", "") != clientid) {
            AppPreferences.putString("getuiCID", clientid)
            context.uploadPushTokenIfEnabled()
        }
        Log.e("DemoIntentService", "onReceiveClientId -> clientid = " + clientid)
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        // The payload bytes are decoded as UTF-8 for the log; a null payload logs as "null".
        Log.d(
            "DemoIntentService",
            "receiver payload = " + msg.payload?.let { String(it) }
        )

        val taskId = msg.taskId
        val messageId = msg.messageId
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        Log.e("DemoIntentService", "onReceiveOnlineState -> online = " + online)
    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
        Log.e("DemoIntentService", "onReceiveCommandResult -> cmdMessage = " + cmdMessage)
    }

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage) {
        Log.e("DemoIntentService", "onNotificationMessageArrived -> msg = " + msg.payload)
        sendReceivedFeedback(context, msg.taskId, msg.messageId)
    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage) {
        Log.e("DemoIntentService", "onNotificationMessageClicked -> payload = " + msg.payload)
        sendClickedFeedback(context, msg.taskId, msg.messageId)

        // Click feedback has already been sent, so a click without a payload is still reported but
        // opens nothing.
        if (msg.payload.isNullOrEmpty()) {
            return
        }

        msg.payload?.let {
            val intent = Intent(context, SquarefootMainActivity::class.java)
            // NEW_TASK is required to start an activity from a service context; CLEAR_TOP removes
            // activities above an existing instance of it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("payload", it)
            context.startActivity(intent)
        }
    }
}
