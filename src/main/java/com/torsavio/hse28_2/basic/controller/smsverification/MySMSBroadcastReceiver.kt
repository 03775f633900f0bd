/*
 * Receives SMS Retriever broadcasts and passes the result to one registered listener. On a success
 * status it takes the first run of eight digits from the message body and hands it on. On a
 * timeout status it signals the timeout. The listener must be set before the broadcast arrives,
 * because both callbacks go through a null-safe call and are skipped otherwise.
 */
package com.torsavio.hse28_2.basic.controller.smsverification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import java.util.regex.Matcher
import java.util.regex.Pattern

class MySMSBroadcastReceiver : BroadcastReceiver() {

    @JvmField
    var otpReceiveListener: OTPReceiveListener? = null

    fun setOtpReceiveListener(receiver: OTPReceiveListener) {
        this.otpReceiveListener = receiver
    }

    interface OTPReceiveListener {
        fun onOTPReceived(otp: String)
        fun onOTPTimeOut()
    }


    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            val message: String
            var otp = ""

            // Only SUCCESS and TIMEOUT reach the listener, and any other status code ends with no
            // callback.
            when ((extras!!.get(SmsRetriever.EXTRA_STATUS) as Status).statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    message = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                    // Extract the 8-digit code from the message
                    var p: Pattern = Pattern.compile("(\\d{8})")
                    var matcher: Matcher = p.matcher(message)
                    if (matcher.find()) {
                        println(matcher.group(1))
                        // If no eight-digit run is found, otp stays empty and the listener still
                        // gets the empty string. For example, "Code 12345678" yields "12345678",
                        // while "123456789" yields "12345678".
                        otp = matcher.group(1) ?: ""
                    }
                    println("message : $otp")
                    this.otpReceiveListener?.onOTPReceived(otp)
                }
                CommonStatusCodes.TIMEOUT -> {
                    this.otpReceiveListener?.onOTPTimeOut()
                }
            }
        }
    }


}
