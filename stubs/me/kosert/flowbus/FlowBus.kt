// Stand-in for FlowBus (me.kosert.flowbus, not served here): only the members this app calls.
package me.kosert.flowbus

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Event bus: one flow per event class; the last event of each class is retained for late subscribers. */
open class FlowBus {
    private val flows = mutableMapOf<Class<*>, MutableSharedFlow<Any>>()
    private val retained = mutableMapOf<Class<*>, Any>()

    @Synchronized
    private fun flowOf(clazz: Class<*>): MutableSharedFlow<Any> =
        flows.getOrPut(clazz) { MutableSharedFlow(extraBufferCapacity = 64) }

    @Synchronized
    fun <T : Any> getFlow(clazz: Class<T>): SharedFlow<Any> = flowOf(clazz).asSharedFlow()

    @Synchronized
    fun <T : Any> getLastEvent(clazz: Class<T>): T? = clazz.cast(retained[clazz])

    @Synchronized
    fun <T : Any> post(event: T, retain: Boolean = true) {
        if (retain) retained[event.javaClass] = event else retained.remove(event.javaClass)
        flowOf(event.javaClass).tryEmit(event)
    }

    @Synchronized
    fun <T : Any> dropEvent(clazz: Class<T>) {
        retained.remove(clazz)
    }
}

object GlobalBus : FlowBus()
