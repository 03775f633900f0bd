package app.member

import com.google.gson.annotations.SerializedName

/**
 * 會員公告訊息資料模型
 * 內含會員所有與通知消息相關欄位。
 */
data class MemberMessage(
    @SerializedName("active_plan")
    val activePlan: Int?,
    @SerializedName("attachment")
    val attachment: String?,
    @SerializedName("big4_agent")
    val big4Agent: String?,
    @SerializedName("created_datetime")
    val createdDatetime: String?,
    @SerializedName("detail_message")
    val detailMessage: String?,
    @SerializedName("detail_status")
    val detailStatus: Boolean?,
    @SerializedName("detail_status_word")
    val detailStatusWord: String?,
    @SerializedName("detail_title")
    val detailTitle: String?,
    @SerializedName("end_datetime")
    val endDatetime: String?,
    @SerializedName("expired_plan")
    val expiredPlan: Int?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("message_eng")
    val messageEng: String?,
    @SerializedName("non_plan")
    val nonPlan: Int?,
    @SerializedName("start_datetime")
    val startDatetime: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("title_eng")
    val titleEng: String?,
    @SerializedName("updated_datetime")
    val updatedDatetime: String?,
    @SerializedName("detail_links")
    val detailLinks: List<DetailLink>?
)
