/*
 * Callback letting a host refresh the screen named by a tag.
 */
package com.torsavio.hse28_2.Settings

interface Language_Delegate {

	fun doRefreshFragment(className:String)

}
