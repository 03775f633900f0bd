/*
 * Turns one Item2 listing record into observable holders, one per field a list cell displays. All
 * the work happens in the constructor. With a record, it copies the fields and derives a cover
 * image, a status list and a price range with its label. Without one, it fills most holders with
 * empty values. Two nullable tap callbacks are left for the owner to set. Kotlin runs the property
 * initializers below before this secondary constructor's body, so the constructor replaces those
 * default holders.
 */
package com.torsavio.hse28_2.newproperties.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import image.Item2
import image.NewestPriceList
import image.SearchTag2

class NewPropertiesCellVM : ViewModel {
    constructor(item: Item2?, context: Context?, isFavourite: Boolean) {
        if (item != null) {
            this.item = item
            // The thumbnail URL is used only when it has non-whitespace text. A missing cover, a
            // missing thumbnail, an empty URL and a URL like "  " all yield "[]", the toString of
            // an empty ArrayList.
            val thumb = item.coverPic?.thumbnail
            if (thumb != null) {
                if (thumb.url.isEmpty()) {
                    this.coverImage = MutableLiveData<String>().apply { value = ArrayList<String>().toString() }
                } else {
                    if (thumb.url.trim().isNotEmpty()) {
                        this.coverImage = MutableLiveData<String>().apply { value = thumb.url }
                    } else {
                        this.coverImage = MutableLiveData<String>().apply {
                                value = ArrayList<String>().toString()
                        }
                    }
                }
            } else {
                this.coverImage = MutableLiveData<String>().apply { value = ArrayList<String>().toString() }
            }
            this.detailPageUrl = MutableLiveData<String>().apply { value = item.searchUrl }
            this.newpropertyName1 = MutableLiveData<String>().apply { value = item.searchTitle }
            this.newpropertyName2 = MutableLiveData<String>().apply { value = item.searchTitle2 }
            this.developerName1 = MutableLiveData<String>().apply { value = item.searchDeveloper }
            this.address = MutableLiveData<String>().apply { value = item.searchGeoaddr }
            this.district = MutableLiveData<String>().apply { value = item.searchDistrict }
            // Joins district and address with four spaces, so "Central" and "1 Main St" become
            // "Central    1 Main St". totalUnit below joins its two parts with one space.
            this.districtAddress = MutableLiveData<String>().apply { value = item.searchDistrict + "    " + item.searchGeoaddr }
            this.entranceDate = MutableLiveData<String>().apply { value = item.searchEntranceDate }
            this.id = MutableLiveData<String>().apply { value = item.id }
            this.pricelistStr = MutableLiveData<String>().apply { value = item.searchTotalPricelist }
            this.sellUnit = MutableLiveData<String>().apply { value = item.searchSoldUnitStr }
            this.totalUnit = MutableLiveData<String>().apply { value = item.searchTotalUnits + " " + item.searchSoldUnitStr }
            this.newestPriceList = MutableLiveData<NewestPriceList?>().apply { value = item.newestPriceList }
            this.isFavourite = MutableLiveData<Boolean>().apply { value = isFavourite }
            this.hasYoutube = MutableLiveData<String>().apply { value = item.hasYoutube }
            this.search_sales_status = MutableLiveData<String>().apply { value = item.searchSalesStatus }
            this.search_sold_unit_desc = MutableLiveData<String>().apply { value = item.searchSoldUnitDesc }
            this.searchTotalUnits = MutableLiveData<String>().apply { value = item.searchTotalUnits }
            this.search_tags=MutableLiveData<List<SearchTag2>>().apply { value = item.searchTags }
            // Keeps only the non-empty values among sales status, total units and sold-unit
            // description, in that order. For example, "On sale", "" and "40 sold" give a
            // two-element list.
            val status = mutableListOf<String>()
            if(item.searchSalesStatus.isNotEmpty()) status.add(item.searchSalesStatus)
            if(item.searchTotalUnits.isNotEmpty()) status.add(item.searchTotalUnits)
            if(item.searchSoldUnitDesc.isNotEmpty()) status.add(item.searchSoldUnitDesc)
            this.status=MutableLiveData<List<String>>().apply { value = status }

            // The listed range is used only when both its ends are non-empty. Otherwise the sold
            // range is tried the same way, and if neither pair is complete the string stays empty.
            // For example, min "9000" and max "12000" give "9000 - 12000".
            var price = ""
            if(item.searchMinUnitSqprice.isNotEmpty() && item.searchMaxUnitSqprice.isNotEmpty()) price= item.searchMinUnitSqprice + " - " + item.searchMaxUnitSqprice
            else if(item.searchSoldMinUnitSqprice.isNotEmpty()&& item.searchSoldMaxUnitSqprice.isNotEmpty()) price= item.searchSoldMinUnitSqprice + " - " + item.searchSoldMaxUnitSqprice
            this.price_str=MutableLiveData<String>().apply { value = price }
            // Repeats the conditions above so the label matches the range chosen: "discount" for
            // the listed pair, "sold" for the sold pair, and empty when price_str is empty.
            var price_title = ""
            if(item.searchMinUnitSqprice.isNotEmpty() && item.searchMaxUnitSqprice.isNotEmpty()) price_title= "discount"
            else if(item.searchSoldMinUnitSqprice.isNotEmpty()&& item.searchSoldMaxUnitSqprice.isNotEmpty()) price_title= "sold"
            this.price_title=MutableLiveData<String>().apply { value = price_title }


        } else {
            // Without a record, item stays uninitialized and reading it throws. sellUnit,
            // hasYoutube and status keep their value-less default holders, whose value reads as
            // null.
            this.address = MutableLiveData<String>().apply { value = "" }
            this.coverImage = MutableLiveData<String>().apply { value = "" }
            this.address = MutableLiveData<String>().apply { value = "" }
            this.district = MutableLiveData<String>().apply { value = "" }
            this.districtAddress = MutableLiveData<String>().apply { value = "" }
            this.detailPageUrl = MutableLiveData<String>().apply { value = "" }
            this.detailPageUrl2 = MutableLiveData<String>().apply { value = "" }
            this.developerName1 = MutableLiveData<String>().apply { value = "" }
            this.developerNameFull = MutableLiveData<String>().apply { value = "" }
            this.entranceDate = MutableLiveData<String>().apply { value = "" }
            this.estateIntro = MutableLiveData<String>().apply { value = "" }
            this.id = MutableLiveData<String>().apply { value = "" }
            this.newpropertyName1 = MutableLiveData<String>().apply { value = "" }
            this.newpropertyName2 = MutableLiveData<String>().apply { value = "" }
            this.pricelistStr = MutableLiveData<String>().apply { value = "" }
            this.totalUnit = MutableLiveData<String>().apply { value = "" }
            this.newestPriceList = MutableLiveData<NewestPriceList?>().apply { value = null }
            this.isFavourite = MutableLiveData<Boolean>().apply { value = false }
            this.search_sales_status = MutableLiveData<String>().apply { value = "" }
            this.price_str = MutableLiveData<String>().apply { value = "" }
            this.price_title= MutableLiveData<String>().apply { value = "" }
            this.search_sold_unit_desc=MutableLiveData<String>().apply { value = "" }
            this.searchTotalUnits=MutableLiveData<String>().apply { value = "" }
            this.search_tags=MutableLiveData<List<SearchTag2>>().apply { value = mutableListOf() }
        }
    }

