/*
 * Carries an enquiry form's JSON fields as Gson reads them, matched by each SerializedName key,
 * with absent keys leaving properties null. Dates, the captcha image and header texts stay plain
 * strings, and nothing here parses or decodes them.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * The person count comes under two keys, filled independently: noOfPersons as a nested NoOfPersons
 * object and num_of_persons as a string. id, processed and phoneNoCanWhatsapp are Ints, so a JSON
 * number such as 1.5 makes Gson fail. roomType and roomTypeIdsArr are List<Any>, whose numeric
 * elements arrive as Double. Keys must match the JSON exactly, including
 * second_header_hightlight_str beside second_header_highlight_str_html.
 */
data class DetailEnquiryForm (
        @SerializedName("apartment_id")
        val apartmentId: String?,
        @SerializedName("appCodeString")
        val appCodeString: String?,
        @SerializedName("captcha_base64")
        val captchaBase64: String?,
        @SerializedName("captcha_verify")
        val captchaVerify: String?,
        @SerializedName("checkin_date")
        val checkinDate: String?,
        @SerializedName("checkin_end_date")
        val checkinEndDate: String?,
        @SerializedName("checkin_start_date")
        val checkinStartDate: String?,
        @SerializedName("comment")
        val comment: String?,
        @SerializedName("created_date")
        val createdDate: String?,
        @SerializedName("email")
        val email: String?,
        @SerializedName("enquiry_form_min_start_date")
        val enquiryFormMinStartDate: String?,
        @SerializedName("header_str")
        val headerStr: String?,
        @SerializedName("id")
        val id: Int?,
        @SerializedName("ip_info")
        val ipInfo: String?,
        @SerializedName("mode")
        val mode: String?,
        @SerializedName("name")
        val name: String?,

        @SerializedName("noOfPersons")
        val noOfPersons: NoOfPersons?,

        @SerializedName("num_of_persons")
        val numOfPersons: String?,
        @SerializedName("phone_no")
        val phoneNo: String?,
        @SerializedName("phone_no_can_whatsapp")
        val phoneNoCanWhatsapp: Int?,
        @SerializedName("platform")
        val platform: String?,
        @SerializedName("processed")
        val processed: Int?,
        @SerializedName("roomType")
        val roomType: List<Any>?,
        @SerializedName("room_type_ids")
        val roomTypeIds: String?,
        @SerializedName("room_type_ids_arr")
        val roomTypeIdsArr: List<Any>?,
        @SerializedName("second_header")
        val secondHeader: String?,
        @SerializedName("second_header_highlight_str_html")
        val secondHeaderHighlightStrHtml: String?,
        @SerializedName("second_header_hightlight_str")
        val secondHeaderHightlightStr: String?,
        @SerializedName("second_header_hightlight_str_colorcode")
        val secondHeaderHightlightStrColorcode: String?,
        @SerializedName("showHtml")
        val showHtml: Any?
)
