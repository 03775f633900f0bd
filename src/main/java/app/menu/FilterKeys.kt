/*
 * Supplies two fixed, read-only lists of filter key strings through a companion object, so callers
 * read them without creating a FilterKeys instance.
 */
package app.menu

class FilterKeys {
    companion object {
        /**
         * Seventeen plain keys, kept in declaration order; listOf gives a read-only list, so
         * callers cannot add or remove keys at runtime.
         */
        val filterKeys = listOf(
            "searchTags",
            "roomRange",
            "landlordAgency",
            "yearRange",
            "areaRange",
            "areaBuildSales",
            "floors",
            "areaOption",
            "mainType",
            "locations",
            "price",
            "cat_ids",
            "myitemMode",
            "grade",
            "buyRent",
            "plans",
            "otherRentalShortCut"
            )

        /**
         * Fourteen keys: nine plain keys that also appear in filterKeys, plus "_by_text" variants
         * for roomRange, yearRange, areaRange, floors and otherRentalShortCut.
         */
        val textFilterKeys = listOf(
            "searchTags",
            "roomRange",
            "roomRange_by_text",
            "landlordAgency",
            "yearRange",
            "yearRange_by_text",
            "areaRange",
            "areaRange_by_text",
            "areaBuildSales",
            "floors",
            "floors_by_text",
            "areaOption",
            "otherRentalShortCut_by_text",
            "otherRentalShortCut"
        )
    }
}
