/*
 * Edit mode asks formDataModel to fetch the ad by adId, and does nothing while that model is null.
 * Every other action passes the controller's held models straight to didRequestData.
 */
package com.torsavio.hse28_2.property.controller

import com.torsavio.hse28_2.property.model.PropertyFormDataModel

class FormDataRequester(private val controller: TestPropertyFormContentViewController) {
    fun request() {
        if (controller.action == PropertyFormDataModel.ACTION.Edit) {
            controller.formDataModel?.requestData(controller.action, controller.adId)
        } else {
            controller.didRequestData(controller.dataModel2, controller.subModel, controller.templateModel)
        }
    }
}
