package com.torsavio.hse28_2.member.ViewController

import com.torsavio.hse28_2.basic.model.AppConfig
import java.net.InetAddress

/**
 * Throws UnknownHostException on failure rather than returning null.
 */
suspend fun appStartDnsLookup(): Array<InetAddress>? {
    return InetAddress.getAllByName(AppConfig.host)
}
