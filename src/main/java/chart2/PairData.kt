package chart2

import com.google.gson.annotations.SerializedName

// Name/value pair from the API
data class PairData ( @SerializedName("name") val name:String? ,
                      @SerializedName("value") val value:String?
)
