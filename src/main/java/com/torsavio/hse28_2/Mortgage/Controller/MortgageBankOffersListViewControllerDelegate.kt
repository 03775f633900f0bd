/*
 * Declares one callback for a loaded menu, whose argument defaults to null.
 */
package com.torsavio.hse28_2.Mortgage.Controller

import app.menu.Menu

interface MortgageBankOffersListViewControllerDelegate {
    fun didLoadMenu(menu: Menu? = null)
}
