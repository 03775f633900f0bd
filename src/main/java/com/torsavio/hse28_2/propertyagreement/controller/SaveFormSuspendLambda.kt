/*
 * Saves or reloads the agreement form by action, then refreshes storeDataModel. New forms go
 * through saveNew, while edit, copy and second-term actions reload through formDataModel with the
 * flag true.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import android.util.Log
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel

internal suspend fun AgreementFormViewController.saveFormSuspendLambda() {
        if (action == AgreementFormDataModel.ACTION.new_) {
            hasSavedData = true
            // setFormTypes runs only when pairs is non-null and non-empty.
            if ((pairs?.size?:0)>0)
            pairs?.let{
                setFormTypes(it)
            }
            formDataModel.saveNew(contactName, tenantName, agencyOption)
            dismissFragmentDialogs()
        } else if (action == AgreementFormDataModel.ACTION.edit) {
            hasSavedData = true
            formDataModel.loadEdit(agreementId, true)
        } else if (action == AgreementFormDataModel.ACTION.copy) {
            hasSavedData = true
            formDataModel.loadCopy(agreementId, true)
        } else if (action == AgreementFormDataModel.ACTION.second_term_tenancy) {
            hasSavedData = true
            formDataModel.loadSecondTerm(agreementId, true)
        } else {
            dismissFragmentDialogs()
        }
        storeDataModel.refresh()
        Log.i(logTag, "withContext done")
    }
