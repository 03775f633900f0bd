/*
 * Reruns the building data search for the controller's current catId, doing nothing while catId or
 * valuationDataModel is null.
 */
package com.torsavio.hse28_2.property.controller

import com.torsavio.hse28_2.property.model.ValuationDetailDataModel

class ValuationDetailUpdater(private val controller: ValuationDetailViewController) {
    fun update() {
        val catId = controller.catId
        if (catId != null) {
            controller.valuationDataModel?.searchBuildingData(catId)
        }
    }
}
