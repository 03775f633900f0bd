/*
 * Keeps a map in a volatile field typed Any, starting empty. The companion's field updater can
 * swap that whole map atomically, and get reads whichever map is current.
 */
package app.collections

import io.ktor.utils.io.InternalAPI
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

@InternalAPI
class AtomicMapHolder<K : Any, V : Any> {

    companion object {
        /**
         * The updater finds the field by the name "current" and its declared type, so renaming or
         * retyping that property makes updater creation fail at runtime.
         */
        val currentUpdater: AtomicReferenceFieldUpdater<AtomicMapHolder<*, *>, Any> =
            AtomicReferenceFieldUpdater.newUpdater<AtomicMapHolder<*, *>, Any>(
                AtomicMapHolder::class.java, Any::class.java, "current"
            )
    }

    @Volatile
    private var current: Any = mapOf<K, V>()

    operator fun get(key: K): V? {
        return (current as Map<K, V>)[key]
    }
}
