/*
 * Gson model of a schedule section: three schedule entries, agent commission entries with separate
 * rent variants, and a title.
 */
package app.form3

import com.google.gson.annotations.SerializedName

data class Schedule(
    @SerializedName("FormField")
    private val formField: List<FormField>?,
    @SerializedName("schedule1")
    val schedule1: FormField?,
    @SerializedName("schedule2")
    val schedule2: FormField?,
    @SerializedName("schedule3")
    val schedule3: FormField?,
    @SerializedName("agentCommission")
    val agentCommission: FormField?,
    @SerializedName("agentCommission_sum")
    val agentCommissionSum: FormField?,
    @SerializedName("schedule2_rent")
    val schedule2Rent: FormField?,
    @SerializedName("agentCommission_rent")
    val agentCommissionRent: FormField?,
    @SerializedName("agentCommission_sum_rent")
    val agentCommissionSumRent: FormField?,
    @SerializedName("title")
    val title: String?
)
