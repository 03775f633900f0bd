/*
 * Describes one picture record that Gson reads from JSON, made Parcelable so it can travel in a
 * Bundle or Intent between Android components.
 */
package app.picture2

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class PicItem2(
    @SerializedName("detail_main")
    val detailMain: String,
    @SerializedName("detail_thumbnail")
    val detailThumbnail: String,
    @SerializedName("picture_attr")
    val pictureAttr: String,
    @SerializedName("picture_cover")
    val pictureCover: Int,
    @SerializedName("picture_created_date")
    val pictureCreatedDate: String,
    @SerializedName("picture_filename")
    val pictureFilename: String,
    @SerializedName("picture_id")
    val pictureId: Int,
    @SerializedName("picture_news_id")
    val pictureNewsId: Int,
    @SerializedName("picture_order")
    val pictureOrder: Int,
    @SerializedName("picture_title")
    val pictureTitle: String,
    @SerializedName("picture_title_eng")
    val pictureTitleEng: String,
    @SerializedName("search_main")
    val searchMain: String,
    @SerializedName("search_thumbnail")
    val searchThumbnail: String,
    @SerializedName("target_org_picture_filenames")
    val targetOrgPictureFilenames: List<String>,
    @SerializedName("target_picture_filenames")
    val targetPictureFilenames: List<String>,
    @SerializedName("title")
    val title: String,
    @SerializedName("wed_focus_pic_path")
    val wedFocusPicPath: String
) : Parcelable