    /**
     * Assigned only when the constructor receives a non-null record.
     */
    lateinit var item: Item2

    var address= MutableLiveData<String>()
    /**
     * Both callbacks default to null and are never invoked in this class.
     */
    var cellPressed: (() -> Unit)? = null
    var coverImage=MutableLiveData<String>()
    var detailPageUrl=MutableLiveData<String>()
    /**
     * detailPageUrl2, developerNameFull and estateIntro get a value only in the null-record
     * branch. With a record, they hold no value.
     */
    var detailPageUrl2=MutableLiveData<String>()
    var developerName1=MutableLiveData<String>()
    var developerNameFull=MutableLiveData<String>()
    var district=MutableLiveData<String>()
    var districtAddress=MutableLiveData<String>()
    var entranceDate=MutableLiveData<String>()
    var estateIntro=MutableLiveData<String>()
    var favouriteBtnPressed: (() -> Unit)? = null
    var id=MutableLiveData<String>()
    var newpropertyName1=MutableLiveData<String>()
    var newpropertyName2=MutableLiveData<String>()
    var pricelistStr=MutableLiveData<String>()
    var sellUnit=MutableLiveData<String>()
    var hasYoutube=MutableLiveData<String>()
    var totalUnit=MutableLiveData<String>()
    /**
     * Never assigned in this class.
     */
    var pricelistSizeNSoldUnit=MutableLiveData<Pair<Int?, Int?>>()
    var newestPriceList=MutableLiveData<NewestPriceList?>()
    var price_str=MutableLiveData<String>()
    var price_title=MutableLiveData<String>()
    var search_sales_status=MutableLiveData<String>()
    var search_sold_unit_desc=MutableLiveData<String>()
    var searchTotalUnits=MutableLiveData<String>()
    var search_tags=MutableLiveData<List<SearchTag2>>()
    var status=MutableLiveData<List<String>>()

    /**
     * Holds the constructor's flag, or false when there is no record.
     */
    var isFavourite = MutableLiveData<Boolean>()


}
