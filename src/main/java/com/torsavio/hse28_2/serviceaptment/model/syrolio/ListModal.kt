/*
 * Gson model of a modal list: header and descriptions, a Btn2 list, button visibility flags,
 * closability and size.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * The buttons come from the capitalised key "ListBtns"; every field is nullable, and showHtml,
 * typed Any?, holds whatever JSON type arrives.
 */
data class ListModal(
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("footer_description")
    val footerDescription: String?,
    @SerializedName("header")
    val header: String?,
    @SerializedName("is_closable")
    val isClosable: Boolean?,
    @SerializedName("ListBtns")
    val listBtns: List<Btn2>?,
    @SerializedName("list_type")
    val listType: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("show_approve_btn")
    val showApproveBtn: Boolean?,
    @SerializedName("show_cancel_btn")
    val showCancelBtn: Boolean?,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("size")
    val size: String?
)
