package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.net.ConnectivityManager
import java.net.InetAddress

/**
 * Region check at start-up and in the member screens: whether the addresses that the server's
 * host name resolves to lie in the server's own networks. Those networks are a setting (JVM
 * property app.server.subnets, CIDR blocks separated by commas), not written in the code.
 */
object NetworkResolver {

    /** (within one of the server's networks, the first address checked). */
    fun checkAddresses(addresses: Array<out InetAddress?>): Pair<Boolean, String?> {
        val subnets = System.getProperty("app.server.subnets", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val found = addresses.filterNotNull()
        val match = found.firstOrNull { address -> subnets.any { inSubnet(address, it) } }
        return Pair(match != null, (match ?: found.firstOrNull())?.hostAddress)
    }

    fun checkSubnet(addresses: Array<out InetAddress?>) = checkAddresses(addresses)
    fun resolveAddresses(addresses: Array<out InetAddress?>) = checkAddresses(addresses)
    fun checkReachability(addresses: Array<out InetAddress?>) = checkAddresses(addresses)

    /** The DNS servers of the active network, as addresses. */
    fun getDnsServers(context: Context): List<String> {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val properties = manager?.let { it.getLinkProperties(it.activeNetwork) }
        return properties?.dnsServers?.mapNotNull { it.hostAddress }.orEmpty()
    }

    private fun inSubnet(address: InetAddress, cidr: String): Boolean {
        val base = try {
            InetAddress.getByName(cidr.substringBefore('/'))
        } catch (e: Exception) {
            return false
        }
        val bytes = address.address
        val baseBytes = base.address
        if (bytes.size != baseBytes.size) return false
        val prefix = cidr.substringAfter('/', "").toIntOrNull() ?: (bytes.size * 8)
        for (i in bytes.indices) {
            val bits = (prefix - i * 8).coerceIn(0, 8)
            val mask = (0xFF shl (8 - bits)) and 0xFF
            if ((bytes[i].toInt() and mask) != (baseBytes[i].toInt() and mask)) return false
        }
        return true
    }
}
