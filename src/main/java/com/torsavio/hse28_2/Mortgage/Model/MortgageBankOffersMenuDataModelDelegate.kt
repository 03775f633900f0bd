package com.torsavio.hse28_2.Mortgage.Model

import app.menu.Menu

/**
 * Told when the bank offers menu has been loaded; menuData may be absent.
 */
interface MortgageBankOffersMenuDataModelDelegate {
    fun didRecieveDataUpdate(menuData: Menu? = null)
}
