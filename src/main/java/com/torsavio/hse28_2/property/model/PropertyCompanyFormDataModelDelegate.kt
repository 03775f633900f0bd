package com.torsavio.hse28_2.property.model

import app.model3.PropertyCompany as ApprovalItem
// The company profiles go through the contact form's data model (editListType companys_list).

interface PropertyCompanyFormDataModelDelegate {
    fun didSubmitCompany(resultMsg:String?, companyInfo:Any?)
    fun didRecieveDataUpdate(companyInfo:Any?)

    fun didAddCompany(company:ApprovalItem?)
    fun didLoadCompany(company:ApprovalItem?)

    /**
     * tag identifies which request failed, so one delegate can tell apart several request types.
     */
    fun didFailWithError(errorCode: String?, errorMsg:String, fatal: Boolean,redirectTo:String?, dismissVCOnCancel:Boolean?, tag: PropertyContactFormDataModel.TAG?)
}
