package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

/**
 * The listing form's own settings from the server (results.FormInfo of form_new / form_edit /
 * form_renew and of each submitted step): who the member is to the form (admin, agency, advanced
 * member), the property types, plans, templates and companies to choose from, the notes and
 * reminders the steps show, the form token of the current submission and, from the preview step on,
 * what the listing costs.
 */
class PropertyFormInfo(
    var isAdmin: Boolean = false,
    var isAgency: Boolean = false,
    var isAdvance: Boolean = false,
    var mustAgency: Boolean = false,
    var landlordAccept: Boolean = true,
    var landlordDocRequired: String? = null,
    var isOversea: Boolean = false,
    var overseaAccept: Boolean = false,
    var isAdPackageRequired: Boolean = false,
    var isForceAndroidPayment: Boolean = false,
    var typesTree: Property_types_tree? = null,
    var plans: List<Property_plan> = emptyList(),
    var formTemplates: List<PropertyFormTemplates> = emptyList(),
    var companies: List<PropertyCompany> = emptyList(),
    var homeadsPackageNote: String? = null,
    var formToken: String? = null,
    var preliminaryAlertMsg: String? = null,
    var showPhoneReminder: String? = null,
    var prnDesc: String? = null,
    var payInfo: PropertyPayInfo? = null,
    var approvalRemindStr: String? = null,
    var fraudPicPath: String? = null,
    var userData: Property_user_data? = null,
) {
    constructor(data: JsonObject?) : this() {
        if (data != null && !data.isEmpty()) {
            isAdmin = data.boolean("is_admin") ?: false
            isAgency = data.boolean("is_agency") ?: false
            isAdvance = data.boolean("is_advance") ?: false
            mustAgency = data.boolean("must_agency") ?: false
            landlordAccept = data.boolean("landlord_accept") ?: true
            landlordDocRequired = data.jsonValueAsString("landlord_doc_required")
            isOversea = data.boolean("is_oversea") ?: false
            overseaAccept = data.boolean("oversea_accept") ?: false
            isAdPackageRequired = data.boolean("is_ad_package_required") ?: false
            isForceAndroidPayment = data.boolean("isForceAndroidPayment") ?: false
            typesTree = data.obj("types_tree")?.let { Property_types_tree(it) }
            plans = data.array<JsonObject>("plans")?.map { Property_plan(it) } ?: emptyList()
            formTemplates = data.array<JsonObject>("form_templates")?.map { PropertyFormTemplates(it) } ?: emptyList()
            companies = data.array<JsonObject>("companies")?.map { PropertyCompany(it) } ?: emptyList()
            homeadsPackageNote = data.jsonValueAsString("homeads_package_note")
            formToken = data.jsonValueAsString("form_token")
            preliminaryAlertMsg = data.jsonValueAsString("preliminary_alert_msg")
            showPhoneReminder = data.jsonValueAsString("show_phone_reminder")
            prnDesc = data.jsonValueAsString("prn_desc")
            payInfo = data.obj("payInfo")?.let { PropertyPayInfo(it) }
            approvalRemindStr = data.jsonValueAsString("approval_remind_str")
            fraudPicPath = data.jsonValueAsString("fraud_pic_path")
        }
    }
}
