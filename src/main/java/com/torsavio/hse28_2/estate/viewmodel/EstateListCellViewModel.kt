/*
 * Wraps one estate list item as LiveData fields so a list cell can bind to them, filling every
 * field once in init from a possibly null item. A present item supplies its own text and tags and
 * takes the favourite flag from the constructor. A null item leaves each string empty, each list
 * empty and the favourite flag false. The two tap callbacks are only stored here and default to
 * null; nothing in this class calls them, so the code that handles taps must invoke them itself.
 */
package com.torsavio.hse28_2.estate.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import com.torsavio.hse28_2.estate.model.Estate.EstatesItem
import com.torsavio.hse28_2.estate.model.Estate.SearchLatest3Tran
import com.torsavio.hse28_2.estate.model.Estate.SearchTag

class EstateListCellViewModel(estatesItem: EstatesItem?, isFavourite: Boolean, var cellPressed: (() -> Unit)? = null, var favouriteBtnPressed: (() -> Unit)? = null) : ViewModel() {
    /**
     * Assigned only when the constructor gets a non-null item, so reading it on a cell built from
     * null throws UninitializedPropertyAccessException.
     */
    lateinit var estatesItem: EstatesItem
    var id: MutableLiveData<String> = MutableLiveData()
    var coverImage: MutableLiveData<String> = MutableLiveData()  // cover photo thumbnail url
    var picCount: MutableLiveData<String> = MutableLiveData()
    var searchDeveloper: MutableLiveData<String> = MutableLiveData()
    var searchDistrict: MutableLiveData<String> = MutableLiveData()
    var searchOccupationPermit: MutableLiveData<String> = MutableLiveData()
    var searchSaleableAreaRange: MutableLiveData<String> = MutableLiveData()
    var searchSaleableSqprice: MutableLiveData<String> = MutableLiveData()
    var searchSaleableSqpriceComparePrevMonth: MutableLiveData<String> = MutableLiveData()
    var searchSaleableSqpriceComparePrevMonthPosOrNeg: MutableLiveData<String> = MutableLiveData()
    var searchSaleableSqpriceNumber: MutableLiveData<String> = MutableLiveData()
    var searchTitle: MutableLiveData<String> = MutableLiveData()
    var searchUrl: MutableLiveData<String> = MutableLiveData()
    var searchVolume3months: MutableLiveData<String> = MutableLiveData()
    var searchTags: MutableLiveData<List<SearchTag>> = MutableLiveData()
    var searchLatest3Trans: MutableLiveData<List<SearchLatest3Tran>> = MutableLiveData()
    var isFavourite: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Both branches replace the declared LiveData objects with new instances that already hold a
     * value, so observers must attach after construction to see these values.
     */
    init {
        if (estatesItem != null) {
            this.estatesItem = estatesItem
            this.id = MutableLiveData<String>().apply { setValue(estatesItem.id) }

            // Read into a local so the null check below smart-casts it for the nested property
            // accesses.
            val coverPic = estatesItem.coverPic
            if (coverPic != null) {
                // A missing picture, an empty url and a whitespace-only url all give the text of
                // an empty ArrayList, "[]", rather than an empty string; for example, a url of "
                // " fails the trim check below and yields "[]", while "a.jpg" is kept as given.
                if (coverPic.thumbnail.url.isEmpty()) {
                    coverImage = MutableLiveData<String>().apply { setValue(arrayListOf<String>().toString()) }
                } else {
                    if (coverPic.thumbnail.url.trim().isNotEmpty()) {
                        coverImage = MutableLiveData<String>().apply { setValue(coverPic.thumbnail.url) }
                    } else {
                        coverImage = MutableLiveData<String>().apply { setValue(arrayListOf<String>().toString()) }
                    }
                }
            } else {
                // A null coverPic on a present item falls into the same "[]" placeholder as a
                // blank url.
                coverImage = MutableLiveData<String>().apply { setValue(arrayListOf<String>().toString()) }
            }


            // These values are copied from the item unchanged, with no trimming or formatting.
            this.picCount = MutableLiveData<String>().apply { setValue(estatesItem.picCount) }
            this.searchDeveloper = MutableLiveData<String>().apply { setValue(estatesItem.searchDeveloper) }
            this.searchDistrict = MutableLiveData<String>().apply { setValue(estatesItem.searchDistrict) }
            this.searchOccupationPermit = MutableLiveData<String>().apply { setValue(estatesItem.searchOccupationPermit) }
            this.searchSaleableAreaRange = MutableLiveData<String>().apply { setValue(estatesItem.searchSaleableAreaRange) }
            this.searchSaleableSqprice = MutableLiveData<String>().apply { setValue(estatesItem.searchSaleableSqprice) }
            this.searchSaleableSqpriceComparePrevMonth = MutableLiveData<String>().apply { setValue(estatesItem.searchSaleableSqpriceComparePrevMonth) }
            this.searchSaleableSqpriceComparePrevMonthPosOrNeg = MutableLiveData<String>().apply { setValue(estatesItem.searchSaleableSqpriceComparePrevMonthPosOrNeg) }
            this.searchSaleableSqpriceNumber = MutableLiveData<String>().apply { setValue(estatesItem.searchSaleableSqpriceNumber) }
            this.searchTitle = MutableLiveData<String>().apply { setValue(estatesItem.searchTitle) }
            this.searchUrl = MutableLiveData<String>().apply { setValue(estatesItem.searchUrl) }
            this.searchVolume3months = MutableLiveData<String>().apply { setValue(estatesItem.searchVolume3months) }
            // Null tags on the item become an empty list, so observers of a present item always
            // receive a list.
            this.searchTags = MutableLiveData<List<SearchTag>>().apply { setValue(estatesItem.searchTags?: arrayListOf()) }
            // Comes from the constructor argument, not from the item.
            this.isFavourite = MutableLiveData<Boolean>().apply { setValue(isFavourite) }
        } else {
            // Without an item the cover image is "" rather than the "[]" used when an item has no
            // usable picture, so code that checks for a missing image sees two different values.
            this.id = MutableLiveData<String>().apply { setValue("") }
            this.coverImage = MutableLiveData<String>().apply { setValue("") }
            this.picCount = MutableLiveData<String>().apply { setValue("") }
            this.searchDeveloper = MutableLiveData<String>().apply { setValue("") }
            this.searchDistrict = MutableLiveData<String>().apply { setValue("") }
            this.searchOccupationPermit = MutableLiveData<String>().apply { setValue("") }
            this.searchSaleableAreaRange = MutableLiveData<String>().apply { setValue("") }
            this.searchSaleableSqprice = MutableLiveData<String>().apply { setValue("") }
            this.searchSaleableSqpriceComparePrevMonth = MutableLiveData<String>().apply { setValue("") }
            this.searchSaleableSqpriceComparePrevMonthPosOrNeg = MutableLiveData<String>().apply { setValue("") }
            this.searchSaleableSqpriceNumber = MutableLiveData<String>().apply { setValue("") }
            this.searchTitle = MutableLiveData<String>().apply { setValue("") }
            this.searchUrl = MutableLiveData<String>().apply { setValue("") }
            this.searchVolume3months = MutableLiveData<String>().apply { setValue("") }
            this.searchTags = MutableLiveData<List<SearchTag>>().apply { setValue(arrayListOf()) }
            this.searchLatest3Trans = MutableLiveData<List<SearchLatest3Tran>>().apply { setValue(arrayListOf()) }
            // Forced to false here, whatever was passed as the isFavourite argument.
            this.isFavourite = MutableLiveData<Boolean>().apply { setValue(false) }
        }
    }
}
