/*
 * Holds one seller or landlord's details for an agreement form in a mutable data class, built
 * either field by field or from a JSONObject. The JSON constructor starts from an instance with
 * null fields and isNonHKID false. It fills the fields only when the object has at least one key,
 * and rebuilds the two Uri-keyed image maps from nested objects keyed by URI strings.
 */
package com.torsavio.hse28_2.propertyagreement.model.AgreementFormData

import android.net.Uri
import org.json.JSONObject

data class LandordInfo(
        var position: String? = null,
        var chiName: String? = null,
        var engName: String? = null,
        var HKIDOrPassport: String? = null,
            /*
                賣方/業主的身份證號碼或護照號碼
            */
        var isNonHKID: Boolean = false,
        var companyNumber: String? = null,
        var contact: String? = null,
            /*
              賣方/業主的聯絡方式
             */
        var phone: String? = null,
        var email: String? = null,
            /*
              賣方/業主的聯絡方式
             */
        var address: String? = null,
        var pics: MutableMap<Uri, Int>? = null,
        var uploadedImageWithUri: MutableMap<Uri, String>? = null,
        var type: String? = null
) {

    /**
     * Twelve positional arguments are passed, so type keeps its null default, and a null data
     * argument leaves this blank instance.
     */
    constructor(data: JSONObject?): this(null, null, null, null, false, null, null, null, null, null, null, null){
        data?.let {

            // An empty object leaves every default in place, while a non-empty one sets every
            // string field, and optString gives an empty string, not null, for a missing key.
            if (it.length() > 0){
                this.position = it.optString("position")
                this.chiName = it.optString("chiName")
                this.engName = it.optString("engName")
                this.HKIDOrPassport = it.optString("HKIDOrPassport")
                this.isNonHKID = it.optBoolean("isNonHKID")
                this.companyNumber = it.optString("companyNumber")
                this.contact = it.optString("contact")
                this.phone = it.optString("phone")
                this.email = it.optString("email")
                this.address = it.optString("address")
                this.type = it.optString("type")

                // Each key is parsed back into a Uri, and optInt stores 0 for a value that is not
                // a number.
                it.optJSONObject("pics")?.let {
                    this.pics = mutableMapOf()
                    for (key in it.keys()){
                        this.pics?.put(Uri.parse(key), it.optInt(key))
                    }
                }

                // Rebuilt the same way as pics, with the string values kept as given.
                it.optJSONObject("uploadedImageWithUri")?.let {
                    this.uploadedImageWithUri = mutableMapOf()
                    for (key in it.keys()){
                        this.uploadedImageWithUri?.put(Uri.parse(key), it.optString(key))
                    }
                }

            }

        }
    }
}
