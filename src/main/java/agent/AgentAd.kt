/*
 * Gson model pairing a list of Agent records with company details and a group id.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * The private chat visibility value comes from a JSON key unlike its property name.
 */
data class AgentAd(
    @SerializedName("agent")
    val agent: List<Agent>,
    @SerializedName("company")
    val company: Company2,
    @SerializedName("group_id")
    val groupId: Int,
    @SerializedName("midland_chat")
    private val agencyChat: ChatVisibility
)
