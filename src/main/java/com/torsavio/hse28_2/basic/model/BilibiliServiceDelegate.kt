/*
 * Callback contract delivering a data update as an optional title and URL.
 */
package com.torsavio.hse28_2.basic.model

interface BilibiliServiceDelegate {
    fun didRecieveDataUpdate(title: String?, url: String?)
}
