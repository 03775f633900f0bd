/*
 * Holds one button's JSON description as Gson reads it. Each property takes the value of the key
 * named in its SerializedName annotation, and a key missing from the payload leaves that property
 * null. The class only carries data: colors, URLs and flags stay as raw strings and booleans, and
 * nothing here acts on them.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable because Gson fills fields by reflection without Kotlin's non-null
 * checks, so callers must handle null for any key. attrs and showHtml are typed Any, so their JSON
 * becomes generic maps, lists, strings, Doubles or booleans, while listModal is parsed into
 * ListModal.
 */
data class DetailChangeCurrencyBtn (
        @SerializedName("add_span_for_word")
        val addSpanForWord: Boolean?,
        @SerializedName("appCodeString")
        val appCodeString: String?,
        @SerializedName("attrs")
        val attrs: List<Any>?,
        @SerializedName("background_color")
        val backgroundColor: String?,
        @SerializedName("background_colorcode")
        val backgroundColorcode: String?,
        @SerializedName("btn_trigger_function_name")
        val btnTriggerFunctionName: String?,
        @SerializedName("class_names")
        val classNames: List<String>?,
        @SerializedName("icon")
        val icon: String?,
        @SerializedName("is_active")
        val isActive: Boolean?,
        @SerializedName("is_closable")
        val isClosable: Boolean?,
        @SerializedName("ListModal")
        val listModal: ListModal?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("open_new_page_when_click_link")
        val openNewPageWhenClickLink: Boolean?,
        @SerializedName("redirect_if_success_url")
        val redirectIfSuccessUrl: String?,
        @SerializedName("send_request_when_click")
        val sendRequestWhenClick: Boolean?,
        @SerializedName("showHtml")
        val showHtml: Any?,
        @SerializedName("show_word")
        val showWord: String?,
        @SerializedName("size")
        val size: String?,
        @SerializedName("text_colorcode")
        val textColorcode: String?,
        @SerializedName("triggerListClassName")
        val triggerListClassName: String?,
        @SerializedName("url")
        val url: String?,
        @SerializedName("value")
        val value: String?
)
