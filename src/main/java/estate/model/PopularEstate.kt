package estate.model

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

/**
 * this class is used to describe popular estate property.
 * like property category etc.
 */
@Parcelize
data class PopularEstate(

    @SerializedName("propertycat")
    val propertycat: Propertycat,

    @SerializedName("result")
    val result: List<Result>

) : Parcelable
