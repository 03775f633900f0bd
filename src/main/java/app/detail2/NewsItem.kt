/*
 * Holds one news entry from a search response as Gson fills it: article text and ids, category
 * data, YouTube flags and search-display strings, each bound to a JSON key by @SerializedName.
 * Callers can read only the public fields plus coverPicture. The private fields matter only to
 * equals, hashCode and toString, which each cover the same forty-eight fields in the same order.
 * Nested CatBase, CoverPic2, Detail2 and ShareMsgs2 values and the MatchCat list are compared and
 * hashed through their own equals and hashCode. Every lateinit field must have come from the JSON
 * before these methods or any public lateinit getter are used, because reading an unset one
 * throws.
 */
package app.detail2

import com.google.gson.annotations.SerializedName

// GSON Object
class NewsItem {
    // Variables
    @SerializedName("banner")
    private var banner: Any? = null

    @SerializedName("CatBase")
    private lateinit var catBase: CatBase

    @SerializedName("cat_desc")
    private lateinit var catDesc: String

    @SerializedName("cat_name")
    private lateinit var catName: String

    @SerializedName("CoverPic")
    private lateinit var coverPic: CoverPic2
    /**
     * This is a read-only public view of the private coverPic. Reading it before Gson has set
     * coverPic throws UninitializedPropertyAccessException, as with any unset lateinit field.
     */
    val coverPicture get() = coverPic

    @SerializedName("date")
    lateinit var date: String

    @SerializedName("desc")
    private lateinit var desc: String

    @SerializedName("Detail")
    lateinit var detail: Detail2

    /**
     * The Boolean and Int fields have initializers, so a missing key leaves them false or 0 rather
     * than unset.
     */
    @SerializedName("is_mobile")
    private var isMobile: Boolean = false

    @SerializedName("is_wedFocus")
    private var isWedFocus: Boolean = false

    /**
     * This is kept as the raw string under lpics_json. Nothing in this class parses it, so it is
     * compared and printed as plain text.
     */
    @SerializedName("lpics_json")
    private lateinit var lpicsJson: String

    /**
     * Like banner and showHtml, this is typed Any?, so it takes whatever JSON value arrives and
     * stays null when the key is absent.
     */
    @SerializedName("news_approve_id")
    private var newsApproveId: Any? = null

    @SerializedName("news_catid")
    private lateinit var newsCatid: String

    /**
     * Counters such as this one arrive as strings and compare as text, so "7" and "07" make two
     * items unequal.
     */
    @SerializedName("news_click_count")
    private lateinit var newsClickCount: String

    @SerializedName("news_content")
    lateinit var newsContent: String

    @SerializedName("news_content_eng")
    private lateinit var newsContentEng: String

    @SerializedName("news_date")
    private lateinit var newsDate: String

    @SerializedName("news_facebook_status")
    private lateinit var newsFacebookStatus: String

    /**
     * This is nullable with a null default, so a missing news_id is accepted; two null ids count
     * as equal, and a null id hashes as 0.
     */
    @SerializedName("news_id")
    var newsId: String? = null

    @SerializedName("news_init_approval_status")
    private lateinit var newsInitApprovalStatus: String

    @SerializedName("news_internal_image")
    private lateinit var newsInternalImage: String

    @SerializedName("news_show")
    private lateinit var newsShow: String

    @SerializedName("news_source")
    private lateinit var newsSource: String

    @SerializedName("news_title")
    private lateinit var newsTitle: String

    @SerializedName("news_title_eng")
    private lateinit var newsTitleEng: String

    @SerializedName("news_translation_user")
    private lateinit var newsTranslationUser: String

    @SerializedName("news_userid")
    private lateinit var newsUserid: String

    @SerializedName("news_web_focus_id")
    private lateinit var newsWebFocusId: String

    @SerializedName("news_youtube_link")
    private lateinit var newsYoutubeLink: String

    /**
     * This defaults to 0 when the key is absent, which equals cannot tell apart from an explicit
     * 0.
     */
    @SerializedName("picCount")
    private var picCount: Int = 0

    /**
     * The search* fields are public strings readable from outside. Each is lateinit, so if a
     * response lacks one of them, the first read of that field throws.
     */
    @SerializedName("search_cat")
    lateinit var searchCat: String

    @SerializedName("search_desc")
    lateinit var searchDesc: String

    @SerializedName("search_title")
    lateinit var searchTitle: String

    @SerializedName("search_url")
    lateinit var searchUrl: String

    @SerializedName("search_edit_by")
    lateinit var searchEditBy: String

    @SerializedName("search_views")
    lateinit var searchViews: String

    @SerializedName("search_times_ago")
    lateinit var searchTimesAgo: String

