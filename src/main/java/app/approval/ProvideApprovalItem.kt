/*
 * Describes one approval entry read by Gson: the nested ApprovalPicForm, the message texts and
 * URLs shown around it, and owner and user identifiers. Every field is nullable with a null
 * default, so missing keys stay null.
 */
package app.approval

import com.google.gson.annotations.SerializedName

/**
 * Pics and showHtml are typed Any, so Gson fills them with its generic JSON types (maps, lists,
 * strings, doubles) and callers must cast them.
 */
data class ProvideApprovalItem(

    @field:SerializedName("approvalPicForm")
    val approvalPicForm: ApprovalPicForm? = null,

    @field:SerializedName("ad_id")
    val adId: String? = null,

    @field:SerializedName("appCodeString")
    val appCodeString: String? = null,

    @field:SerializedName("detail_footer_message")
    val detailFooterMessage: String? = null,

    @field:SerializedName("detail_message_content")
    val detailMessageContent: String? = null,

    @field:SerializedName("detail_message_title")
    val detailMessageTitle: String? = null,

    @field:SerializedName("detail_submit_success_message")
    val detailSubmitSuccessMessage: String? = null,

    @field:SerializedName("is_owner")
    val isOwner: Boolean? = null,

    @field:SerializedName("pic_form_desc")
    val picFormDesc: String? = null,

    @field:SerializedName("Pics")
    val pics: List<Any?>? = null,

    @field:SerializedName("showHtml")
    val showHtml: Any? = null,

    @field:SerializedName("submit_approval_form_url")
    val submitApprovalFormUrl: String? = null,

    @field:SerializedName("user_id")
    val userId: Int? = null,

    @field:SerializedName("whatsapp_url")
    val whatsappUrl: String? = null,

    @field:SerializedName("whatsapp_url_word")
    private val whatsappUrlWord: String? = null
)
