/*
 * Gson model for one phone entry, with its timestamps, provider and remark, each also present in a
 * detail variant.
 */
package cysavia

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable String, so readers of the three public ones must handle a missing
 * key as null.
 */
data class CysaViaItem(
    @SerializedName("created_datetime")
    val createdDatetime: String?,
    @SerializedName("detail_phone")
    val detailPhone: String?,
    @SerializedName("detail_provide_by")
    private val detailProvideBy: String?,
    @SerializedName("detail_remark")
    private val detailRemark: String?,
    @SerializedName("id")
    private val id: String?,
    @SerializedName("modify_datetime")
    private val modifyDatetime: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("provide_by")
    private val provideBy: String?,
    @SerializedName("remark")
    private val remark: String?
)
