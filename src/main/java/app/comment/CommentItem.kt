/*
 * Holds one comment record as Gson builds it from JSON. Each property is tied to its JSON key by
 * @SerializedName, so Kotlin names can change freely but the keys must stay as they are. Every
 * property is nullable, so a key missing from the response leaves null instead of failing.
 */
package app.comment

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender

/**
 * Properties typed Any? take whatever shape the JSON value has, which Gson turns into a String,
 * Double, List or Map, so callers must check the type before use.
 */
data class CommentItem(
    @SerializedName("appCodeString")
    var appCodeString: String?,
    @SerializedName("comment_adid")
    var commentAdid: String?,
    @SerializedName("comment_content")
    var commentContent: String?,
    @SerializedName("comment_date")
    var commentDate: String?,
    @SerializedName("comment_delete")
    var commentDelete: String?,
    @SerializedName("comment_delete_buyer")
    var commentDeleteBuyer: String?,
    @SerializedName("comment_delete_itemowner")
    var commentDeleteItemowner: String?,
    @SerializedName("comment_email")
    var commentEmail: String?,
    @SerializedName("comment_id")
    var commentId: String?,
    @SerializedName("comment_ip")
    var commentIp: String?,
    @SerializedName("comment_name")
    var commentName: String?,
    @SerializedName("comment_owner")
    var commentOwner: String?,
    @SerializedName("comment_phone")
    var commentPhone: String?,
    @SerializedName("comment_receiver")
    var commentReceiver: String?,
    @SerializedName("comment_whatsapp")
    var commentWhatsapp: String?,
    @SerializedName("comment_wechat")
    var commentWechat: String?,
    @SerializedName("CoverPic")
    var coverPic: Any?,
    @SerializedName("desc")
    var desc: Any?,
    @SerializedName("DetailPics")
    var detailPics: List<Any>?,
    @SerializedName("picCount")
    var picCount: Int?,
    @SerializedName("showHtml")
    var showHtml: Any?,
    @SerializedName("title")
    var title: Any?,
    @SerializedName("PropertyDetail")
    var propertyDetail: DetailRender?
)
