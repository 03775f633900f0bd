package com.torsavio.hse28_2.estate.viewmodel

import androidx.lifecycle.g0_2
import androidx.lifecycle.r_2

import com.torsavio.hse28_2.estate.model.Estate.EstatesItem
import com.torsavio.hse28_2.estate.model.Estate.SearchLatest3Tran
import com.torsavio.hse28_2.estate.model.Estate.SearchTag

/**
 * Cell view model for one estate row; a null item builds a placeholder cell whose fields all hold
 * empty values instead of leaving them unset.
 */
class EstateListCellViewModel(estatesItem: EstatesItem?, isFavourite: Boolean, var cellPressed: (() -> Unit)? = null, var favouriteBtnPressed: (() -> Unit)? = null) : g0_2() {
    /**
     * Assigned only when the constructor item is non-null; reading it on a placeholder cell throws
     * UninitializedPropertyAccessException.
     */
    lateinit var estatesItem: EstatesItem
    var id: r_2<String> = r_2()
    var coverImage: r_2<String> = r_2()  // cover photo thumbnail url
    var picCount: r_2<String> = r_2()
    var searchDeveloper: r_2<String> = r_2()
    var searchDistrict: r_2<String> = r_2()
    var searchOccupationPermit: r_2<String> = r_2()
    var searchSaleableAreaRange: r_2<String> = r_2()
    var searchSaleableSqprice: r_2<String> = r_2()
    var searchSaleableSqpriceComparePrevMonth: r_2<String> = r_2()
    var searchSaleableSqpriceComparePrevMonthPosOrNeg: r_2<String> = r_2()
    var searchSaleableSqpriceNumber: r_2<String> = r_2()
    var searchTitle: r_2<String> = r_2()
    var searchUrl: r_2<String> = r_2()
    var searchVolume3months: r_2<String> = r_2()
    var searchTags: r_2<List<SearchTag>> = r_2()
    var searchLatest3Trans: r_2<List<SearchLatest3Tran>> = r_2()
    var isFavourite: r_2<Boolean> = r_2()

    init {
        if (estatesItem != null) {
            this.estatesItem = estatesItem
            this.id = r_2<String>().apply { m(estatesItem.id) }

            val coverPic = estatesItem.coverPic
            if (coverPic != null) {
                // Cover image resolution: a missing cover, an empty url, or a whitespace-only url
                // all fall back to the same placeholder value.
                if (coverPic.thumbnail.url.isEmpty()) {
                    // An empty ArrayList's toString() is "[]", so this fallback is the text "[]",
                    // not an empty string.
                    coverImage = r_2<String>().apply { m(arrayListOf<String>().toString()) }
                } else {
                    // A url like "   " passes the isEmpty check above but is blank after trim, so
                    // it still gets the "[]" fallback; a kept url is stored untrimmed.
                    if (coverPic.thumbnail.url.trim().isNotEmpty()) {
                        coverImage = r_2<String>().apply { m(coverPic.thumbnail.url) }
                    } else {
                        coverImage = r_2<String>().apply { m(arrayListOf<String>().toString()) }
                    }
                }
            } else {
                coverImage = r_2<String>().apply { m(arrayListOf<String>().toString()) }
            }


            this.picCount = r_2<String>().apply { m(estatesItem.picCount) }
            this.searchDeveloper = r_2<String>().apply { m(estatesItem.searchDeveloper) }
            this.searchDistrict = r_2<String>().apply { m(estatesItem.searchDistrict) }
            this.searchOccupationPermit = r_2<String>().apply { m(estatesItem.searchOccupationPermit) }
            this.searchSaleableAreaRange = r_2<String>().apply { m(estatesItem.searchSaleableAreaRange) }
            this.searchSaleableSqprice = r_2<String>().apply { m(estatesItem.searchSaleableSqprice) }
            this.searchSaleableSqpriceComparePrevMonth = r_2<String>().apply { m(estatesItem.searchSaleableSqpriceComparePrevMonth) }
            this.searchSaleableSqpriceComparePrevMonthPosOrNeg = r_2<String>().apply { m(estatesItem.searchSaleableSqpriceComparePrevMonthPosOrNeg) }
            this.searchSaleableSqpriceNumber = r_2<String>().apply { m(estatesItem.searchSaleableSqpriceNumber) }
            this.searchTitle = r_2<String>().apply { m(estatesItem.searchTitle) }
            this.searchUrl = r_2<String>().apply { m(estatesItem.searchUrl) }
            this.searchVolume3months = r_2<String>().apply { m(estatesItem.searchVolume3months) }
            // A null tag list from the item becomes an empty list, so observers of searchTags
            // never receive null here.
            this.searchTags = r_2<List<SearchTag>>().apply { m(estatesItem.searchTags?: arrayListOf()) }
            // The favourite flag comes from the constructor argument, not from the estate item.
            this.isFavourite = r_2<Boolean>().apply { m(isFavourite) }
        } else {
            // Placeholder branch: the cover image here is "" rather than the "[]" used when a real
            // item has no usable cover.
            this.id = r_2<String>().apply { m("") }
            this.coverImage = r_2<String>().apply { m("") }
            this.picCount = r_2<String>().apply { m("") }
            this.searchDeveloper = r_2<String>().apply { m("") }
            this.searchDistrict = r_2<String>().apply { m("") }
            this.searchOccupationPermit = r_2<String>().apply { m("") }
            this.searchSaleableAreaRange = r_2<String>().apply { m("") }
            this.searchSaleableSqprice = r_2<String>().apply { m("") }
            this.searchSaleableSqpriceComparePrevMonth = r_2<String>().apply { m("") }
            this.searchSaleableSqpriceComparePrevMonthPosOrNeg = r_2<String>().apply { m("") }
            this.searchSaleableSqpriceNumber = r_2<String>().apply { m("") }
            this.searchTitle = r_2<String>().apply { m("") }
            this.searchUrl = r_2<String>().apply { m("") }
            this.searchVolume3months = r_2<String>().apply { m("") }
            this.searchTags = r_2<List<SearchTag>>().apply { m(arrayListOf()) }
            this.searchLatest3Trans = r_2<List<SearchLatest3Tran>>().apply { m(arrayListOf()) }
            this.isFavourite = r_2<Boolean>().apply { m(false) }
        }
    }
}
