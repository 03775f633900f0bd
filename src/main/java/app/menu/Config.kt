/*
 * Config maps a JSON settings object through Gson and can be passed in an Android Parcel. The JSON
 * keys mix camelCase, snake_case and PascalCase, so the SerializedName strings, not the property
 * names, must match the payload. It nests an optional AcceptRange and a list of further Config
 * objects under ActionBarRows. That lets one settings object carry child settings of the same
 * shape.
 */
package app.menu

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Config has no no-arg constructor, so Gson builds it without calling the constructor. A key
 * missing from the JSON then leaves its field at the JVM default (false, 0 or null), not the
 * Kotlin default, so allowChildren, showIcons and clearable come out false either way. Parcelize
 * writes specialLeftBtn, marked RawValue, with Parcel.writeValue. Parcelling fails at runtime if
 * Gson gave it a value type that Parcel cannot write.
 */
@Parcelize
data class Config(
    @SerializedName("allowCustom")
    val allowCustom: Boolean,
    @SerializedName("allowCustomWithLowHigh")
    val allowCustomWithLowHigh: Boolean,
    @SerializedName("allowMultipleSelect")
    val allowMultipleSelect: Boolean,
    @SerializedName("allowMultipleSelectFillGap")
    val allowMultipleSelectFillGap: Boolean,
    @SerializedName("allowSelectAll")
    val allowSelectAll: Boolean,
    @SerializedName("keepHeight")
    val keepHeight: Boolean,
    @SerializedName("mulitpleSelectExcludeBottomLayer")
    val mulitpleSelectExcludeBottomLayer: Boolean,
    @SerializedName("onlyAllowSelectSameLayer")
    val onlyAllowSelectSameLayer: Boolean,
    @SerializedName("withActionBtnsBar")
    val withActionBtnsBar: Boolean,
    @SerializedName("withCancelBtn")
    val withCancelBtn: Boolean,
    @SerializedName("withConfirmBtn")
    val withConfirmBtn: Boolean,
    @SerializedName("unitNameShown")
    val unitNameShown: String,
    @SerializedName("unitMultiplier")
    val unitMultiplier: Int,
    @SerializedName("unitDecimalPoint")
    val unitDecimalPoint: Int,
    @SerializedName("specialLeftBtn")
    val specialLeftBtn: @RawValue Any?,
    @SerializedName("useRadioBoxStyle")
    val useRadioBoxStyle: Boolean,
    @SerializedName("defaultHidden")
    val defaultHidden: Boolean,
    @SerializedName("allowMultipleSelectMin")
    val allowMultipleSelectMin: Int,
    @SerializedName("allowMultipleSelectMax")
    val allowMultipleSelectMax: Int,
    @SerializedName("disableNonUseOption")
    val disableNonUseOption: Boolean,
    @SerializedName("fieldName")
    val fieldName: String?,
    @SerializedName("customWordShown")
    val customWordShown: String?,
    @SerializedName("default_value")
    val defaultValue: String?,
    @SerializedName("left_name")
    val leftName: String?,
    @SerializedName("placeholder_left")
    val placeholderLeft: String?,
    @SerializedName("AcceptRange")
    val acceptRange: AcceptRange?,
    @SerializedName("ActionBarRows")
    val ActionBarRows: List<Config>?,
    @SerializedName("group_id")
    val groupId: String?,
    @SerializedName("allowChildren")
    val allowChildren: Boolean = false,
    @SerializedName("showIcons")
    val showIcons: Boolean = false,
    @SerializedName("clearable")
    val clearable: Boolean = false,
) : Parcelable
