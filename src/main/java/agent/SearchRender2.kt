/*
 * Gson-mapped search result for a property listing: address, cover and logo images, two detail
 * page URLs, developer names, district, entrance date, intro, unit counts and the newest price
 * list. Each property is bound to its JSON key through SerializedName, so renaming a Kotlin
 * property leaves parsing intact while editing a key string changes what is read. Fields such as
 * total_unit and hasYoutube are read as Strings, not numbers or booleans.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * newestPricelist is the only property declared nullable, so readers must handle a result without
 * a price list.
 */
data class SearchRender2(
    @SerializedName("address")
    val address: String,
    @SerializedName("cover_image")
    val coverImage: String,
    @SerializedName("detail_page_url")
    val detailPageUrl: String,
    @SerializedName("detail_page_url_2")
    val detailPageUrl2: String,
    @SerializedName("developer_name_1")
    val developerName1: String,
    @SerializedName("developer_name_full")
    val developerNameFull: String,
    @SerializedName("district")
    val district: String,
    @SerializedName("entrance_date")
    val entranceDate: String,
    @SerializedName("estate_intro")
    val estateIntro: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("logo_image")
    val logoImage: String,
    @SerializedName("newest_pricelist")
    val newestPricelist: NewestPricelist?,
    @SerializedName("sell_unit")
    val sellUnit: String,
    @SerializedName("newproperty_name_1")
    val newpropertyName1: String,
    @SerializedName("newproperty_name_2")
    val newpropertyName2: String,
    @SerializedName("pricelist_str")
    val pricelistStr: String,
    @SerializedName("total_unit")
    val totalUnit: String,
    @SerializedName("hasYoutube")
    val hasYoutube: String
) {
    /**
     * Output is labeled SearchRender and lists every property by hand; a constructor property
     * added later appears here only if also added to this string.
     */
    override fun toString(): String =
        "SearchRender(address=$address, coverImage=$coverImage, detailPageUrl=$detailPageUrl, detailPageUrl2=$detailPageUrl2" +
            ", developerName1=$developerName1, developerNameFull=$developerNameFull, district=$district, entranceDate=$entranceDate" +
            ", estateIntro=$estateIntro, id=$id, logoImage=$logoImage, newestPricelist=$newestPricelist, sellUnit=$sellUnit" +
            ", newpropertyName1=$newpropertyName1, newpropertyName2=$newpropertyName2, pricelistStr=$pricelistStr, totalUnit=$totalUnit" +
            ", hasYoutube=$hasYoutube)"
}
