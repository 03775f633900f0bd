/*
 * Maps one JSON payload about a property agreement onto a Kotlin value through Gson. Each
 * @SerializedName pins the exact JSON key, whatever its case or style, such as "CaptchaMode",
 * "agreement_catid" or "isSignedCompleted_buyer", so a Kotlin property can be renamed without
 * changing what it reads. The class holds no logic: Gson fills it and callers read its properties.
 * Only keyPicForm is decoded into a type of its own. The lists and the untyped values are left in
 * Gson's generic form, so callers must check them further.
 */
package app.form3

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a missing key or a JSON null leaves that property null instead of
 * failing the parse. Properties typed Any? receive whatever Gson builds for an untyped value: a
 * string becomes String, any number becomes Double, an object becomes a map and an array becomes a
 * list. For example, "agreement_id": 12 reads back as 12.0, so callers must check the runtime type
 * before casting. An Int? field such as addressCatId makes the whole parse throw if the JSON holds
 * a fraction like 12.5. Changing an annotation string makes that field silently read null.
 */
data class PropertyAgreements(
    @SerializedName("addressBlockName")
    val addressBlockName: String?,
    @SerializedName("addressCatId")
    val addressCatId: Int?,
    @SerializedName("addressChi")
    val addressChi: String?,
    @SerializedName("addressEng")
    val addressEng: String?,
    @SerializedName("addressFinal")
    val addressFinal: String?,
    @SerializedName("addressFloor")
    val addressFloor: String?,
    @SerializedName("addressStateId")
    val addressStateId: Int?,
    @SerializedName("addressUnit")
    val addressUnit: String?,
    @SerializedName("agreement_address_chi")
    val agreementAddressChi: Any?,
    @SerializedName("agreement_address_eng")
    val agreementAddressEng: Any?,
    @SerializedName("agreement_agency_commission_landlord")
    val agreementAgencyCommissionLandlord: Any?,
    @SerializedName("agreement_agency_commission_tenantbuyer")
    val agreementAgencyCommissionTenantbuyer: Any?,
    @SerializedName("agreement_agency_contact_arr")
    val agreementAgencyContactArr: Any?,
    @SerializedName("agreement_agent_id")
    val agreementAgentId: Any?,
    @SerializedName("agreement_blockname")
    val agreementBlockname: Any?,
    @SerializedName("agreement_buyer_contact_arr")
    val agreementBuyerContactArr: Any?,
    @SerializedName("agreement_catid")
    val agreementCatid: Any?,
    @SerializedName("agreementDate")
    val agreementDate: String?,
    @SerializedName("agreement_delete")
    val agreementDelete: Any?,
    @SerializedName("agreement_floor")
    val agreementFloor: Any?,
    @SerializedName("agreement_id")
    val agreementId: Any?,
    @SerializedName("agreement_landlord_contact_arr")
    val agreementLandlordContactArr: Any?,
    @SerializedName("agreement_other_specific_terms")
    val agreementOtherSpecificTerms: Any?,
    @SerializedName("agreement_stateid")
    val agreementStateid: Any?,
    @SerializedName("agreement_tenant_contact_arr")
    val agreementTenantContactArr: Any?,
    @SerializedName("agreement_type")
    val agreementType: String?,
    @SerializedName("agreement_unit")
    val agreementUnit: Any?,
    @SerializedName("agreement_user_id")
    val agreementUserId: Any?,
    @SerializedName("agreement_with_agency")
    val agreementWithAgency: Any?,
    @SerializedName("captchaHtml")
    val captchaHtml: String?,
    @SerializedName("CaptchaMode")
    val captchaMode: String?,
    @SerializedName("CaptchaMode_alt")
    val captchaModeAlt: String?,
    @SerializedName("cat_arr")
    val catArr: List<Any?>?,
    @SerializedName("commissionFeeForLandlordAmount")
    val commissionFeeForLandlordAmount: Int?,
    @SerializedName("commissionFeeForTenantBuyerAmount")
    val commissionFeeForTenantBuyerAmount: Int?,
    @SerializedName("Document")
    val document: Any?,
    @SerializedName("formAction")
    val formAction: String?,
    @SerializedName("FormFields")
    val formFields: List<Any?>?,
    @SerializedName("isSignedCompleted_buyer")
    val isSignedCompletedBuyer: Boolean?,
    @SerializedName("isSignedCompleted_landlord")
    val isSignedCompletedLandlord: Boolean?,
    @SerializedName("isSignedCompleted_tenant")
    val isSignedCompletedTenant: Boolean?,
    @SerializedName("isUseCaptcha")
    val isUseCaptcha: Boolean?,
    @SerializedName("isWithAgency")
    val isWithAgency: Boolean?,
    @SerializedName("keyPicForm")
    val keyPicForm: KeyPicForm?,
    @SerializedName("landlordContacts")
    val landlordContacts: List<Any?>?,
    @SerializedName("agentContacts")
    val agentContacts: List<Any?>?,
    @SerializedName("lease_additional_leased_items")
    val leaseAdditionalLeasedItems: Any?,
    @SerializedName("lease_additional_leased_items_desc")
    val leaseAdditionalLeasedItemsDesc: Any?,
    @SerializedName("lease_assessment_no")
    val leaseAssessmentNo: String?,
    @SerializedName("lease_assessment_no_1")
    val leaseAssessmentNo1: String?,
    @SerializedName("lease_assessment_no_2")
    val leaseAssessmentNo2: String?,
    @SerializedName("lease_assessment_no_3")
    val leaseAssessmentNo3: String?,
    @SerializedName("lease_assessment_no_4")
    val leaseAssessmentNo4: String?,
    @SerializedName("lease_assessment_no_5")
    val leaseAssessmentNo5: String?,
    @SerializedName("lease_bank_account_name")
    val leaseBankAccountName: Any?,
    @SerializedName("lease_bank_account_no")
    val leaseBankAccountNo: Any?,
    @SerializedName("lease_bank_name")
    val leaseBankName: Any?,
    @SerializedName("lease_bond_amount")
    val leaseBondAmount: Any?,
    @SerializedName("lease_bond_amount_month")
    val leaseBondAmountMonth: Any?,
    @SerializedName("lease_duration_month")
    val leaseDurationMonth: Any?,
    @SerializedName("lease_elec_meter")
    val leaseElecMeter: Any?,
    @SerializedName("lease_elec_reading")
    val leaseElecReading: Any?,
    @SerializedName("lease_end_date")
    val leaseEndDate: Any?,
    @SerializedName("lease_fee_gov_rate_included")
    val leaseFeeGovRateIncluded: Any?,
    @SerializedName("lease_fee_management_included")
    val leaseFeeManagementIncluded: Any?,
    @SerializedName("lease_gas_meter")
    val leaseGasMeter: Any?,
    @SerializedName("lease_gas_reading")
    val leaseGasReading: Any?,
    @SerializedName("lease_include_init_receipt")
    val leaseIncludeInitReceipt: Any?,
    @SerializedName("lease_payment_method")
    val leasePaymentMethod: Any?,
    @SerializedName("lease_payment_method_other")
    val leasePaymentMethodOther: Any?,
    @SerializedName("lease_pet_allowed")
    val leasePetAllowed: Any?,
    @SerializedName("lease_pet_allowed_desc")
    val leasePetAllowedDesc: Any?,
    @SerializedName("lease_premise_type")
    val leasePremiseType: Any?,
    @SerializedName("lease_rent_amount_per_month")
    val leaseRentAmountPerMonth: Any?,
    @SerializedName("lease_rent_free_period_days")
    val leaseRentFreePeriodDays: Any?,
    @SerializedName("lease_rent_increase_follow_cpi")
    val leaseRentIncreaseFollowCpi: Any?,
    @SerializedName("lease_rent_increase_max_count_per_period")
    val leaseRentIncreaseMaxCountPerPeriod: Any?,
    @SerializedName("lease_rent_increase_max_per")
    val leaseRentIncreaseMaxPer: Any?,
    @SerializedName("lease_start_date")
    val leaseStartDate: Any?,
    @SerializedName("lease_subdivided_area")
    val leaseSubdividedArea: Any?,
    @SerializedName("lease_subdivided_room_has_kitchen")
    val leaseSubdividedRoomHasKitchen: Any?,
    @SerializedName("lease_subdivided_room_has_toilet")
    val leaseSubdividedRoomHasToilet: Any?,
    @SerializedName("lease_subdivided_room_has_window")
    val leaseSubdividedRoomHasWindow: Any?,
    @SerializedName("lease_subdivided_room_no")
    val leaseSubdividedRoomNo: Any?,
    @SerializedName("lease_subdivided_type")
    val leaseSubdividedType: Any?,
    @SerializedName("lease_sublet")
    val leaseSublet: Any?,
    @SerializedName("lease_sublet_desc")
    val leaseSubletDesc: Any?,
    @SerializedName("lease_term")
    val leaseTerm: Any?,
    @SerializedName("lease_unity_deposit")
    val leaseUnityDeposit: Any?,
    @SerializedName("lease_unity_service_charge_per")
    val leaseUnityServiceChargePer: Any?,
    @SerializedName("lease_water_meter")
    val leaseWaterMeter: Any?,
    @SerializedName("lease_water_reading")
    val leaseWaterReading: Any?,
    @SerializedName("lease_wifi")
    val leaseWifi: Any?,
    @SerializedName("lease_wifi_name")
    val leaseWifiName: Any?,
    @SerializedName("lease_wifi_pw")
    val leaseWifiPw: Any?,
    @SerializedName("picForms")
    val picForms: List<String>?,
    @SerializedName("privacy_protection")
    val privacyProtection: String?,
    @SerializedName("property_agreement_id")
    val propertyAgreementId: Int?,
    @SerializedName("specificTerms")
    val specificTerms: List<String>?,
    @SerializedName("SubTerms")
    val subTerms: List<Any?>?
)
