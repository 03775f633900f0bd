/*
 * Gson-mapped agent disclosure section: a title, a FormField list, and the disclosure and
 * interest-description fields under their own keys; all nullable.
 */
package app.form3

import com.google.gson.annotations.SerializedName

data class AgentDisclose(
    @SerializedName("FormField")
    val formField: List<FormField>? = null,
    @SerializedName("agentDisclosure")
    val agentDisclosure: FormField? = null,
    @SerializedName("interestDesc")
    val interestDesc: FormField? = null,
    @SerializedName("title")
    val title: String? = null
)
