/*
 * Models one property listing as forty-three nullable text fields, built either through the
 * primary constructor or by copying same-named keys out of a Klaxon JsonObject. Every value,
 * including prices, areas, coordinates, dates and the fields named like arrays, is kept as a
 * String, so any numeric, date or list use needs a parse first. The data class supplies equality,
 * copy and toString over the constructor fields, while hashCode is written out by hand.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

/**
 * Every field defaults to null, so Property_item_name() gives an empty listing; a new constructor
 * field also needs its own term in hashCode, or equality and hashing would stop covering the same
 * set of fields.
 */
data class Property_item_name(
        var ad_landlord_agency: String? = null,
        var ad_cat: String? = null,
        var ad_cat_state: String? = null,
        var ad_location: String? = null,
        var ad_district: String? = null,
        var ad_catname: String? = null,
        var ad_catname_eng: String? = null,
        var ad_self_property_no: String? = null,
        var ad_self_property_no2: String? = null,
        var ad_estate_age: String? = null,
        var ad_estate_brandnew: String? = null,
        var ad_block_flat_desc: String? = null,
        var ad_streetname: String? = null,
        var ad_streetname_eng: String? = null,
        var ad_geox: String? = null,
        var ad_geoy: String? = null,
        var ad_maintype: String? = null,
        var ad_price: String? = null,
        var ad_price_estimated: String? = null,
        var ad_price_estimated_bank: String? = null,
        var ad_rentprice: String? = null,
        var ad_subprices_arr: String? = null,
        var ad_buildarea: String? = null,
        var ad_salearea: String? = null,
        var ad_area_not_verified: String? = null,
        var ad_rentstartdate: String? = null,
        var ad_govtax: String? = null,
        var ad_waterelec: String? = null,
        var ad_title: String? = null,
        var ad_title_eng: String? = null,
        var ad_desc: String? = null,
        var ad_desc_eng: String? = null,
        var ad_height: String? = null,
        var ad_noofroom: String? = null,
        var ad_noofbath: String? = null,
        var ad_managementfee: String? = null,
        var ad_contact_companyid: String? = null,
        var ad_contacts_arr: String? = null,
        var pics: String? = null,
        var subprice: String? = null,
        var ad_contact_agencyids: String? = null,
        var ad_maintype_tags: String? = null,
        var ad_searchtags: String? = null

) {

    // A null or empty object skips the whole block and leaves every field at its null default;
    // otherwise each field takes jsonValueAsString for the key spelled exactly like the field, so
    // renaming a field means keeping its key string in step.
    constructor(data: JsonObject?) : this() {
        data?.takeIf { !it.isEmpty() }?.let {
            // Keys map one-to-one onto fields, and nothing here validates, trims or converts the
            // values, so whatever jsonValueAsString returns is stored as it is.
            ad_landlord_agency = jsonValueAsString(it, "ad_landlord_agency")
            ad_cat = jsonValueAsString(it, "ad_cat")
            ad_cat_state = jsonValueAsString(it, "ad_cat_state")
            ad_location = jsonValueAsString(it, "ad_location")
            ad_district = jsonValueAsString(it, "ad_district")
            ad_catname = jsonValueAsString(it, "ad_catname")
            ad_catname_eng = jsonValueAsString(it, "ad_catname_eng")
            ad_self_property_no = jsonValueAsString(it, "ad_self_property_no")
            ad_self_property_no2 = jsonValueAsString(it, "ad_self_property_no2")
            ad_estate_age = jsonValueAsString(it, "ad_estate_age")
            ad_estate_brandnew = jsonValueAsString(it, "ad_estate_brandnew")
            ad_block_flat_desc = jsonValueAsString(it, "ad_block_flat_desc")
            ad_streetname = jsonValueAsString(it, "ad_streetname")
            ad_streetname_eng = jsonValueAsString(it, "ad_streetname_eng")
            // Coordinates are held as text, so any map or distance use must turn them into numbers
            // first and cope with a null.
            ad_geox = jsonValueAsString(it, "ad_geox")
            ad_geoy = jsonValueAsString(it, "ad_geoy")
            ad_maintype = jsonValueAsString(it, "ad_maintype")
            // Prices are strings, so comparing them directly is lexical: "900" sorts after "1000"
            // because '9' comes after '1', and amounts must be converted before sorting or
            // comparing.
            ad_price = jsonValueAsString(it, "ad_price")
            ad_price_estimated = jsonValueAsString(it, "ad_price_estimated")
            ad_price_estimated_bank = jsonValueAsString(it, "ad_price_estimated_bank")
            ad_rentprice = jsonValueAsString(it, "ad_rentprice")
            // Despite the _arr suffix this is one String, like ad_contacts_arr and pics below, and
            // any splitting or decoding has to happen wherever the field is read.
            ad_subprices_arr = jsonValueAsString(it, "ad_subprices_arr")
            ad_buildarea = jsonValueAsString(it, "ad_buildarea")
            ad_salearea = jsonValueAsString(it, "ad_salearea")
            ad_area_not_verified = jsonValueAsString(it, "ad_area_not_verified")
            // The start date is stored as raw text with no date parsing, so an unexpected format
            // is kept rather than rejected.
            ad_rentstartdate = jsonValueAsString(it, "ad_rentstartdate")
            ad_govtax = jsonValueAsString(it, "ad_govtax")
            ad_waterelec = jsonValueAsString(it, "ad_waterelec")
            ad_title = jsonValueAsString(it, "ad_title")
            ad_title_eng = jsonValueAsString(it, "ad_title_eng")
            ad_desc = jsonValueAsString(it, "ad_desc")
            ad_desc_eng = jsonValueAsString(it, "ad_desc_eng")
            ad_height = jsonValueAsString(it, "ad_height")
            // Room and bath counts are strings too, so "10" sorts before "2" unless they are
            // parsed.
            ad_noofroom = jsonValueAsString(it, "ad_noofroom")
            ad_noofbath = jsonValueAsString(it, "ad_noofbath")
            ad_managementfee = jsonValueAsString(it, "ad_managementfee")
            ad_contact_companyid = jsonValueAsString(it, "ad_contact_companyid")
            ad_contacts_arr = jsonValueAsString(it, "ad_contacts_arr")
            pics = jsonValueAsString(it, "pics")
            subprice = jsonValueAsString(it, "subprice")
            ad_contact_agencyids = jsonValueAsString(it, "ad_contact_agencyids")
            ad_maintype_tags = jsonValueAsString(it, "ad_maintype_tags")
            // This is the last key read; a new field needs an assignment here as well as a
            // constructor parameter and a hashCode term.
            ad_searchtags = jsonValueAsString(it, "ad_searchtags")
        } ?: Property_item_name()
    }

    // Equality is the data class's own, over every field, the same fields that hashCode folds.
    // The hash folds every field in declaration order, multiplying by 31 at each step and counting
    // a null field as 0. Int arithmetic wraps on overflow. For example, if only ad_landlord_agency
    // is set to "a", the start value is 97, and each later null field multiplies the running
    // result by 31. Moving or adding a field therefore changes every hash.
    override fun hashCode(): Int {
        var result = ad_landlord_agency?.hashCode() ?: 0
        result = 31 * result + (ad_cat?.hashCode() ?: 0)
        result = 31 * result + (ad_cat_state?.hashCode() ?: 0)
        result = 31 * result + (ad_location?.hashCode() ?: 0)
        result = 31 * result + (ad_district?.hashCode() ?: 0)
        result = 31 * result + (ad_catname?.hashCode() ?: 0)
        result = 31 * result + (ad_catname_eng?.hashCode() ?: 0)
        result = 31 * result + (ad_self_property_no?.hashCode() ?: 0)
        result = 31 * result + (ad_self_property_no2?.hashCode() ?: 0)
        result = 31 * result + (ad_estate_age?.hashCode() ?: 0)
        result = 31 * result + (ad_estate_brandnew?.hashCode() ?: 0)
        result = 31 * result + (ad_block_flat_desc?.hashCode() ?: 0)
        result = 31 * result + (ad_streetname?.hashCode() ?: 0)
        result = 31 * result + (ad_streetname_eng?.hashCode() ?: 0)
        result = 31 * result + (ad_geox?.hashCode() ?: 0)
        result = 31 * result + (ad_geoy?.hashCode() ?: 0)
        result = 31 * result + (ad_maintype?.hashCode() ?: 0)
        result = 31 * result + (ad_price?.hashCode() ?: 0)
        result = 31 * result + (ad_price_estimated?.hashCode() ?: 0)
        result = 31 * result + (ad_price_estimated_bank?.hashCode() ?: 0)
        result = 31 * result + (ad_rentprice?.hashCode() ?: 0)
        result = 31 * result + (ad_subprices_arr?.hashCode() ?: 0)
        result = 31 * result + (ad_buildarea?.hashCode() ?: 0)
        result = 31 * result + (ad_salearea?.hashCode() ?: 0)
        result = 31 * result + (ad_area_not_verified?.hashCode() ?: 0)
        result = 31 * result + (ad_rentstartdate?.hashCode() ?: 0)
        result = 31 * result + (ad_govtax?.hashCode() ?: 0)
        result = 31 * result + (ad_waterelec?.hashCode() ?: 0)
        result = 31 * result + (ad_title?.hashCode() ?: 0)
        result = 31 * result + (ad_title_eng?.hashCode() ?: 0)
        result = 31 * result + (ad_desc?.hashCode() ?: 0)
        result = 31 * result + (ad_desc_eng?.hashCode() ?: 0)
        result = 31 * result + (ad_height?.hashCode() ?: 0)
        result = 31 * result + (ad_noofroom?.hashCode() ?: 0)
        result = 31 * result + (ad_noofbath?.hashCode() ?: 0)
        result = 31 * result + (ad_managementfee?.hashCode() ?: 0)
        result = 31 * result + (ad_contact_companyid?.hashCode() ?: 0)
        result = 31 * result + (ad_contacts_arr?.hashCode() ?: 0)
        result = 31 * result + (pics?.hashCode() ?: 0)
        result = 31 * result + (subprice?.hashCode() ?: 0)
        result = 31 * result + (ad_contact_agencyids?.hashCode() ?: 0)
        result = 31 * result + (ad_maintype_tags?.hashCode() ?: 0)
        // With only ad_searchtags set to "a", every earlier term is 0, so the hash is just 97,
        // since the final field is added without being multiplied.
        result = 31 * result + (ad_searchtags?.hashCode() ?: 0)
        return result
    }
}
