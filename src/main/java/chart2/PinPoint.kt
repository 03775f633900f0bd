/*
 * Chart marker for a date, with a color and text; index starts at 0 until it is set.
 */
package chart2

import com.google.gson.annotations.SerializedName

data class PinPoint (
    @SerializedName("date") val date: String?,
    @SerializedName("color") val color:String?,
    @SerializedName("text") val text:String?,// 後台會給  名為 ["text"]的物件是 String格式
    var index:Int = 0            // app開啟後會算出來
) {}
