/*
 * Told through didAddContact that the contact form is being left, by finishAfterAdd or a back
 * press.
 */
package com.torsavio.hse28_2.property.controller

interface PropertyContactFormViewControllerDelegte {
    fun didAddContact()
}
