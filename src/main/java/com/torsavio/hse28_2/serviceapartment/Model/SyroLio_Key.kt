/*
 * Groups string key constants in a companion object together with the PICTYPE enum, whose values
 * are PIC and YOUTUBE; neither needs an instance of the class.
 */
package com.torsavio.hse28_2.serviceapartment.Model

class SyroLio_Key {
    enum class PICTYPE {
        PIC,
        YOUTUBE
    }
    companion object {
        const val aptSize = "apt_size"
        const val aptDistrict = "apt_district"
        const val priceKey = "apt_price"
        const val keywordsKey = "keyword"
        const val sortKey = "sorting"
        const val existCurrency = "exist_currency"
    }
}
