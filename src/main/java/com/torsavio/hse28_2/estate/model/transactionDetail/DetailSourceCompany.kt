/*
 * Holds a source company's name and agent-page URL, each paired with a matching word string, all
 * read by Gson from snake_case JSON keys and nullable.
 */
package com.torsavio.hse28_2.estate.model.transactionDetail

import com.google.gson.annotations.SerializedName

data class DetailSourceCompany (
    @SerializedName("detail_company_name")
    val detailCompanyName: String?,

    @SerializedName("detail_agent_page_url")
    val detailAgentPageUrl: String?,

    @SerializedName("detail_company_name_word")
    val detailCompanyNameWord: String?,

    @SerializedName("detail_agent_page_url_word")
    val detailAgentPageUrlWord: String?
)
