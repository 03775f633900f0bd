package com.torsavio.hse28_2.estate.viewmodel

import androidx.lifecycle.ViewModel as g0_2
import androidx.lifecycle.MutableLiveData as r_2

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
            this.id = r_2<String>().apply { setValue(estatesItem.id) }

            val coverPic = estatesItem.coverPic
            if (coverPic != null) {
                // Cover image resolution: a missing cover, an empty url, or a whitespace-only url
                // all fall back to the same placeholder value.
                if (coverPic.thumbnail.url.isEmpty()) {
                    // An empty ArrayList's toString() is "[]", so this fallback is the text "[]",
                    // not an empty string.
                    coverImage = r_2<String>().apply { setValue(arrayListOf<String>().toString()) }
                } else {
                    // A url like "   " passes the isEmpty check above but is blank after trim, so
                    // it still gets the "[]" fallback; a kept url is stored untrimmed.
                    if (coverPic.thumbnail.url.trim().isNotEmpty()) {
                        coverImage = r_2<String>().apply { setValue(coverPic.thumbnail.url) }
                    } else {
                        coverImage = r_2<String>().apply { setValue(arrayListOf<String>().toString()) }
                    }
                }
            } else {
                coverImage = r_2<String>().apply { setValue(arrayListOf<String>().toString()) }
            }


            this.picCount = r_2<String>().apply { setValue(estatesItem.picCount) }
            this.searchDeveloper = r_2<String>().apply { setValue(estatesItem.searchDeveloper) }
            this.searchDistrict = r_2<String>().apply { setValue(estatesItem.searchDistrict) }
            this.searchOccupationPermit = r_2<String>().apply { setValue(estatesItem.searchOccupationPermit) }
            this.searchSaleableAreaRange = r_2<String>().apply { setValue(estatesItem.searchSaleableAreaRange) }
            this.searchSaleableSqprice = r_2<String>().apply { setValue(estatesItem.searchSaleableSqprice) }
            this.searchSaleableSqpriceComparePrevMonth = r_2<String>().apply { setValue(estatesItem.searchSaleableSqpriceComparePrevMonth) }
            this.searchSaleableSqpriceComparePrevMonthPosOrNeg = r_2<String>().apply { setValue(estatesItem.searchSaleableSqpriceComparePrevMonthPosOrNeg) }
            this.searchSaleableSqpriceNumber = r_2<String>().apply { setValue(estatesItem.searchSaleableSqpriceNumber) }
            this.searchTitle = r_2<String>().apply { setValue(estatesItem.searchTitle) }
            this.searchUrl = r_2<String>().apply { setValue(estatesItem.searchUrl) }
            this.searchVolume3months = r_2<String>().apply { setValue(estatesItem.searchVolume3months) }
            // A null tag list from the item becomes an empty list, so observers of searchTags
            // never receive null here.
            this.searchTags = r_2<List<SearchTag>>().apply { setValue(estatesItem.searchTags?: arrayListOf()) }
            // The favourite flag comes from the constructor argument, not from the estate item.
            this.isFavourite = r_2<Boolean>().apply { setValue(isFavourite) }
        } else {
            // Placeholder branch: the cover image here is "" rather than the "[]" used when a real
            // item has no usable cover.
            this.id = r_2<String>().apply { setValue("") }
            this.coverImage = r_2<String>().apply { setValue("") }
            this.picCount = r_2<String>().apply { setValue("") }
            this.searchDeveloper = r_2<String>().apply { setValue("") }
            this.searchDistrict = r_2<String>().apply { setValue("") }
            this.searchOccupationPermit = r_2<String>().apply { setValue("") }
            this.searchSaleableAreaRange = r_2<String>().apply { setValue("") }
            this.searchSaleableSqprice = r_2<String>().apply { setValue("") }
            this.searchSaleableSqpriceComparePrevMonth = r_2<String>().apply { setValue("") }
            this.searchSaleableSqpriceComparePrevMonthPosOrNeg = r_2<String>().apply { setValue("") }
            this.searchSaleableSqpriceNumber = r_2<String>().apply { setValue("") }
            this.searchTitle = r_2<String>().apply { setValue("") }
            this.searchUrl = r_2<String>().apply { setValue("") }
            this.searchVolume3months = r_2<String>().apply { setValue("") }
            this.searchTags = r_2<List<SearchTag>>().apply { setValue(arrayListOf()) }
            this.searchLatest3Trans = r_2<List<SearchLatest3Tran>>().apply { setValue(arrayListOf()) }
            this.isFavourite = r_2<Boolean>().apply { setValue(false) }
        }
    }
}
