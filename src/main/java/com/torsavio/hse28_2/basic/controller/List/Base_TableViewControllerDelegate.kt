/*
 * Callback through which a list screen reports that its loading has finished, with a done flag.
 */
package com.torsavio.hse28_2.basic.controller.List

interface Base_TableViewControllerDelegate {
    fun didBaseTableViewSuccess(done: Boolean)
}
