package com.torsavio.hse28_2.property.controller

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import hk.com.squarefoot.app.R

class PropertyFormContentViewController : Fragment() {

    /**
     * Each tag pairs a form element with the field key it carries. Several tags share one key
     * (AdCat and AdCatDropdown both use "ad_cat"; the SU_1 and SU_2 fields reuse the main
     * "ad_price" and "ad_rentprice" keys), so looking a tag up by its value is not one-to-one.
     */
    enum class FormTag(val value: String) {
        AdCat("ad_cat"),
        /**
         * An empty value marks an element with no field of its own, such as a label, button,
         * counter or header.
         */
        AdPropertyNoLabel(""),
        AdCheckPropertyNoBtn(""),
        AdEstateInputType(""),
        AdManualBtn(""),
        AdSelfPropertyNo("ad_self_property_no"),
        AdCatState("ad_cat_state"),
        AdCatname("ad_catname"),
        AdCatnameEng("ad_catname_eng"),
        AdEstateAge("ad_estate_age"),
        AdEstateBrandnew("ad_estate_brandnew"),
        AdBlockFlatDesc("ad_block_flat_desc"),
        AdStreetname("ad_streetname"),
        AdStreetnameEng("ad_streetname_eng"),
        AdMapSelectBtn("map_select_btn"),
        AdMainTypeTags("ad_maintype_tags"),
        AdSearchTags("ad_searchtags"),
        AdSubSearchTags("ad_sub_searchtags"),
        AdGeox("ad_geox"),
        AdGeoy("ad_geoy"),
        AdLocationDropdown("ad_location"),
        AdDistrictDropdown("ad_district"),
        /**
         * This has the same key as AdCat, so a lookup by value finds AdCat first, since it comes
         * earlier in declaration order.
         */
        AdCatDropdown("ad_cat"),
        AdPrice("ad_price"),
        AdPricePlus("ad_price_plus"),
        AdGreenwhitefree("ad_greenwhitefree"),
        AdPrice_estimated("ad_price_estimated"),
        AdPrice_estimated_bank("ad_price_estimated_bank"),
        AdRentprice("ad_rentprice"),
        AdBuildarea("ad_buildarea"),
        AdSalearea("ad_salearea"),
        AdAreaNotVerified("ad_area_not_verified"),
        AdNegotiation("ad_negotiation"),
        AdRentstartdate("ad_rentstartdate"),
        RentInclude("rent_include"),
        AdGovtax("ad_govtax"),
        AdWaterelec("ad_waterelec"),
        AdIncludeGovtaxOnly("ad_include_govtax_only"),
        AdIncludeManagementFeeOnly("ad_include_management_fee_only"),
        AdIncludeTowngasOnly("ad_include_towngas_only"),
        AddSimilarUnit(""),
        SUHeader_1(""),
        /**
         * The similar-unit fields repeat the main ad keys; the _1 or _2 suffix in the tag name is
         * what tells the units apart.
         */
        SUPrice_1("ad_price"),
        SURentprice_1("ad_rentprice"),
        SURemark_1("ad_remark"),
        SURentstartdate_1("ad_rentstartdate"),
        SUBuildarea_1("ad_buildarea"),
        SUSalearea_1("ad_salearea"),
        SUAreaNotVerified_1("ad_area_not_verified"),
        SUAdNegotiation_1("ad_negotiation"),
        SUHeader_2(""),
        SUPrice_2("ad_price"),
        SURentprice_2("ad_rentprice"),
        SURemark_2("ad_remark"),
        SURentstartdate_2("ad_rentstartdate"),
        SUBuildarea_2("ad_buildarea"),
        SUSalearea_2("ad_salearea"),
        SUAreaNotVerified_2("ad_area_not_verified"),
        SUAdNegotiation_2("ad_negotiation"),
        RemoveSimilarUnit_1(""),
        RemoveSimilarUnit_2(""),
        AdTitle("ad_title"),
        AdTitleEng("ad_title_eng"),
        TitleChiCounter(""),
        TitleEngCounter(""),
        TranslateTitle(""),
        AdDesc("ad_desc"),
        AdDescEng("ad_desc_eng"),
        DescEngCounter(""),
        DescChiCounter(""),
        TranslateDesc(""),
        AdUnitDirectionHeader(""),
        AdUnitDirection("ad_unit_direction"),
        AdHeight("ad_height"),
        AdNoofroom("ad_noofroom"),
        AdNoofbath("ad_noofbath"),
        AdManagementFee("ad_managementfee"),
        AdYouTubeLink("ad_youtube_link"),
        TitleVRLink(""),
        AdVRLink("ad_vr_link"),
        ContactNameChi_1("ad_contact_name"),
        ContactNameEng_1("ad_contact_name_eng"),
        ContactPhoneCode_1_1("ad_contact_phone_code"),
        ContactPhoneCode_1_2("ad_contact_phone_code2"),

