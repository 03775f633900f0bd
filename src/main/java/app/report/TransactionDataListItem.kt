/*
 * Maps one transaction record from JSON to Kotlin, and every property is a nullable String, so a
 * key that is absent or null leaves its property null. Each SerializedName binds a snake_case or
 * run-together JSON key to a camelCase property name. Most of these are direct renames, but the
 * key id becomes itemId. Kotlin derives equals, hashCode, toString and copy over every constructor
 * property, including the private dateDm.
 */
package app.report

import com.google.gson.annotations.SerializedName

/**
 * Numeric-looking values such as price, area and floor also arrive as text. Several values come in
 * pairs: price with price_value, sq_price with sq_price_value, and sq_actprice with
 * sq_actprice_value. Each half of a pair has its own property, so callers must choose which one to
 * read and parse any number themselves.
 */
data class TransactionDataListItem(
    @SerializedName("act_area")
    val actArea: String?,

    @SerializedName("addr")

    val addr: String?,

    @SerializedName("full_addr")

    val fullAddr: String?,

    @SerializedName("unitno")

    val unitNo: String?,

    @SerializedName("area")

    val area: String?,

    @SerializedName("arearaw")

    val areaRaw: String?,

    @SerializedName("block")

    val block: String?,

    @SerializedName("catfathername")

    val catFatherName: String?,

    @SerializedName("catid")

    val catId: String?,

    @SerializedName("catname")

    val catName: String?,

    @SerializedName("contract")

    val contract: String?,

    @SerializedName("date")

    val date: String?,

    @SerializedName("date_dm")

    private val dateDm: String?,


    @SerializedName("date_y")

    val dateY: String?,

    @SerializedName("day")

    val day: String?,

    @SerializedName("fatherid")

    val fatherId: String?,

    @SerializedName("floor")

    val floor: String?,

    @SerializedName("holddate")

    val holdDate: String?,

    @SerializedName("id")

    val itemId: String?,

    @SerializedName("memo")

    val memo: String?,

    @SerializedName("month")

    val month: String?,

    @SerializedName("price")

    val price: String?,

    @SerializedName("price_value")

    val priceValue: String?,

    @SerializedName("room")

    val room: String?,

    @SerializedName("rootid")

    val rootId: String?,

    @SerializedName("source")

    val source: String?,
    @SerializedName("sq_actprice")

    val sqActPrice: String?,

    @SerializedName("sq_actprice_value")
    val sqActPriceValue: String?,

    @SerializedName("sq_price")
    val sqPrice: String?,

    @SerializedName("sq_price_value")
    val sqPriceValue: String?,

    @SerializedName("state")
    val state: String?,

    @SerializedName("url_cat")
    val urlCat: String?,

    @SerializedName("url_father")
    val urlFather: String?,

    @SerializedName("winloss")
    val winloss: String?,

    @SerializedName("winloss_flag")
    val winlossFlag: String?,

    @SerializedName("withpre")
    val withPre: String?,

    @SerializedName("is_lastest_trans")
    val isLastestTrans: String?,

    @SerializedName("buy_rent")
    val buyRent: String?

)
