/*
 * Copies the controller's buy and rent label texts onto its label views, skipping null views.
 */
package com.torsavio.hse28_2.home.controller

class UpdateLabelsCoroutine(
    private val controller: HomeViewController
) {
    fun updateLabels(){
        controller.buyLabel?.text = controller.buyLabelText
        controller.rentLabel?.text = controller.rentLabelText
    }
}
