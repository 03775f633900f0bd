package com.torsavio.hse28_2.member.ViewController

import com.torsavio.hse28_2.basic.model.AppConfig
import java.net.InetAddress

/**
 * Blocks for the lookup and throws UnknownHostException if the host cannot be resolved.
 */
suspend fun dnsLookup(): Array<InetAddress>? {
    return InetAddress.getAllByName(AppConfig.host)
}
