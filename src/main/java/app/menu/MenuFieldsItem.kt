/*
 * Describes one menu field as Gson-mapped, Parcelable data: field identifiers, a default plus
 * plain, custom and low/high input slots, nested child fields and selectable MenuItem options.
 */
package app.menu

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class MenuFieldsItem(
    @SerializedName("childrenFields")
    val childrenFields: List<MenuFieldsItem>? = null,
    @SerializedName("Config")
    var config: Config? = null,
    @SerializedName("defaultValue")
    var defaultValue: String = "",
    @SerializedName("field")
    var field: String = "",
    @SerializedName("fieldName")
    var fieldName: String = "",
    @SerializedName("inputValue")
    var inputValue: String = "",
    @SerializedName("inputValue_custom")
    var inputValueCustom: String = "",
    @SerializedName("inputValue_high")
    var inputValueHigh: String = "",
    @SerializedName("inputValue_low")
    var inputValueLow: String = "",
    @SerializedName("is_inputValue_by_text")
    var isInputValueByText: Boolean = false,
    @SerializedName("menuItems")
    val menuItems: List<MenuItem>? = null,
    @SerializedName("iconName")
    var icon: Icon2? = null,
    @SerializedName("selected")
    var selected: Boolean = false,
    @SerializedName("disableMenuArray")
    val disableMenuArray: List<String>? = null
) : Parcelable
