/*
 * Holds one news article's detail record as Gson decodes it from JSON, each property bound to its
 * JSON key through @SerializedName rather than its Kotlin name. Nested objects decode into
 * NewsCategoryItem, ShareMsgs2 and a list of PicItem2, while fields typed Any? or List<Any> take
 * Gson's generic values. Records of this type reach the rest of the code as the list in
 * NewsMatchValue.
 */
package agent

import app.picture2.PicItem2
import com.google.gson.annotations.SerializedName

/**
 * Keys mix styles (ApprovalCase, news_id, _lpic_get_pic_type), so a property may be renamed freely
 * but its annotation string must match the payload exactly. Any? and List<Any> fields get untyped
 * Gson values: objects become maps, arrays become lists and numbers become Double, so a
 * news_approval_id of 12 arrives as 12.0. lpicsJson stays a raw String and is not parsed here.
 * Look-alike pairs such as content and newsContent, or title and newsTitle, are filled only from
 * their own keys.
 */
data class NewsDetailPageItem(
    @SerializedName("ApprovalCase")
    val approvalCase: Any?,
    @SerializedName("content")
    val content: String,
    @SerializedName("CurrentCategory")
    val currentCategory: Any?,
    @SerializedName("date")
    val date: String,
    @SerializedName("detail_url")
    val detailUrl: String,
    @SerializedName("edit_news_url")
    val editNewsUrl: String,
    @SerializedName("_lpic_get_pic_type")
    val lpicGetPicType: String,
    @SerializedName("lpics_json")
    val lpicsJson: String,
    @SerializedName("news_approval_id")
    val newsApprovalId: Any?,
    @SerializedName("News_CategoryItem")
    val newsCategoryItem: NewsCategoryItem,
    @SerializedName("news_catid")
    val newsCatid: Int,
    @SerializedName("news_click_count")
    val newsClickCount: Int,
    @SerializedName("news_content")
    val newsContent: String,
    @SerializedName("news_content_eng")
    val newsContentEng: String,
    @SerializedName("news_date")
    val newsDate: String,
    @SerializedName("news_id")
    val newsId: Int,
    @SerializedName("news_init_approval_status")
    val newsInitApprovalStatus: Any?,
    @SerializedName("news_internal_image")
    val newsInternalImage: Int,
    @SerializedName("News_PictureItems")
    val newsPictureItems: List<Any>,
    @SerializedName("news_show")
    val newsShow: Int,
    @SerializedName("news_source")
    val newsSource: String,
    @SerializedName("news_title")
    val newsTitle: String,
    @SerializedName("news_title_eng")
    val newsTitleEng: String,
    @SerializedName("news_translation_user")
    val newsTranslationUser: String,
    @SerializedName("news_userid")
    val newsUserid: Int,
    @SerializedName("news_web_focus_id")
    val newsWebFocusId: Int,
    @SerializedName("news_weekday")
    val newsWeekday: String,
    @SerializedName("news_youtube_link")
    val newsYoutubeLink: String,
    @SerializedName("PicItem")
    val picItem: List<PicItem2>,
    @SerializedName("pics")
    val pics: List<Any>,
    @SerializedName("share_msgs")
    val shareMsgs: ShareMsgs2,
    @SerializedName("showHtml")
    val showHtml: String,
    @SerializedName("template_picture_url")
    val templatePictureUrl: Any?,
    @SerializedName("title")
    val title: String,
    @SerializedName("youtube_id")
    val youtubeId: String
)
