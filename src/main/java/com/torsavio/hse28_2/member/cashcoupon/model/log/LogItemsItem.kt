/*
 * Holds one log entry as Gson reads it from JSON. Each SerializedName keeps its JSON key exactly,
 * whether PascalCase, camelCase or snake_case, so the Kotlin names can differ from the keys.
 */
package com.torsavio.hse28_2.member.cashcoupon.model.log

import com.google.gson.annotations.SerializedName

/**
 * Amounts, ids, times, refund and refill values all arrive as strings, so any arithmetic or date
 * handling must parse them first. Only pairedUsage is nullable and defaults to null. contacts
 * holds a list of Contact objects.
 */
data class LogItemsItem(
    @SerializedName("Contacts")
    val contacts: List<Contact>,
    @SerializedName("isRevertable")
    val isRevertable: Boolean,
    @SerializedName("PairedUsage")
    val pairedUsage: PairedUsage? = null,
    @SerializedName("revertAllowHrLimit")
    val revertAllowHrLimit: Int,
    @SerializedName("usage_adminid")
    val usageAdminid: String,
    @SerializedName("usage_amount")
    val usageAmount: String,
    @SerializedName("usage_env_var")
    val usageEnvVar: String,
    @SerializedName("usage_id")
    val usageId: String,
    @SerializedName("usage_invoice_id")
    val usageInvoiceId: String,
    @SerializedName("usage_ip")
    val usageIp: String,
    @SerializedName("usage_logMode")
    val usageLogMode: String,
    @SerializedName("usage_planid")
    val usagePlanid: String,
    @SerializedName("usage_reference_id")
    val usageReferenceId: String,
    @SerializedName("usage_refill")
    val usageRefill: String,
    @SerializedName("usage_refund")
    val usageRefund: String,
    @SerializedName("usage_remain_amount")
    val usageRemainAmount: String,
    @SerializedName("usage_remark")
    val usageRemark: String,
    @SerializedName("usage_remark_admin")
    val usageRemarkAdmin: String,
    @SerializedName("usage_source")
    val usageSource: String,
    @SerializedName("usage_time")
    val usageTime: String,
    @SerializedName("usage_userid")
    val usageUserid: String,
    @SerializedName("userName")
    val userName: String,
    @SerializedName("usageActionDesc")
    val usageActionDesc: String
)
