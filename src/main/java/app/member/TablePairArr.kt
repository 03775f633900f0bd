package app.member

import com.google.gson.annotations.SerializedName

/**
 * 會員資訊中的鍵-名稱-值結構
 */
data class TablePairArr(
    @SerializedName("key")
    val key: String, // 鍵字串
    @SerializedName("name")
    val name: String, // 名稱
    @SerializedName("subValue")
    val subValue: String, // 次值
    @SerializedName("subValues")
    val subValues: Any?, // 物件不固定型別
    @SerializedName("value")
    val value: String // 主值內容
)
