// Stand-in for FlowBus (me.kosert.flowbus, not served here): only the members this app calls.
package me.kosert.flowbus

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Unsubscribes the receiver when [lifecycleOwner] is destroyed. */
fun EventsReceiver.bindLifecycle(lifecycleOwner: LifecycleOwner): EventsReceiver {
    lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            unsubscribe()
            owner.lifecycle.removeObserver(this)
        }
    })
    return this
}
