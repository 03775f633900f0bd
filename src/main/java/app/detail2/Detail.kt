/*
 * Describes one article detail as parsed by Gson, nesting the category record, picture list, share
 * messages, match categories and slider pictures; only the public fields can be read by other
 * code.
 */
package app.detail2

import com.google.gson.annotations.SerializedName

import app.picture.SliderPictures

/**
 * Only matchCats and sliderPictures are declared nullable, so a missing or null key there is
 * expected; share and like counts and timestamp stay as Strings, and lpics_json arrives as an
 * unparsed JSON string.
 */
data class Detail2(
    @SerializedName("CatBase")
    private val catBase: CatBase,
    @SerializedName("cat_desc")
    private val catDesc: String,
    @SerializedName("cat_name")
    private val catName: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("DetailPics")
    private val detailPics: List<DetailPic>,
    @SerializedName("is_mobile")
    private val isMobile: Boolean,
    @SerializedName("is_wedFocus")
    private val isWedFocus: Boolean,
    @SerializedName("lpics_json")
    private val lpicsJson: String,
    @SerializedName("share_msgs")
    val shareMsgs: ShareMsgs2,
    @SerializedName("title")
    val title: String,
    @SerializedName("youtube_id")
    private val youtubeId: String,
    @SerializedName("detail_match_cats")
    val matchCats: List<MatchCat>?,
    @SerializedName("detail_match_cats_str")
    private val detailMatchCatsStr: String,
    @SerializedName("detail_edit_by")
    val detailEditBy: String,
    @SerializedName("detail_times_ago")
    val detailTimesAgo: String,
    @SerializedName("detail_share_times")
    val shareTimes: String,
    @SerializedName("detail_like_times")
    val likeTimes: String,
    @SerializedName("timestamp")
    val timestamp: String,
    @SerializedName("detail_disclaimer_word")
    val detailDisclaimerWord: String,
    @SerializedName("is_click_like_already")
    val isClickLikeAlready: Boolean,
    @SerializedName("SliderPictures")
    val sliderPictures: SliderPictures?
)
