/*
 * Gson maps one agent entry of an agency, tying its contact info to group and property-contact
 * ids.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class AgentsDetail(
    @SerializedName("AgentContactInfo")
    val agentContactInfo: AgentContactInfo,
    @SerializedName("group_id")
    val groupId: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("order")
    val order: String,
    @SerializedName("property_contact_id")
    val propertyContactId: String,
    @SerializedName("show")
    val show: String,
    @SerializedName("detail_default_icon")
    val detailDefaultIcon: String
)
