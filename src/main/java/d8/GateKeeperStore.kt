/*
 * Caches flags per app id, with each app's flags keyed by name. A put replaces that app's whole
 * set at once, and a get reads a copy of it.
 */
package d8

import java.util.concurrent.ConcurrentHashMap

class GateKeeperStore {
    private val gateKeepersByApp = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getGateKeepers(appId: String): List<GateKeeper>? {
        // Returns null for an unknown app id. The list is a new copy in hash-map order, not in the
        // order the flags were put.
        return gateKeepersByApp[appId]?.values?.toList()
    }

    fun putGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val cache = ConcurrentHashMap<String, GateKeeper>()
        // When two flags share a name, the later one in the list wins.
        gateKeeperList.forEach { g -> cache[g.name] = g }
        gateKeepersByApp[appId] = cache
    }
}
