/*
 * Builds the submission fields for an agreement form and asks the user to confirm before sending
 * them. Pairs are appended in a fixed sequence: the agreement id, optional split assessment-number
 * parts, name and agency choices, JSON contact lists, then the remaining personal options. Nothing
 * reaches formDataModel.submit until the dialog's confirm button is pressed.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import android.app.AlertDialog
import android.util.Log
import com.torsavio.hse28_2.basic.model.dismissProgress
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import hk.com.squarefoot.app.R

internal suspend fun AgreementFormViewController.confirmSubmitSuspendLambda(formData: MutableList<Pair<String, String>>) {
        // list is the same object as formData, so every pair added here also lands in the caller's
        // list, and the final log counts them.
        val list = formData

            // New and copied agreements send id "0"; any other action sends the stored agreement
            // id, or an empty string when propertyInfo or its id is null.
            if (action == AgreementFormDataModel.ACTION.new_ || action == AgreementFormDataModel.ACTION.copy) {
                list.add(Pair("property_agreement_id", "0"))
            } else {
                list.add(Pair("property_agreement_id", propertyInfo?.agreementId ?: ""))
            }
            // The split assessment fields are added only when the show_assessment_section option
            // exists with value "1".
            personalOptions?.find { it.first == "show_assessment_section" }?.let {
                if (it.second!=null && it.second =="1"){
       personalOptions?.find { it.first == AgreementInfoViewController.FormTag.lease_assessment_no.value }?.second?.apply {
           // Example: "1-2-3-4-5" yields lease_assessment_no_1 through _5 holding 1 to 5; parts
           // beyond the fifth are dropped, and fewer than five parts add nothing.
           this.split("-").let {
               // the assessment number is stored as five dash-separated parts
               if (it.size > 4) {
                   val one = it.get(0)
                   val two = it.get(1)
                   val three = it.get(2)
                   val four = it.get(3)
                   val five = it.get(4)

                   list.add(Pair("lease_assessment_no_1", one))
                   list.add(Pair("lease_assessment_no_2", two))
                   list.add(Pair("lease_assessment_no_3", three))
                   list.add(Pair("lease_assessment_no_4", four))
                   list.add(Pair("lease_assessment_no_5", five))
               }
           }
       }
                }
            }
            list.add(Pair("agreementBuyRents", contactName.orEmpty()))
            list.add(Pair("agreementLeaseType", tenantName.orEmpty()))
            list.add(Pair("isWithAgency", agencyOption.orEmpty()))
            list.add(Pair("landlordContacts", this.landlordContacts.toJsonString().orEmpty()))
            list.add(Pair("tenantContacts", this.tenantContacts.toJsonString().orEmpty()))
            if (agencyOption.equals("on")) {
                list.add(Pair("agencyContacts", this.buyRentOptions.toJsonString().orEmpty()))
            }
            // Remaining personal options are copied except the listed keys, so none of those keys
            // is sent as a raw entry.
            personalOptions?.let { list.addAll(it.filter {it.first !in listOf("AdEstateInputType", "previous_ar2_form_number", "show_assessment_section",
                "lease_assessment_no",
            "secondTermAgreementData", "securityMaxBondNotes")}) }

        requireContext()?.let {
            AlertDialog.Builder(it).apply {
                setMessage(getString(R.string.common_confirmation_n, getString(R.string.common_submit)))
                // Confirming dismisses the progress indicator, then submits the current action
                // with the assembled list.
                setPositiveButton(requireContext().getString(R.string.common_confirm)) { dialog, which ->
                    dismissProgress()
                    formDataModel.submit(action, list)
                }
                setNegativeButton(requireContext().getString(R.string.common_cancel)) { _, _ ->

                }
                // Back presses and outside taps cannot close the dialog; cancel closes it without
                // submitting.
                setCancelable(false)
            }.create().show()
        }
        Log.i(logTag, "formData: ${formData.size}")
    }
