/*
 * Gson maps each snake_case JSON key to a camelCase property of a category node, and childItems
 * holds nodes of the same type, so one object can carry a whole category tree of any depth. Every
 * other field is a String, counts and IDs included, so callers must parse numbers themselves. Gson
 * fills fields by reflection, so a missing key can leave a non-null-typed property null at
 * runtime.
 */
package news.category

import com.google.gson.annotations.SerializedName

/**
 * Code walking childItems must handle any nesting depth; a node whose childItems list is empty has
 * no children below it.
 */
data class CatId(
    @SerializedName("ChildItems")
    val childItems: List<CatId>,
    @SerializedName("news_article_count")
    val newsArticleCount: String,
    @SerializedName("news_background_image")
    val newsBackgroundImage: String,
    @SerializedName("news_cat_desc")
    val newsCatDesc: String,
    @SerializedName("news_cat_desc_eng")
    val newsCatDescEng: String,
    @SerializedName("news_cat_id")
    val newsCatId: String,
    @SerializedName("news_cat_show")
    val newsCatShow: String,
    @SerializedName("news_catfather_id")
    val newsCatfatherId: String,
    @SerializedName("news_catfather_note")
    val newsCatfatherNote: String,
    @SerializedName("news_catfather_template")
    val newsCatfatherTemplate: String,
    @SerializedName("news_meta_desc")
    val newsMetaDesc: String,
    @SerializedName("news_meta_desc_eng")
    val newsMetaDescEng: String,
    @SerializedName("news_meta_keywords")
    val newsMetaKeywords: String,
    @SerializedName("news_meta_keywords_eng")
    val newsMetaKeywordsEng: String,
    @SerializedName("news_rewrite_name")
    val newsRewriteName: String,
    @SerializedName("news_vp")
    val newsVp: String,
    @SerializedName("news_writer")
    val newsWriter: String,
    @SerializedName("search_cat_id")
    val searchCatId: String,
    @SerializedName("search_cat_name")
    val searchCatName: String
)
