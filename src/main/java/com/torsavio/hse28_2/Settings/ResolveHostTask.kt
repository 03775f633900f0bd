/*
 * Looks up every address for AppConfig.host; the lookup blocks and throws UnknownHostException if
 * the name cannot be resolved.
 */
package com.torsavio.hse28_2.Settings

import com.torsavio.hse28_2.basic.model.AppConfig
import java.net.InetAddress

class ResolveHostTask {
    fun run(): Array<InetAddress> {
        return InetAddress.getAllByName(AppConfig.host)
    }
}
