/*
 * Gson model for a news category, where only four fields are typed String and the rest are Any?,
 * so Gson picks their runtime type from the JSON.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * For an Any? property Gson yields a String for JSON text, a Double for any JSON number, a
 * LinkedTreeMap for an object, an ArrayList for an array and null for JSON null, so a news_cat_id
 * of 5 reads back as 5.0, not 5. Gson sets fields by reflection without Kotlin's null checks, so a
 * missing key leaves even the String properties null.
 */
data class NewsCategoryItem(
        @SerializedName("cat_blog_pic_url")
        val catBlogPicUrl: String,
        @SerializedName("cat_name")
        val catName: String,
        @SerializedName("news_article_count")
        val newsArticleCount: Any?,
        @SerializedName("news_background_image")
        val newsBackgroundImage: Any?,
        @SerializedName("news_cat_desc")
        val newsCatDesc: Any?,
        @SerializedName("news_cat_desc_eng")
        val newsCatDescEng: Any?,
        @SerializedName("news_cat_edit_mode")
        val newsCatEditMode: String,
        @SerializedName("news_cat_id")
        val newsCatId: Any?,
        @SerializedName("news_cat_seq")
        val newsCatSeq: Any?,
        @SerializedName("news_cat_show")
        val newsCatShow: Any?,
        @SerializedName("news_catfather_id")
        val newsCatfatherId: Any?,
        @SerializedName("news_catfather_note")
        val newsCatfatherNote: Any?,
        @SerializedName("news_catfather_template")
        val newsCatfatherTemplate: Any?,
        @SerializedName("news_meta_desc")
        val newsMetaDesc: Any?,
        @SerializedName("news_meta_desc_eng")
        val newsMetaDescEng: Any?,
        @SerializedName("news_meta_keywords")
        val newsMetaKeywords: Any?,
        @SerializedName("news_meta_keywords_eng")
        val newsMetaKeywordsEng: Any?,
        @SerializedName("news_rewrite_name")
        val newsRewriteName: Any?,
        @SerializedName("news_vp")
        val newsVp: Any?,
        @SerializedName("news_writer")
        val newsWriter: Any?,
        @SerializedName("search_cat_link")
        val searchCatLink: String
) {
        // Prints each Any? value through its own toString, so numeric fields show Gson's Double
        // form, such as 12.0, and absent keys show null.
        override fun toString(): String {
                return "NewsCategoryItem(catBlogPicUrl=$catBlogPicUrl, catName=$catName, newsArticleCount=$newsArticleCount, newsBackgroundImage=$newsBackgroundImage, newsCatDesc=$newsCatDesc, newsCatDescEng=$newsCatDescEng, newsCatEditMode=$newsCatEditMode, newsCatId=$newsCatId, newsCatSeq=$newsCatSeq, newsCatShow=$newsCatShow, newsCatfatherId=$newsCatfatherId, newsCatfatherNote=$newsCatfatherNote, newsCatfatherTemplate=$newsCatfatherTemplate, newsMetaDesc=$newsMetaDesc, newsMetaDescEng=$newsMetaDescEng, newsMetaKeywords=$newsMetaKeywords, newsMetaKeywordsEng=$newsMetaKeywordsEng, newsRewriteName=$newsRewriteName, newsVp=$newsVp, newsWriter=$newsWriter, searchCatLink=$searchCatLink)"
        }
}