        /**
         * Unlike its siblings, this key does not start with "ad_".
         */
        ContactPhone_1("contact_name_phone_1_1"),
        ContactPhone_1_1("ad_contact_phone"),
        ContactPhone_1_2("ad_contact_phone2"),

        ContactWhatsapp_1_1("ad_contact_whatsapp"),
        ContactWhatsapp_1_2("ad_contact_whatsapp2"),
        ContactWechatID_1("ad_contact_wechatID"),
        ContactWechatIDReminder_1(""),
        AdContactAvatar_1("ad_contact_avatar"),
        /**
         * Both avatar tags share the "ad_contact_avatar" key, even though the second one sits
         * among contact 2's fields.
         */
        AdContactAvatar_2("ad_contact_avatar"),
        ContactHidden_1("ad_contact_phone_hidden"),
        AdshowPhoneReminder_1(""),

        AdshowPhoneReminder_2(""),
        Contact_2(""),
        ContactNameChi_2("ad_contact_name"),
        ContactNameEng_2("ad_contact_name_eng"),
        ContactPhoneCode_2_1("ad_contact_phone_code"),
        ContactPhoneCode_2_2("ad_contact_phone_code2"),
        ContactPhone_2_1("ad_contact_phone"),
        ContactPhone_2_2("ad_contact_phone2"),
        ContactWhatsapp_2_1("ad_contact_whatsapp"),
        ContactWhatsapp_2_2("ad_contact_whatsapp2"),
        ContactWechatID_2("ad_contact_wechatID"),
        ContactWechatIDReminder_2(""),
        ContactHidden_2("ad_contact_phone_hidden"),
        ContactAdd(""),
        ContactRemove(""),
        AdContactCompanyId("ad_contact_companyid"),
        AdContactAgencyIds("ad_contact_agencyids"),
        /**
         * The value here is the enum name itself rather than a snake_case key.
         */
        AdContactAgencyIdsCheckBox("AdContactAgencyIdsCheckBox"),
        AdPics("pics"),
        AdInternalRemark("ad_internal_remark"),
        AdPriceLocalCurrency("ad_price_local_currency"),
        AdRentpriceLocalCurrency("ad_rentprice_local_currency"),
        AdRentalPrepaymentYearDiscount("ad_rental_prepayment_year_discount"),
        TemplateImport("property_form_template_import"),
        TemplateName("property_form_template_name"),
        TemplateCreate("property_form_template_create"),
        TemplateUpdate("property_form_template_update"),
        TemplateDelete("property_form_template_delete");

        /**
         * This returns the string resource used as a label for the tag, or null when the tag has
         * none. Price, sale area, title and description share one label across their variants.
         */
        @StringRes
        fun description(): Int? = when (this) {
                AdSelfPropertyNo -> R.string.property_list_agentpropertyno
                AdCat,
                AdCatname -> R.string.property_list_estate
                AdPrice,
                SUPrice_1,
                SUPrice_2 -> R.string.property_list_price
                AdMainTypeTags -> R.string.property_list_tags
                AdSalearea,
                SUSalearea_1,
                SUSalearea_2 -> R.string.property_salearea
                AdTitle,
                AdTitleEng -> R.string.property_list_title
                AdDesc,
                AdDescEng -> R.string.property_list_desc
                // The contact label covers only the first name and phone-code tags of each
                // contact, plus the agency ids.
                AdContactAgencyIds,
                ContactNameChi_1,
                ContactNameEng_1,
                ContactPhoneCode_1_1,
                ContactNameChi_2,
                ContactNameEng_2,
                ContactPhoneCode_2_1 -> R.string.property_list_contact
                AdStreetname,
                AdStreetnameEng -> R.string.property_list_street
                else -> null
            }
    }

}
