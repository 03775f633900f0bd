/*
 * Enumerates six constants, each naming a range or tag group.
 */
package com.torsavio.hse28_2.basic.Adapter

enum class `MoreMenuAdapter$TAG` {
    yearRanges,
    landlordAgency,
    roomRanges,
    areaRanges,
    areaBuildSales,
    searchTags
}
