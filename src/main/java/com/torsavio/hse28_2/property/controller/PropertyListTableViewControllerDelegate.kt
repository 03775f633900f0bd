/*
 * Callbacks a property list uses to notify its host of loaded data and visibility changes.
 */
package com.torsavio.hse28_2.property.controller

interface PropertyListTableViewControllerDelegate {
    fun didLoadListData()

    fun didEnableVisitNFav()

    fun didShowOutputPosterBox(isShow : Boolean)

    fun simpleCompanyInfo(isDownwards : Boolean)
}
