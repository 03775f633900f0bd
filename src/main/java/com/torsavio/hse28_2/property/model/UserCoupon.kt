package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

/**
 * The member's coupon that the package step offers (form_action get_packages:
 * results.packages_user_coupon): its id, the name shown and its expiry text.
 */
data class UserCoupon(
    var id: String? = null,
    var detailName: String? = null,
    var detailExpireStr: String? = null,
) {
    constructor(data: JsonObject?) : this() {
        if (data != null && !data.isEmpty()) {
            id = data.jsonValueAsString("id")
            detailName = data.jsonValueAsString("detail_name")
            detailExpireStr = data.jsonValueAsString("detail_expire_str")
        }
    }
}
