/*
 * Looks up all addresses of AppConfig.host; throws UnknownHostException if unresolvable.
 */
package com.torsavio.hse28_2.Settings

import com.torsavio.hse28_2.basic.model.AppConfig
import java.net.InetAddress

internal fun resolveHostAddresses(): Array<InetAddress?> = InetAddress.getAllByName(AppConfig.host)
