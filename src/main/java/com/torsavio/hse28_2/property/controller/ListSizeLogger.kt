/*
 * Writes two info-level log lines with the sizes of the controller's keywords and sectionNames,
 * tagged with its logTag.
 */
package com.torsavio.hse28_2.property.controller

import android.util.Log

fun logListSizes(controller: TestPropertyFormContentViewController) {
    Log.i(
        controller.logTag(),
        "imagesList:${controller.keywords.size}"
    )
    Log.i(
        controller.logTag(),
        "captionList:${controller.sectionNames.size}"
    )
}
