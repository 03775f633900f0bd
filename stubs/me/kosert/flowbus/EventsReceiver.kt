// Stand-in for FlowBus (me.kosert.flowbus, not served here): only the members this app calls.
package me.kosert.flowbus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Subscribes callbacks to events of a bus; callbacks run on the main thread until [unsubscribe]. */
open class EventsReceiver @JvmOverloads constructor(private val bus: FlowBus = GlobalBus) {
    private var scope: CoroutineScope? = null

    private fun scope(): CoroutineScope =
        scope ?: CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).also { scope = it }

    /** Delivers every later event of [clazz], and first the retained one unless [skipRetained]. */
    fun <T : Any> subscribeTo(clazz: Class<T>, skipRetained: Boolean = false, callback: suspend (event: T) -> Unit): EventsReceiver {
        val retained = if (skipRetained) null else bus.getLastEvent(clazz)
        val flow = bus.getFlow(clazz)
        scope().launch {
            retained?.let { callback(it) }
            flow.collect { if (clazz.isInstance(it)) callback(clazz.cast(it)!!) }
        }
        return this
    }

    fun unsubscribe() {
        scope?.cancel()
        scope = null
    }
}
