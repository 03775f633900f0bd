/*
 * Holds one category record from a JSON response, filled by Gson through the SerializedName keys;
 * every field is private, so outside code only gets equality, hashing, toString and copy from it.
 */
package app.detail2

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this without calling the Kotlin constructor, so a key absent from the JSON leaves
 * its non-null String field null. ChildItems is typed List<Any>, so Gson hands back plain maps,
 * lists, strings and doubles for its elements.
 */
data class CatBase(
    @SerializedName("ChildItems")
    private val childItems: List<Any>,
    @SerializedName("news_article_count")
    private val newsArticleCount: String,
    @SerializedName("news_background_image")
    private val newsBackgroundImage: String,
    @SerializedName("news_cat_desc")
    private val newsCatDesc: String,
    @SerializedName("news_cat_desc_eng")
    private val newsCatDescEng: String,
    @SerializedName("news_cat_id")
    private val newsCatId: String,
    @SerializedName("news_cat_show")
    private val newsCatShow: String,
    @SerializedName("news_catfather_id")
    private val newsCatfatherId: String,
    @SerializedName("news_catfather_note")
    private val newsCatfatherNote: String,
    @SerializedName("news_catfather_template")
    private val newsCatfatherTemplate: String,
    @SerializedName("news_meta_desc")
    private val newsMetaDesc: String,
    @SerializedName("news_meta_desc_eng")
    private val newsMetaDescEng: String,
    @SerializedName("news_meta_keywords")
    private val newsMetaKeywords: String,
    @SerializedName("news_meta_keywords_eng")
    private val newsMetaKeywordsEng: String,
    @SerializedName("news_rewrite_name")
    private val newsRewriteName: String,
    @SerializedName("news_vp")
    private val newsVp: String,
    @SerializedName("news_writer")
    private val newsWriter: String
)
