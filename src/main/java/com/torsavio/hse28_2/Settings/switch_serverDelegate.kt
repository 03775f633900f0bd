/*
 * Callback invoked after the switch-server screen saves a chosen server.
 */
package com.torsavio.hse28_2.Settings

interface switch_serverDelegate {
    fun didSelectedServer()
}
