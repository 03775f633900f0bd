/*
 * Wraps a nullable list of LandordInfo entries as one value.
 */
package com.torsavio.hse28_2.propertyagreement.model.AgreementFormData

data class LandordInfoList(
        val landordInfoList: List<LandordInfo>? = null
)
