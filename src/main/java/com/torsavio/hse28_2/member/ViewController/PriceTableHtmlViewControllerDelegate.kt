/*
 * Declares a single no-argument callback named for web view loading.
 */
package com.torsavio.hse28_2.member.ViewController

interface PriceTableHtmlViewControllerDelegate {
    fun didLoadWebView()
}
