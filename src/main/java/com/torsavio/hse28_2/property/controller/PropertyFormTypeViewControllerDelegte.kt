/*
 * Lets a later step ask the type step to load a template or reset.
 */
package com.torsavio.hse28_2.property.controller

interface PropertyFormTypeViewControllerDelegte {

    fun didSeletedTemplate(templateId: String)
    fun didResetForm()

}
