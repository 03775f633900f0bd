/*
 * Callback for SMS broadcast results, where success passes a nullable intent.
 */
package com.torsavio.hse28_2.basic.controller.smsverification

import android.content.Intent

interface SmsBroadcastReceiverListener {
    fun onSuccess(intent: Intent?)
    fun onFailure()
}
