package chart2

import com.google.gson.annotations.SerializedName

// One chart point: x-axis label and its value
data class Value(
    @SerializedName("chart_x_axis_value") val chartXAxisValue:String? ,
    @SerializedName("value") val value:String?
    ) {}
