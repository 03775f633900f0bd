/*
 * Holds one usage log record as Gson reads it from JSON. Each @SerializedName key maps a
 * snake_case JSON field onto a camelCase property. The usage_logMode key is the one mixed-case
 * exception, so its spelling must match the JSON exactly or the property will not be filled.
 */
package com.torsavio.hse28_2.member.cashcoupon.model.log

import com.google.gson.annotations.SerializedName

/**
 * Every property is a non-null String, including amounts, IDs and usage_time, so any numeric or
 * date handling is left to whoever reads these values. Equality and copy() cover all seventeen
 * fields.
 */
data class PairedUsage(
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
    val usageUserid: String

)
