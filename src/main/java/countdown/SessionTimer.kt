/*
 * Keeps one shared countdown in a companion object: startTimer swaps in a new CountDownTimer of
 * the requested length, its callbacks keep running and lastTickMillis current, and stopTimer
 * cancels it.
 */
package countdown

import android.os.CountDownTimer
import android.util.Log

class SessionTimer {
    internal companion object TimerController {
        val timeoutMillis = 18000L

        /**
         * Built with the 18000 ms default and one-second ticks but never started here; startTimer
         * cancels and replaces it.
         */
        var timer: CountDownTimer = object :
            CountDownTimer(timeoutMillis, 1000) {

            // Callback fired on regular interval
            override fun onTick(p0: Long) {
                running = true
                // Remaining milliseconds of the countdown, read by nothing in this class.
                lastTickMillis = p0
            }

            override fun onFinish() {
                running = false
                Log.i("Timer", "onFinish")
            }
        }

        var running = false

        var lastTickMillis = 0L

        var startCount = 0

        fun stopTimer(){
            // Cancel only when flagged running; onTick sets the flag and onFinish clears it.
            if(running) {
                running = false
                timer.cancel()
            }
        }

        fun startTimer(millis:Long){
            // Counted on every call, including calls ignored because a countdown is already
            // running.
            startCount++
            if(running.not()) {
                timer.cancel()
                timer = object :
                    CountDownTimer(millis, 1000) {

                    // Callback fired on regular interval
                    override fun onTick(p0: Long) {
                        running = true
                        lastTickMillis = p0
                    }

                    override fun onFinish() {
                        running = false
                        Log.i("Timer", "onFinish")
                    }
                }
                timer.start()
            }
        }
    }
}
