/*
 * Lists personal and company kinds, each paired with its string in value.
 */
package com.torsavio.hse28_2.propertyagreement.model.AgreementFormData

enum class TYPE(val value: String) {
    personal("personal"),
    company("company")
}
