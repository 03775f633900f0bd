/*
 * Holds one ad pair record parsed from JSON by Gson, carrying a nested CallInfo object and the id
 * of its ad group. It is Parcelable so it can be passed between Android components.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only callInfoOrder is declared nullable. Gson still sets any other missing key to null through
 * reflection, so the non-null types do not guard against absent keys.
 */
@Parcelize
data class AdPair(
    @SerializedName("ad_group_id")
    val adGroupId: String,
    @SerializedName("CallInfo")
    val callInfo: CallInfo,
    @SerializedName("CallInfo_Order")
    val callInfoOrder: List<String>?,
    @SerializedName("created_date")
    val createdDate: String,
    @SerializedName("detail_avatar_pic_path")
    val detailAvatarPicPath: String,
    @SerializedName("detail_license")
    val detailLicense: String,
    @SerializedName("detail_name")
    val detailName: String,
    @SerializedName("detail_name_2")
    val detailName2: String,
    @SerializedName("end_date")
    val endDate: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("modified_date")
    val modifiedDate: String,
    @SerializedName("order")
    val order: String,
    @SerializedName("property_contact_id")
    val propertyContactId: String,
    @SerializedName("show")
    val show: String,
    @SerializedName("start_date")
    val startDate: String,
    @SerializedName("detail_default_icon")
    val detailDefaultIcon: String,
    @SerializedName("detail_wechat_qrcode_base64")
    val detailWechatQrcodeBase64: String,
) : Parcelable
