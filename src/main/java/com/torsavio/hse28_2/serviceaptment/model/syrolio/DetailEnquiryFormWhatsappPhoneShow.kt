/*
 * Two untyped lists read by Gson under phones and whatsapp, each null when absent.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class DetailEnquiryFormWhatsappPhoneShow (
        @SerializedName("phones")
        val phones: List<Any>?,
        @SerializedName("whatsapp")
        val whatsapp: List<Any>?
)
