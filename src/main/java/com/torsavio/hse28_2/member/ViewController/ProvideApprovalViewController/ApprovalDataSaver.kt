/*
 * Requests data for the controller's URL through its model; it does nothing if the URL is null or
 * empty or the model is null.
 */
package com.torsavio.hse28_2.member.ViewController

suspend fun approvalDataSaver(controller: ProvideApprovalViewController) {
    if ((controller.url?.length ?: 0) > 0) {
        controller.musicGroupdModel?.requestData(controller.url!!)
    }
}
