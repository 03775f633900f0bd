/*
 * A single callback, didAddCompany, for the object that owns the company form.
 */
package com.torsavio.hse28_2.property.controller

interface PropertyCompanyFormViewControllerDelegte {
    fun didAddCompany()
}
