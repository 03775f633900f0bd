/*
 * Holds one loaded form record as a single flat data class, filled from JSON through the Gson
 * @SerializedName annotations on each constructor parameter. Most properties are private, so other
 * code reads only the public ones: the contact lists, agreementId, the fee flags, the picture
 * forms, the lists of available options, the notes and the maximum values. The private properties
 * still count in the generated equals, hashCode, toString and copy, so two results that differ
 * only in a private field are not equal. Nested values such as contact lists and picture forms
 * come back as their own declared types.
 */
package app.forms

import com.google.gson.annotations.SerializedName

/**
 * Each annotation pins the JSON key, so renaming a Kotlin property does not change which key fills
 * it. This holds even where the key and the property name match. Two fields must never share a
 * serialized name, or Gson throws when it reads the class; leasePremiseType and leasePremisestype
 * stay separate only because their keys differ. When Gson builds the object without calling this
 * constructor, a missing key leaves a field at null, 0 or false, even where its Kotlin type is
 * non-null; only secondTermAgreementData is declared nullable. The elements of subTerms are typed
 * Any, so Gson reads them as plain strings, numbers, lists or maps.
 */
data class LoadFormResult(
    @SerializedName("addressBlockName")
    private val addressBlockName: String,
    @SerializedName("addressCatId")
    private val addressCatId: String,
    @SerializedName("addressChi")
    private val addressChi: String,
    @SerializedName("addressEng")
    private val addressEng: String,
    @SerializedName("addressFinal")
    private val addressFinal: String,
    @SerializedName("addressFloor")
    private val addressFloor: String,
    @SerializedName("addressStateId")
    private val addressStateId: Int,
    @SerializedName("addressUnit")
    private val addressUnit: String,
    @SerializedName("agencyContacts")
    val agencyContacts: List<Contact2>,
    @SerializedName("agreement_address_chi")
    private val agreementAddressChi: String,
    @SerializedName("agreement_address_eng")
    private val agreementAddressEng: String,
    @SerializedName("agreement_agency_commission_landlord")
    private val agreementAgencyCommissionLandlord: String,
    @SerializedName("agreement_agency_commission_tenantbuyer")
    private val agreementAgencyCommissionTenantbuyer: String,
    @SerializedName("agreement_agency_contact_arr")
    private val agreementAgencyContactArr: String,
    @SerializedName("agreement_agent_id")
    private val agreementAgentId: String,
    @SerializedName("agreement_blockname")
    private val agreementBlockname: String,
    @SerializedName("agreement_buyer_contact_arr")
    private val agreementBuyerContactArr: String,
    @SerializedName("agreement_catid")
    private val agreementCatid: String,
    @SerializedName("agreementDate")
    private val agreementDate: String,
    @SerializedName("agreement_delete")
    private val agreementDelete: String,
    @SerializedName("agreement_floor")
    private val agreementFloor: String,
    @SerializedName("agreement_id")
    val agreementId: String,
    @SerializedName("agreement_landlord_contact_arr")
    private val agreementLandlordContactArr: String,
    @SerializedName("agreement_other_specific_terms")
    private val agreementOtherSpecificTerms: String,
    @SerializedName("agreement_stateid")
    private val agreementStateid: String,
    @SerializedName("agreement_tenant_contact_arr")
    private val agreementTenantContactArr: String,
    @SerializedName("agreement_type")
    private val agreementType: String,
    @SerializedName("agreement_unit")
    private val agreementUnit: String,
    @SerializedName("agreement_user_id")
    private val agreementUserId: String,
    @SerializedName("agreement_with_agency")
    private val agreementWithAgency: String,
    @SerializedName("buyerContacts")
    val buyerContacts: List<Contact2>,
    @SerializedName("commissionFeeForLandlordAmount")
    private val commissionFeeForLandlordAmount: String,
    @SerializedName("commissionFeeForTenantBuyerAmount")
    private val commissionFeeForTenantBuyerAmount: String,
    @SerializedName("Document")
    private val document: Document,
    @SerializedName("_dummy")
    private val dummy: String,
    @SerializedName("fee_for_a_peel_drawing")
    private val feeForAPeelDrawing: Int,
    @SerializedName("fee_landlord_responsible_gov_rate")
    val feeLandlordResponsibleGovRate: Boolean,
    @SerializedName("fee_include_water_etc_unity")
    val feeIncludeWaterEtcUnity: Boolean,
    @SerializedName("fee_landlord_responsible_management_fee")
    val feeLandlordResponsibleManagementFee: Boolean,
    @SerializedName("fee_responsible_gov_rate")
    private val feeResponsibleGovRate: String,
    @SerializedName("fee_responsible_gov_rate_fixed")
    val feeResponsibleGovRateFixed: Boolean,
    @SerializedName("fee_responsible_management_fee")
    private val feeResponsibleManagementFee: String,
    @SerializedName("fee_responsible_management_fee_fixed")
    val feeResponsibleManagementFeeFixed: Boolean,
    @SerializedName("formAction")
    private val formAction: String,
    @SerializedName("isSignedCompleted_buyer")
    private val isSignedCompletedBuyer: Boolean,
    @SerializedName("isSignedCompleted_landlord")
    private val isSignedCompletedLandlord: Boolean,
    @SerializedName("isSignedCompleted_tenant")
    private val isSignedCompletedTenant: Boolean,
    @SerializedName("isWifiProvided")
    private val isWifiProvided: Boolean,
    @SerializedName("isWithAgency")
    private val isWithAgency: Boolean,
    @SerializedName("keyPicForm")
    val keyPicForm: PicForm,
    @SerializedName("landlordContacts")
    val landlordContacts: List<Contact2>,
    @SerializedName("leaseAdditionalLeasedItems")
    private val leaseAdditionalLeasedItems: List<String>,
    @SerializedName("leaseAdditionalLeasedItemsDesc")
    private val leaseAdditionalLeasedItemsDesc: String,
    @SerializedName("leaseAgreementTerm")
    private val leaseAgreementTerm: String,
    @SerializedName("lease_bank_account_name")
    private val leaseBankAccountName: String,
    @SerializedName("lease_bank_account_no")
    private val leaseBankAccountNo: String,
    @SerializedName("lease_bank_name")
    private val leaseBankName: String,
    @SerializedName("lease_bond_amount")
    private val leaseBondAmount: String,
    @SerializedName("lease_bond_amount_month")
    private val leaseBondAmountMonth: String,
    @SerializedName("lease_duration_month")
    private val leaseDurationMonth: String,
    @SerializedName("leaseDurationMonthProvided")
    val leaseDurationMonthProvided: List<String>,
    @SerializedName("leaseDurationMonths")
    private val leaseDurationMonths: Int,
    @SerializedName("lease_elec_meter")
    private val leaseElecMeter: String,
    @SerializedName("lease_elec_reading")
    private val leaseElecReading: String,
    @SerializedName("leaseEndDate")
    private val leaseEndDate: String,
    @SerializedName("leaseEndDateNote")
    private val leaseEndDateNote: String,
    @SerializedName("leaseEndDateNoteEng")
    private val leaseEndDateNoteEng: String,
    @SerializedName("lease_fee_gov_rate_included")
    private val leaseFeeGovRateIncluded: String,
    @SerializedName("lease_fee_management_included")
    private val leaseFeeManagementIncluded: String,
    @SerializedName("lease_gas_meter")
    private val leaseGasMeter: String,
    @SerializedName("lease_gas_reading")
    private val leaseGasReading: String,
    @SerializedName("leaseItemsAvailable")
    val leaseItemsAvailable: List<LeaseItemsAvailable>,
    @SerializedName("lease_payment_method")
    private val leasePaymentMethod: String,
    @SerializedName("lease_payment_method_other")
    private val leasePaymentMethodOther: String,
    @SerializedName("lease_pet_allowed")
    private val leasePetAllowed: String,
    @SerializedName("lease_pet_allowed_desc")
    private val leasePetAllowedDesc: String,
    @SerializedName("lease_premise_type")
    private val leasePremiseType: String,
    @SerializedName("leasePremisestype")
    private val leasePremisestype: String,
    @SerializedName("lease_rent_amount_per_month")
    private val leaseRentAmountPerMonth: String,
    @SerializedName("lease_rent_free_period_days")
    private val leaseRentFreePeriodDays: String,
    @SerializedName("lease_rent_increase_follow_cpi")
    private val leaseRentIncreaseFollowCpi: String,
    @SerializedName("lease_rent_increase_max_count_per_period")
    private val leaseRentIncreaseMaxCountPerPeriod: String,
    @SerializedName("lease_rent_increase_max_per")
    private val leaseRentIncreaseMaxPer: String,
    @SerializedName("leaseStartDate")
    private val leaseStartDate: String,
    @SerializedName("lease_sublet")
    private val leaseSublet: String,
    @SerializedName("lease_sublet_desc")
    private val leaseSubletDesc: String,
    @SerializedName("lease_term")
    private val leaseTerm: String,
    @SerializedName("lease_unity_deposit")
    private val leaseUnityDeposit: String,
    @SerializedName("lease_unity_service_charge_per")
    private val leaseUnityServiceChargePer: String,
    @SerializedName("lease_water_meter")
    private val leaseWaterMeter: String,
    @SerializedName("lease_water_reading")
    private val leaseWaterReading: String,
    @SerializedName("lease_wifi")
    private val leaseWifi: String,
    @SerializedName("lease_wifi_name")
    private val leaseWifiName: String,
    @SerializedName("lease_wifi_pw")
    private val leaseWifiPw: String,
    @SerializedName("note_for_tenant_to_affix_remove_fixtures")
    private val noteForTenantToAffixRemoveFixtures: String,
    @SerializedName("petsAllowed")
    private val petsAllowed: Boolean,
    @SerializedName("petsAllowedDesc")
    private val petsAllowedDesc: String,
    @SerializedName("picForms")
    private val picForms: List<String>,
    @SerializedName("picForms_lease")
    private val picFormsLease: List<String>,
    @SerializedName("property_agreement_id")
    private val propertyAgreementId: String,
    @SerializedName("rentAmountFreePeriods")
    private val rentAmountFreePeriods: String,
    @SerializedName("rentAmountPerMonth")
    private val rentAmountPerMonth: String,
    @SerializedName("rentAmountPerMonthStartDate")
    private val rentAmountPerMonthStartDate: String,
    @SerializedName("rentCollect_BankAccountName")
    private val rentCollectBankAccountName: String,
    @SerializedName("rentCollect_BankAccountNo")
    private val rentCollectBankAccountNo: String,
    @SerializedName("rentCollect_BankCardPicForm")
    val rentCollectBankCardPicForm: PicForm,
    @SerializedName("rentCollect_BankName")
    private val rentCollectBankName: String,
    @SerializedName("rentCollect_Method")
    private val rentCollectMethod: String,
    @SerializedName("rentCollect_Method_28Hse_represent_note")
    val rentCollectMethod28HseRepresentNote: String,
    @SerializedName("rentCollect_MethodOther")
    private val rentCollectMethodOther: String,
    @SerializedName("rentCollect_MethodsAvailable")
    val rentCollectMethodsAvailable: List<RentCollectMethodsAvailable>,
    @SerializedName("rentIncreaseCaseFixedTermLease")
    val rentIncreaseCaseFixedTermLease: String,
    @SerializedName("rentIncreaseCasePeriodicLease")
    val rentIncreaseCasePeriodicLease: String,
    @SerializedName("rentIncreaseCasePeriodicLeaseMaxAmountMethod")
    private val rentIncreaseCasePeriodicLeaseMaxAmountMethod: String,
    @SerializedName("rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodFollowCPI_B")
    private val rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodFollowCPIB: Boolean,
    @SerializedName("rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodFollowCPI_B_latest_reference")
    private val rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodFollowCPIBLatestReference: String,
    @SerializedName("rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent")
    private val rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent: String,
    @SerializedName("rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercentAllowed")
    val rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercentAllowed: Int,
    @SerializedName("rentIncreaseCasePeriodicLeaseMaxTimesPerPeriod")
    private val rentIncreaseCasePeriodicLeaseMaxTimesPerPeriod: Int,
    @SerializedName("securityBondAmount")
    private val securityBondAmount: Int,
    @SerializedName("securityBondAmountMonth")
    private val securityBondAmountMonth: String,
    @SerializedName("securityBondAmountMonthMax")
    val securityBondAmountMonthMax: String,
    @SerializedName("securityMaxBondNotes")
    private val securityMaxBondNotes: String,
    @SerializedName("separatedMetered_elec")
    private val separatedMeteredElec: Boolean,
    @SerializedName("separatedMetered_elec_current_reading")
    private val separatedMeteredElecCurrentReading: String,
    @SerializedName("separatedMetered_gas")
    private val separatedMeteredGas: Boolean,
    @SerializedName("separatedMetered_gas_current_reading")
    private val separatedMeteredGasCurrentReading: String,
    @SerializedName("separatedMetered_service_charge_percent")
    private val separatedMeteredServiceChargePercent: String,
    @SerializedName("separatedMetered_service_charge_percent_max")
    private val separatedMeteredServiceChargePercentMax: Int,
    @SerializedName("separatedMetered_unity_deposit")
    private val separatedMeteredUnityDeposit: String,
    @SerializedName("isRegulatedTenancies")
    private val isRegulatedTenancies: Boolean,
    @SerializedName("separatedMetered_unity_deposit_max")
    val separatedMeteredUnityDepositMax: Int,
    @SerializedName("separatedMetered_water")
    private val separatedMeteredWater: Boolean,
    @SerializedName("separatedMetered_water_current_reading")
    private val separatedMeteredWaterCurrentReading: String,
    @SerializedName("specificTerms")
    private val specificTerms: List<String>,
    @SerializedName("SubTerms")
    private val subTerms: List<Any>,
    @SerializedName("subletRight")
    private val subletRight: Boolean,
    @SerializedName("subletRightDesc")
    private val subletRightDesc: String,
    @SerializedName("tenantContacts")
    val tenantContacts: List<Contact2>,
    @SerializedName("wifiProvidedName")
    private val wifiProvidedName: String,
    @SerializedName("wifiProvidedPW")
    private val wifiProvidedPW: String,
    @SerializedName("terms_of_usage")
    val terms_of_usage: String,
    @SerializedName("note_leaseAgreementTerm_PERIODIC_TENANCY")
    val note_leaseAgreementTerm_PERIODIC_TENANCY: String,
    @SerializedName("note_leaseAgreementTerm_FIXED_TERM_LEASE")
    val note_leaseAgreementTerm_FIXED_TERM_LEASE: String,
    @SerializedName("privacy_protection")
    val privacyProtection: String,
    @SerializedName("subdivided_type")
    val subdividedTypes: List<SubdividedType>,
    @SerializedName("individualGasWaterElecWord")
    val individualGasWaterElecWord: String,
    @SerializedName("isFirstTermsTenancy")
    val isFirstTermsTenancy: Boolean,
    @SerializedName("isSecondTermsTenancy")
    val isSecondTermsTenancy: Boolean,
    @SerializedName("show_assessment_section")
    val show_assessment_section: Boolean,
    @SerializedName("secondTermAgreementData")
    private val secondTermAgreementData: SecondTermAgreementData?,
    @SerializedName("rent_increase_max_reference_url")
    val rent_increase_max_reference_url: String,
    @SerializedName("second_term_add_sub_percentage_max")
    val second_term_add_sub_percentage_max: String
)
