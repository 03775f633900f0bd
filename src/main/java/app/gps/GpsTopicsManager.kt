package app.gps

import fensatix.FensaTix
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object GpsTopicsManager {
    private val TAG = GpsTopicsManager::class.java.toString()
    private val executor = lazy(Executors::newCachedThreadPool)
    private val started = AtomicBoolean(false)
    @JvmStatic
    fun start() {
        // Returns early while FensaTix reports this class as shielded.
        if (FensaTix.isShielded(this::class.java)) {
            return
        }
        // Failures go to FensaTix instead of reaching the caller.
        try {
            started.set(true)
        } catch (t: Throwable) {
            FensaTix.report(t, this::class.java)
        }
    }


}
