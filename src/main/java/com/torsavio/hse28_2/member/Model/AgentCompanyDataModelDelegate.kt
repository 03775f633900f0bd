/*
 * Callback contract for a company detail load: one call delivers the company, its HTML text, a
 * count, agent items and optional header navigations, while the other reports errors.
 */
package com.torsavio.hse28_2.member.Model

import ve.Item
import property.PropertyCompanyDetail
import app.search.HeaderNavigationsItem

interface AgentCompanyDataModelDelegate {

    fun didRecieveDataUpdate(
        propertyCompany: PropertyCompanyDetail?,
        companyDetailSubsHtml:String?,
        companyDetailCount:Int?,
        agentList: ArrayList<Item>,
        headerNavigations: List<HeaderNavigationsItem>? = null

    )
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
