package app.menu

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

// 验证规则
@Parcelize
data class AcceptRange(
    @SerializedName("accept_type") val accept_type: String,
    @SerializedName("min_value") val minValue: Int,
    @SerializedName("max_value") val maxValue: Int,
) : Parcelable
