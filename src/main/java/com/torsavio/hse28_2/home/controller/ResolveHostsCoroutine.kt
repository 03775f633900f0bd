/*
 * Returns every address of the configured host; a failed lookup throws UnknownHostException to the
 * caller.
 */
package com.torsavio.hse28_2.home.controller

import com.torsavio.hse28_2.basic.model.AppConfig
import java.net.InetAddress

class ResolveHostsCoroutine {
	fun resolve(): Array<InetAddress> = InetAddress.getAllByName(AppConfig.host)
}
