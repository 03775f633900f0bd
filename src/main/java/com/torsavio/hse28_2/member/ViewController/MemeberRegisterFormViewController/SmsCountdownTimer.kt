/*
 * Counts down an SMS resend delay in one-second ticks, writes the remaining seconds to the
 * register form controller, and re-enables sending when it finishes.
 */
package com.torsavio.hse28_2.member.ViewController

import android.os.CountDownTimer

class SmsCountdownTimer(private val controller: MemeberRegisterFormViewController, duration: Long) : CountDownTimer(duration, 1000) {

    override fun onFinish() {
        if (controller.isAdded) {
            controller.canSendSms = true
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        if (controller.isAdded) {
            // Integer division truncates the remaining time, so 4999 ms shows as 4.
            controller.resendSeconds = "${millisUntilFinished / 1000}"
        }
    }
}
