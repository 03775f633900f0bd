/*
 * Callbacks reporting a new list size and a request to reset.
 */
package com.torsavio.hse28_2.newproperties.Controller

interface NewPropertiesListTableViewControllerDelegate {
    fun didListUpdated(listSize: Int)
    fun reset()
}
