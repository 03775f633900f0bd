package ui

import com.google.gson.annotations.SerializedName

/** An agency's advertisement on a deal data page: the agency and the agents to contact. */
data class TransDataAgentAd(
    @SerializedName("group")
    val group: AgentAdGroupItem?
)

/** The advertising agency: its companies and its group of contacts. */
data class AgentAdGroupItem(
    @SerializedName("group_id")
    val groupId: String,
    @SerializedName("name")
    val name: String?,
    @SerializedName("subtitle")
    val subtitle: String?,
    @SerializedName("companies")
    val companies: List<AgentAdCompany>?,
    @SerializedName("contact_group")
    val contactGroup: AgentAdContactGroup?
)

data class AgentAdCompany(
    @SerializedName("name")
    val name: String?,
    @SerializedName("license")
    val license: String?,
    @SerializedName("logo_url")
    val logoUrl: String?
)

data class AgentAdContactGroup(
    @SerializedName("contacts")
    val contacts: List<ContactRow>?
)

/** One agent of the group: the agent's contact, the agent's page, and whether WhatsApp is offered ("1"). */
data class ContactRow(
    @SerializedName("contact")
    val contact: AgentAdContact,
    @SerializedName("agent_id")
    val agentId: String,
    @SerializedName("agent_page_url")
    val agentPageUrl: String,
    @SerializedName("show_whatsapp")
    val showWhatsapp: String?
)

/** An agent's name, licence, profile, picture and numbers; callDisabled "1" hides the call button. */
data class AgentAdContact(
    @SerializedName("contact_id")
    val contactId: String?,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("licence")
    val licence: String?,
    @SerializedName("profile")
    val profile: String,
    @SerializedName("avatar_url")
    val avatarUrl: String?,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("whatsapp_phone")
    val whatsappPhone: String,
    @SerializedName("messaging_number")
    val messagingNumber: String?,
    @SerializedName("label")
    val label: String,
    @SerializedName("call_disabled")
    val callDisabled: String?
)
