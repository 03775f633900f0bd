/*
 * Waits half a second, then reads the trimmed AdCat field text. It gives up if the coroutine was
 * cancelled or a newer request sequence number was issued during the wait. Otherwise it stores the
 * text as the selected template and installs a fresh content-form data model that searches by that
 * category name.
 */
package com.torsavio.hse28_2.property.controller

import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.property.model.PropertyContentForm_DataModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

class AdCategoryUpdater(
    private val controller: TestPropertyFormContentViewController,
    private val mySeq: Int
) {
    suspend fun update(scope: CoroutineScope) {
        delay(500)
        val formBuilder = controller.formBuilder
        val adCatElement = formBuilder.getElement(TestPropertyFormContentViewController.FormTag.AdCat.ordinal) as FormCustomEditTextElement
        val displayText = adCatElement.R().orEmpty().trim()

        scope.ensureActive()
        // A newer request has started since this one was scheduled
        if (mySeq != controller.requestSequence) return

        val estateText = controller.estate?.text?.trim()
        // Blank text, text equal to the current templateId, and text equal to the trimmed estate
        // field all skip the search, so nothing is rebuilt.
        if (displayText.isNotEmpty() && displayText != controller.templateId && estateText != displayText) {
            controller.selectedTemplate = displayText
            AppUtils.safeContext(controller)?.let { ctx ->
                controller.contentFormModel = PropertyContentForm_DataModel(ctx).apply {
                    delegate = controller
                    searchCatname(displayText)
                }
            }
        }
    }
}
