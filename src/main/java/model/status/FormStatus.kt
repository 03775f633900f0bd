/*
 * Gson model of a form's edit state: the nullable id of the ad being edited, the original inputs
 * in untyped form, two editability flags and a nested PropertyItemStatus.
 */
package model.status

import com.google.gson.annotations.SerializedName

data class FormStatus(
    @SerializedName("editAdId")
    var editAdId: String?,
    @SerializedName("FormInputsOrg")
    var formInputsOrg: Any?,
    @SerializedName("isEditable_main_content")
    var isEditableMainContent: Boolean,
    @SerializedName("isEditable_type")
    var isEditableType: Boolean,
    @SerializedName("PropertyItemStatus")
    var propertyItemStatus: PropertyItemStatus
)
