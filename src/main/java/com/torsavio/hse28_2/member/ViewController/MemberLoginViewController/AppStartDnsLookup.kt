/*
 * Resolves all addresses of the configured host on the IO dispatcher; an unresolvable host throws
 * UnknownHostException instead of returning null.
 */
package com.torsavio.hse28_2.member.ViewController

import com.torsavio.hse28_2.basic.model.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetAddress

suspend fun appStartDnsLookup(): Array<InetAddress>? {
    return withContext(Dispatchers.IO) { InetAddress.getAllByName(AppConfig.host) }
}