    @SerializedName("search_date")
    lateinit var searchDate: String

    @SerializedName("search_share_times")
    lateinit var searchShareTimes: String

    @SerializedName("search_like_times")
    lateinit var searchLikeTimes: String

    @SerializedName("share_msgs")
    private lateinit var shareMsgs: ShareMsgs2

    @SerializedName("showHtml")
    private var showHtml: Any? = null

    @SerializedName("title")
    lateinit var title: String

    @SerializedName("youtube_id")
    private lateinit var youtubeId: String

    /**
     * Although they look like flags, hasYoutube and useBigPicture are typed String, so they take
     * part in equality as text.
     */
    @SerializedName("hasYoutube")
    lateinit var hasYoutube: String

    @SerializedName("useBigPicture")
    lateinit var useBigPicture: String

    @SerializedName("timestamp")
    private lateinit var timestamp: String

    /**
     * This list is null when search_match_cats is absent. Otherwise equality compares list size
     * and then each MatchCat in order through MatchCat.equals.
     */
    @SerializedName("search_match_cats")
    var searchMatchCats: List<MatchCat>? = null
    // Equality
    override fun equals(other: Any?): Boolean {
        // The method returns false at the first field that differs, checking in declaration order.
        // Nullable fields use Kotlin's null-safe !=, so two nulls match.
        if (this === other) return true
        if (other !is NewsItem) return false

        if (banner != other.banner) return false
        // catBase, coverPic, detail and shareMsgs are compared through the equals that their own
        // types define, so those types decide these lines.
        if (catBase != other.catBase) return false
        if (catDesc != other.catDesc) return false
        if (catName != other.catName) return false
        if (coverPic != other.coverPic) return false
        if (date != other.date) return false
        if (desc != other.desc) return false
        if (detail != other.detail) return false
        if (isMobile != other.isMobile) return false
        if (isWedFocus != other.isWedFocus) return false
        if (lpicsJson != other.lpicsJson) return false
        if (newsApproveId != other.newsApproveId) return false
        if (newsCatid != other.newsCatid) return false
        if (newsClickCount != other.newsClickCount) return false
        if (newsContent != other.newsContent) return false
        if (newsContentEng != other.newsContentEng) return false
        if (newsDate != other.newsDate) return false
        if (newsFacebookStatus != other.newsFacebookStatus) return false
        if (newsId != other.newsId) return false
        if (newsInitApprovalStatus != other.newsInitApprovalStatus) return false
        if (newsInternalImage != other.newsInternalImage) return false
        if (newsShow != other.newsShow) return false
        if (newsSource != other.newsSource) return false
        if (newsTitle != other.newsTitle) return false
        if (newsTitleEng != other.newsTitleEng) return false
        if (newsTranslationUser != other.newsTranslationUser) return false
        if (newsUserid != other.newsUserid) return false
        if (newsWebFocusId != other.newsWebFocusId) return false
        if (newsYoutubeLink != other.newsYoutubeLink) return false
        if (picCount != other.picCount) return false
        if (searchCat != other.searchCat) return false
        if (searchDesc != other.searchDesc) return false
        if (searchTitle != other.searchTitle) return false
        if (searchUrl != other.searchUrl) return false
        if (searchEditBy != other.searchEditBy) return false
        if (searchViews != other.searchViews) return false
        if (searchTimesAgo != other.searchTimesAgo) return false
        if (searchDate != other.searchDate) return false
        if (searchShareTimes != other.searchShareTimes) return false
        if (searchLikeTimes != other.searchLikeTimes) return false
        if (shareMsgs != other.shareMsgs) return false
        if (showHtml != other.showHtml) return false
        if (title != other.title) return false
        if (youtubeId != other.youtubeId) return false
        if (hasYoutube != other.hasYoutube) return false
        if (useBigPicture != other.useBigPicture) return false
        if (timestamp != other.timestamp) return false
        if (searchMatchCats != other.searchMatchCats) return false

        return true
    }
    // Hash code
    override fun hashCode(): Int {
        // The chain starts from banner, which may be null. Kotlin's Any?.hashCode() gives 0 for
        // null, so this does not throw, and the same holds for newsApproveId, newsId, showHtml and
        // searchMatchCats.
        var result = banner.hashCode()
        // Each step is result = 31 * result + fieldHash. For example, if banner is null (0) and
        // catBase hashes to 5, the result after this line is 31 * 0 + 5 = 5. Int overflow wraps.
        result = 31 * result + catBase.hashCode()
        result = 31 * result + catDesc.hashCode()
        result = 31 * result + catName.hashCode()
        result = 31 * result + coverPic.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + detail.hashCode()
        result = 31 * result + isMobile.hashCode()
        result = 31 * result + isWedFocus.hashCode()
        result = 31 * result + lpicsJson.hashCode()
        result = 31 * result + newsApproveId.hashCode()
        result = 31 * result + newsCatid.hashCode()
        result = 31 * result + newsClickCount.hashCode()
        result = 31 * result + newsContent.hashCode()
        result = 31 * result + newsContentEng.hashCode()
        result = 31 * result + newsDate.hashCode()
        result = 31 * result + newsFacebookStatus.hashCode()
        result = 31 * result + newsId.hashCode()
        result = 31 * result + newsInitApprovalStatus.hashCode()
        result = 31 * result + newsInternalImage.hashCode()
        result = 31 * result + newsShow.hashCode()
        result = 31 * result + newsSource.hashCode()
        result = 31 * result + newsTitle.hashCode()
        result = 31 * result + newsTitleEng.hashCode()
        result = 31 * result + newsTranslationUser.hashCode()
        result = 31 * result + newsUserid.hashCode()
        result = 31 * result + newsWebFocusId.hashCode()
        result = 31 * result + newsYoutubeLink.hashCode()
        // An Int field adds its own value, so a picCount of 3 adds 3 at this step.
        result = 31 * result + picCount.hashCode()
        result = 31 * result + searchCat.hashCode()
        result = 31 * result + searchDesc.hashCode()
        result = 31 * result + searchTitle.hashCode()
        result = 31 * result + searchUrl.hashCode()
        result = 31 * result + searchEditBy.hashCode()
        result = 31 * result + searchViews.hashCode()
        result = 31 * result + searchTimesAgo.hashCode()
        result = 31 * result + searchDate.hashCode()
        result = 31 * result + searchShareTimes.hashCode()
        result = 31 * result + searchLikeTimes.hashCode()
        result = 31 * result + shareMsgs.hashCode()
        result = 31 * result + showHtml.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + youtubeId.hashCode()
        result = 31 * result + hasYoutube.hashCode()
        result = 31 * result + useBigPicture.hashCode()
        result = 31 * result + timestamp.hashCode()
        // searchMatchCats hashes as 0 when null, and otherwise as the list hash built from each
        // MatchCat.hashCode. This matches the list comparison in equals.
        result = 31 * result + searchMatchCats.hashCode()
        return result
    }
    // Object to string
    override fun toString(): String {
        // Every field is printed, nested objects through their own toString and the full
        // newsContent included, so the string can be long. All lateinit fields must be set, or
        // this throws.
        return "Item(" +
                "banner=$banner, " +
                "catBase=$catBase, " +
                "catDesc=$catDesc, " +
                "catName=$catName, " +
                "coverPic=$coverPic, " +
                "date=$date, " +
                "desc=$desc, " +
                "detail=$detail, " +
                "isMobile=$isMobile, " +
                "isWedFocus=$isWedFocus, " +
                "lpicsJson=$lpicsJson, " +
                "newsApproveId=$newsApproveId, " +
                "newsCatid=$newsCatid, " +
                "newsClickCount=$newsClickCount, " +
                "newsContent=$newsContent, " +
                "newsContentEng=$newsContentEng, " +
                "newsDate=$newsDate, " +
                "newsFacebookStatus=$newsFacebookStatus, " +
                "newsId=$newsId, " +
                "newsInitApprovalStatus=$newsInitApprovalStatus, " +
                "newsInternalImage=$newsInternalImage, " +
                "newsShow=$newsShow, " +
                "newsSource=$newsSource, " +
                "newsTitle=$newsTitle, " +
                "newsTitleEng=$newsTitleEng, " +
                "newsTranslationUser=$newsTranslationUser, " +
                "newsUserid=$newsUserid, " +
                "newsWebFocusId=$newsWebFocusId, " +
                "newsYoutubeLink=$newsYoutubeLink, " +
                "picCount=$picCount, " +
                "searchCat=$searchCat, " +
                "searchDesc=$searchDesc, " +
                "searchTitle=$searchTitle, " +
                "searchUrl=$searchUrl, " +
                "searchEditBy=$searchEditBy, " +
                "searchViews=$searchViews, " +
                "searchTimesAgo=$searchTimesAgo, " +
                "searchDate=$searchDate, " +
                "searchShareTimes=$searchShareTimes, " +
                "searchLikeTimes=$searchLikeTimes, " +
                "shareMsgs=$shareMsgs, " +
                "showHtml=$showHtml, " +
                "title=$title, " +
                "youtubeId=$youtubeId, " +
                "hasYoutube=$hasYoutube, " +
                "useBigPicture=$useBigPicture, " +
                "timestamp=$timestamp, " +
                "searchMatchCats=$searchMatchCats" +
                ")"
    }
}
