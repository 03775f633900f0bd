package com.torsavio.hse28_2.member.ViewController

import com.torsavio.hse28_2.basic.model.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetAddress

/**
 * Suspends while the lookup runs on the IO dispatcher, and throws UnknownHostException if the
 * host cannot be resolved.
 */
suspend fun dnsLookup(): Array<InetAddress>? {
    return withContext(Dispatchers.IO) { InetAddress.getAllByName(AppConfig.host) }
}
