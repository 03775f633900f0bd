/*
 * Describes one clickable button as Gson reads it from JSON. Each property is bound to its JSON
 * key by @SerializedName. Every property is nullable, so a key missing from the payload leaves
 * that property null instead of failing the parse. The only behaviour added is a hand-written
 * toString.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * When no no-argument constructor exists, Gson creates instances without calling this one, so
 * Kotlin's null checks and defaults never run; all-nullable types match what a partial payload
 * really yields. Because otherBtn is Any?, Gson fills it with whatever shape arrives, such as a
 * map for a JSON object or a Double for a number. equals, hashCode and copy still cover all 21
 * properties.
 */
data class Btn2(
    @SerializedName("add_span_for_word")
    val addSpanForWord: Boolean?,
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("background_color")
    val backgroundColor: String?,
    @SerializedName("background_colorcode")
    val backgroundColorcode: String?,
    @SerializedName("btn_trigger_function_name")
    val btnTriggerFunctionName: String?,
    @SerializedName("default_hide")
    val defaultHide: Boolean?,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("is_active")
    val isActive: Boolean?,
    @SerializedName("is_closable")
    val isClosable: Boolean?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("open_new_page_when_click_link")
    val openNewPageWhenClickLink: Boolean?,
    @SerializedName("otherBtn")
    val otherBtn: Any?,
    @SerializedName("redirect_if_success_url")
    val redirectIfSuccessUrl: String?,
    @SerializedName("send_request_when_click")
    val sendRequestWhenClick: Boolean?,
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
    val value: String?,
    @SerializedName("stay_day")
    val stayDay: String?
) {
    /**
     * Replaces only the generated text. It starts with Btn( instead of the class name and prints
     * every property in declaration order, with null printed as null.
     */
    override fun toString(): String =
        "Btn(addSpanForWord=$addSpanForWord, appCodeString=$appCodeString, backgroundColor=$backgroundColor, " +
            "backgroundColorcode=$backgroundColorcode, btnTriggerFunctionName=$btnTriggerFunctionName, " +
            "defaultHide=$defaultHide, icon=$icon, isActive=$isActive, isClosable=$isClosable, name=$name, " +
            "openNewPageWhenClickLink=$openNewPageWhenClickLink, otherBtn=$otherBtn, " +
            "redirectIfSuccessUrl=$redirectIfSuccessUrl, sendRequestWhenClick=$sendRequestWhenClick, " +
            "showWord=$showWord, size=$size, textColorcode=$textColorcode, " +
            "triggerListClassName=$triggerListClassName, url=$url, value=$value, stayDay=$stayDay)"
}
