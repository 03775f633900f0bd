/*
 * Describes one button as Gson decodes it from a JSON object. The SerializedName annotations map
 * snake_case, camelCase and capitalised keys onto private fields, and the nested attrs object is
 * decoded into Attrs. Every field is nullable, so a key that is absent from the JSON leaves its
 * field null. equals, hashCode and toString each walk the same 22 fields in the same order, and
 * for the nested part they defer to Attrs. A new field must therefore be added to all three, or
 * equality and hashing stop agreeing.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

class MoreButton {
    /**
     * Using Boolean? rather than Boolean keeps an absent key apart from an explicit false. The
     * other flag fields follow the same pattern.
     */
    @SerializedName("add_span_for_word")
    private var addSpanForWord: Boolean? = null

    @SerializedName("appCodeString")
    private var appCodeString: String? = null

    /**
     * Decoded as a nested Attrs object, so Attrs' own equals and hashCode feed into this class's
     * results.
     */
    @SerializedName("attrs")
    private var attrs: Attrs? = null

    @SerializedName("background_color")
    private var backgroundColor: String? = null

    /**
     * The JSON key is spelled with a lowercase colorcode while the field uses camel case. Only the
     * annotation string decides which key is read, so renaming the field leaves decoding
     * unchanged.
     */
    @SerializedName("background_colorcode")
    private var backgroundColorCode: String? = null

    @SerializedName("btn_trigger_function_name")
    private var btnTriggerFunctionName: String? = null

    /**
     * Gson builds this list from a JSON array of strings. A missing key leaves null rather than an
     * empty list, and list equality compares the elements in order.
     */
    @SerializedName("class_names")
    private var classNames: List<String>? = null

    @SerializedName("icon")
    private var icon: String? = null

    @SerializedName("is_active")
    private var isActive: Boolean? = null

    @SerializedName("is_closable")
    private var isClosable: Boolean? = null

    /**
     * Typed as Any?, so Gson stores whatever JSON shape arrives in its generic form: a map for an
     * object, a list for an array, a Double for a number. equals then compares those structures.
     */
    @SerializedName("ListModal")
    private var listModal: Any? = null

    @SerializedName("name")
    private var name: String? = null

    @SerializedName("open_new_page_when_click_link")
    private var openNewPageWhenClickLink: Boolean? = null

    @SerializedName("redirect_if_success_url")
    private var redirectIfSuccessUrl: String? = null

    @SerializedName("send_request_when_click")
    private var sendRequestWhenClick: Boolean? = null

    /**
     * Untyped in the same way as listModal, so its value may be a string, number, map or list,
     * depending on the JSON.
     */
    @SerializedName("showHtml")
    private var showHtml: Any? = null

    @SerializedName("show_word")
    private var showWord: String? = null

    @SerializedName("size")
    private var size: String? = null

    @SerializedName("text_colorcode")
    private var textColorCode: String? = null

    @SerializedName("triggerListClassName")
    private var triggerListClassName: String? = null

    @SerializedName("url")
    private var url: String? = null

    @SerializedName("value")
    private var value: String? = null

    /**
     * Equal only when all 22 fields match pairwise, with null matching null. The chain returns
     * false at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MoreButton) return false
        if (addSpanForWord != other.addSpanForWord) return false
        if (appCodeString != other.appCodeString) return false
        if (attrs != other.attrs) return false
        if (backgroundColor != other.backgroundColor) return false
        if (backgroundColorCode != other.backgroundColorCode) return false
        if (btnTriggerFunctionName != other.btnTriggerFunctionName) return false
        if (classNames != other.classNames) return false
        if (icon != other.icon) return false
        if (isActive != other.isActive) return false
        if (isClosable != other.isClosable) return false
        if (listModal != other.listModal) return false
        if (name != other.name) return false
        if (openNewPageWhenClickLink != other.openNewPageWhenClickLink) return false
        if (redirectIfSuccessUrl != other.redirectIfSuccessUrl) return false
        if (sendRequestWhenClick != other.sendRequestWhenClick) return false
        if (showHtml != other.showHtml) return false
        if (showWord != other.showWord) return false
        if (size != other.size) return false
        if (textColorCode != other.textColorCode) return false
        if (triggerListClassName != other.triggerListClassName) return false
        if (url != other.url) return false
        if (value != other.value) return false

        return true
    }

    /**
     * Folds each field in declaration order as 31 * result + h, using 0 for null. For example, a
     * button with only name set hashes to name.hashCode() times 31 to the power of the ten later
     * fields, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = if (addSpanForWord != null) addSpanForWord.hashCode() else 0
        result = 31 * result + if (appCodeString != null) appCodeString.hashCode() else 0
        result = 31 * result + if (attrs != null) attrs.hashCode() else 0
        result = 31 * result + if (backgroundColor != null) backgroundColor.hashCode() else 0
        result = 31 * result + if (backgroundColorCode != null) backgroundColorCode.hashCode() else 0
        result = 31 * result + if (btnTriggerFunctionName != null) btnTriggerFunctionName.hashCode() else 0
        result = 31 * result + if (classNames != null) classNames.hashCode() else 0
        result = 31 * result + if (icon != null) icon.hashCode() else 0
        result = 31 * result + if (isActive != null) isActive.hashCode() else 0
        result = 31 * result + if (isClosable != null) isClosable.hashCode() else 0
        result = 31 * result + if (listModal != null) listModal.hashCode() else 0
        result = 31 * result + if (name != null) name.hashCode() else 0
        result = 31 * result + if (openNewPageWhenClickLink != null) openNewPageWhenClickLink.hashCode() else 0
        result = 31 * result + if (redirectIfSuccessUrl != null) redirectIfSuccessUrl.hashCode() else 0
        result = 31 * result + if (sendRequestWhenClick != null) sendRequestWhenClick.hashCode() else 0
        result = 31 * result + if (showHtml != null) showHtml.hashCode() else 0
        result = 31 * result + if (showWord != null) showWord.hashCode() else 0
        result = 31 * result + if (size != null) size.hashCode() else 0
        result = 31 * result + if (textColorCode != null) textColorCode.hashCode() else 0
        result = 31 * result + if (triggerListClassName != null) triggerListClassName.hashCode() else 0
        result = 31 * result + if (url != null) url.hashCode() else 0
        result = 31 * result + if (value != null) value.hashCode() else 0
        return result
    }

    /**
     * Labels the output MoreBtn and spells two field labels with a lowercase colorcode, so log
     * text does not match the property names exactly.
     */
    override fun toString(): String {
        return "MoreBtn(addSpanForWord=" + addSpanForWord + ", " +
                "appCodeString=" + appCodeString + ", " +
                "attrs=" + attrs + ", " +
                "backgroundColor=" + backgroundColor + ", " +
                "backgroundColorcode=" + backgroundColorCode + ", " +
                "btnTriggerFunctionName=" + btnTriggerFunctionName + ", " +
                "classNames=" + classNames + ", " +
                "icon=" + icon + ", " +
                "isActive=" + isActive + ", " +
                "isClosable=" + isClosable + ", " +
                "listModal=" + listModal + ", " +
                "name=" + name + ", " +
                "openNewPageWhenClickLink=" + openNewPageWhenClickLink + ", " +
                "redirectIfSuccessUrl=" + redirectIfSuccessUrl + ", " +
                "sendRequestWhenClick=" + sendRequestWhenClick + ", " +
                "showHtml=" + showHtml + ", " +
                "showWord=" + showWord + ", " +
                "size=" + size + ", " +
                "textColorcode=" + textColorCode + ", " +
                "triggerListClassName=" + triggerListClassName + ", " +
                "url=" + url + ", " +
                "value=" + value + ")"
    }
}
