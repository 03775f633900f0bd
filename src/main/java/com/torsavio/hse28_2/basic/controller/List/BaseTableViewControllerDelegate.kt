/*
 * Callback through which a list screen reports that its loading has finished.
 */
package com.torsavio.hse28_2.basic.controller.List

interface BaseTableViewControllerDelegate {
    fun didBaseTableViewSuccess(done: Boolean)
}
