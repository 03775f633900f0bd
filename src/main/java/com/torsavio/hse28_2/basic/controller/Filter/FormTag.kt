/*
 * Lists the sections of a filter form, and each maps through getValue to a string. Most entries
 * return their own name, while yearRanges, roomRanges and areaRanges return it without the final
 * s. cusRange and both title entries return an empty string.
 */
package com.torsavio.hse28_2.basic.controller.Filter

enum class FormTag() {
    searchTags {
        override fun getValue(): String {
            return "searchTags"
        }
    },
    landlordAgency {
        override fun getValue(): String {
            return "landlordAgency"
        }
    },
    areaBuildSales {
        override fun getValue(): String {
            return "areaBuildSales"
        }
    },
    /**
     * name() gives yearRanges but getValue() gives yearRange, so lookups by value must use the
     * singular form.
     */
    yearRanges {
        override fun getValue(): String {
            return "yearRange"
        }
    },
    floors {
        override fun getValue(): String {
            return "floors"
        }
    },
    greenWhiteForm {
        override fun getValue(): String {
            return "greenWhiteForm"
        }
    },
    roomRanges {
        override fun getValue(): String {
            return "roomRange"
        }
    },
    areaRanges {
        override fun getValue(): String {
            return "areaRange"
        }
    },
    cusRange {
        override fun getValue(): String {
            return ""
        }
    },
    plans {
        override fun getValue(): String {
            return "plans"
        }
    },
    planusersTitle {
        override fun getValue(): String {
            return ""
        }
    },
    planusers {
        override fun getValue(): String {
            return "planusers"
        }
    },
    contactusersTitle {
        override fun getValue(): String {
            return ""
        }
    },
    contactusers {
        override fun getValue(): String {
            return "contactusers"
        }
    },
    mainTypesShortCut {
        override fun getValue(): String {
            return "mainTypesShortCut"
        }
    };

    /**
     * Abstract, so every entry has to supply its own value, with no shared default.
     */
    abstract fun getValue(): String


}
