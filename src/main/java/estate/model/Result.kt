/*
 * Gson-mapped record of a category's figures, with each field bound to the JSON key named in its
 * annotation. Everything except appPointer and previousDealTrend is kept as a string exactly as
 * received. previousDealTrend holds another Result of the same shape and is nullable, which lets
 * the nesting end.
 */
package estate.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Result(@SerializedName("AppPointer") val appPointer:AppPointer,
                  @SerializedName("cat_id") val catId:String,
                  @SerializedName("cat_name") val catName:String,
                  @SerializedName("count") val count:String,
                  @SerializedName("detail_url") val detailUrl:String,
                  @SerializedName("percentage") val percentage:String,
                  @SerializedName("percentage_add_sub") val percentageAddSub:String,
                  @SerializedName("PreviousDealTrend") val previousDealTrend: Result?,
                  @SerializedName("sq_price") val sqPrice:String,
                  @SerializedName("sq_price_build_or_saleable") val sqPriceBuildOrSaleable:String,
                  @SerializedName("total_area") val totalArea:String,
                  @SerializedName("total_price") val totalPrice:String,
                  @SerializedName("total_price_all") val totalPriceAll:String): Parcelable
