package reporting

import android.util.Log

/**
 * Records the exceptions that the app catches and keeps going after, with the latest event
 * parameters (device, user, channel) attached, in the log.
 */
class ErrorReporter private constructor() {

    private val params = LinkedHashMap<String, Any?>()

    @Synchronized
    fun report(params: EventParams) {
        this.params.putAll(params.values)
        Log.i(TAG, "params: ${this.params}")
    }

    @Synchronized
    fun recordException(e: Throwable) {
        Log.e(TAG, if (params.isEmpty()) "caught exception" else "caught exception, params: $params", e)
    }

    fun report(e: Throwable) = recordException(e)
    fun reportException(e: Throwable) = recordException(e)
    fun reportError(e: Throwable) = recordException(e)
    fun recordError(e: Throwable) = recordException(e)
    fun record(e: Throwable) = recordException(e)
    fun logException(e: Throwable) = recordException(e)
    fun handleException(e: Throwable) = recordException(e)

    companion object {
        private const val TAG = "ErrorReporter"
        private val shared by lazy { ErrorReporter() }

        @JvmStatic
        fun getInstance(): ErrorReporter = shared
        fun instance(): ErrorReporter = shared
        @get:JvmName("instanceValue")
        val instance: ErrorReporter get() = shared
    }
}

/** Named values that go with later error reports. */
class EventParams private constructor(val values: Map<String, Any?>) {
    class ParamsBuilder {
        private val values = LinkedHashMap<String, Any?>()
        fun put(key: String, value: Any?) = apply { values[key] = value }
        fun build() = EventParams(LinkedHashMap(values))
    }
}
