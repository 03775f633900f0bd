/*
 * Turns one new-property list item into observable fields for a single list cell. Values are
 * loaded only in the constructor. Each field starts as an empty MutableLiveData, and init replaces
 * it with a fresh one. The new holder carries the item's searchRender value, or an empty default
 * when the item or its searchRender is null. The two nullable click hooks are neither set nor
 * called in this class.
 */
package com.torsavio.hse28_2.newproperties.viewmodel

import android.content.Context
import agent.NewPropertiesListItem
import agent.NewestPricelist
import agent.SearchRender2
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The isFavourite argument only takes effect when both item and its searchRender are present;
 * otherwise the flag is set to false.
 */
class NewPropertiesCellViewModel(item: NewPropertiesListItem?, context: Context?, isFavourite: Boolean) : ViewModel() {
    /**
     * Click hooks start null, so any caller has to assign them and invoke them null-safely.
     */
    var cellPressed: (() -> Unit)? = null
    var favouriteBtnPressed: (() -> Unit)? = null
    var address: MutableLiveData<String> = MutableLiveData()
    var coverImage: MutableLiveData<String> = MutableLiveData()
    var detailPageUrl: MutableLiveData<String> = MutableLiveData()
    var detailPageUrl2: MutableLiveData<String> = MutableLiveData()
    var developerName1: MutableLiveData<String> = MutableLiveData()
    var developerNameFull: MutableLiveData<String> = MutableLiveData()
    var district: MutableLiveData<String> = MutableLiveData()
    var districtAddress: MutableLiveData<String> = MutableLiveData()
    var entranceDate: MutableLiveData<String> = MutableLiveData()
    var estateIntro: MutableLiveData<String> = MutableLiveData()
    var id: MutableLiveData<String> = MutableLiveData()
    var logoImage: MutableLiveData<String> = MutableLiveData()
    var newpropertyName1: MutableLiveData<String> = MutableLiveData()
    var newpropertyName2: MutableLiveData<String> = MutableLiveData()
    var pricelistStr: MutableLiveData<String> = MutableLiveData()
    /**
     * sellUnit and hasYoutube are filled only on the searchRender path; the fallback path never
     * sets them, so their value reads as null there.
     */
    var sellUnit: MutableLiveData<String> = MutableLiveData()
    var hasYoutube: MutableLiveData<String> = MutableLiveData()
    var totalUnit: MutableLiveData<String> = MutableLiveData()
    /**
     * First is the number of price list entries and second the sold unit count; each falls back to
     * 0 on its own when any link in its chain is null.
     */
    var pricelistSizeNSoldUnit: MutableLiveData<Pair<Int, Int>> = MutableLiveData()
    var newestPricelist: MutableLiveData<NewestPricelist> = MutableLiveData()
    var isFavourite: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Set only on the searchRender path; reading it after building from a null item or null
     * searchRender throws UninitializedPropertyAccessException.
     */
    lateinit var searchRender: SearchRender2
    init {


        if (item != null && item.searchRender != null) {
            searchRender = item.searchRender!!
            address = MutableLiveData()
            address.setValue(item.searchRender!!.address)

            // The first picture's thumbnail is used only if it is non-blank after trimming; a
            // blank thumbnail, a null list or an empty list all fall back to the string form of an
            // empty list.
            if (item?.pics != null && item?.pics!!.count()>0) {

                    if(item!!.pics!!.first().searchThumbnail.trim().length>0)
                    {
                        coverImage = MutableLiveData()
                        coverImage.setValue(item!!.pics!!.first().searchThumbnail)
                    }
                    else
                    {
                        coverImage = MutableLiveData()
                        coverImage.setValue(ArrayList<Int>().toString())
                    }
                }

            else
            {
                coverImage = MutableLiveData()
                coverImage.setValue(ArrayList<Int>().toString())
            }




            detailPageUrl = MutableLiveData()
            detailPageUrl.setValue(item.searchRender!!.detailPageUrl)
            detailPageUrl2 = MutableLiveData()
            detailPageUrl2.setValue(item.searchRender!!.detailPageUrl2)
            developerName1 = MutableLiveData()
            developerName1.setValue(item.searchRender!!.developerName1)
            developerNameFull = MutableLiveData()
            developerNameFull.setValue(item.searchRender!!.developerNameFull)
            district = MutableLiveData()
            district.setValue(item.searchRender!!.district)
            districtAddress = MutableLiveData()
            // Joins district and address with one space, so district "A" and address "B" give "A
            // B".
            districtAddress.setValue(item.searchRender!!.district + " " + item.searchRender!!.address )
            entranceDate = MutableLiveData()
            entranceDate.setValue(item.searchRender!!.entranceDate)
            estateIntro = MutableLiveData()
            estateIntro.setValue(item.searchRender!!.estateIntro)
            id = MutableLiveData()
            id.setValue(item.searchRender!!.id)
            logoImage = MutableLiveData()
            logoImage.setValue(item.searchRender!!.logoImage)
            newpropertyName1 = MutableLiveData()
            newpropertyName1.setValue(item.searchRender!!.newpropertyName1)
            newpropertyName2 = MutableLiveData()
            newpropertyName2.setValue(item.searchRender!!.newpropertyName2)
            pricelistStr = MutableLiveData()
            pricelistStr.setValue(item.searchRender!!.pricelistStr)
            sellUnit = MutableLiveData()
            sellUnit.setValue(item.searchRender!!.sellUnit)
            totalUnit = MutableLiveData()
            totalUnit.setValue(item.searchRender!!.totalUnit)
            pricelistSizeNSoldUnit = MutableLiveData()
            // Counts come from detailRender, not searchRender. With no detailRender this gives (0,
            // 0); a price list of 3 entries with soldUnitRaw 5 gives (3, 5).
            pricelistSizeNSoldUnit.setValue(Pair(item.detailRender?.priceList?.value?.size ?: 0, item.detailRender?.totalRaw?.soldUnitRaw ?: 0))

            newestPricelist = MutableLiveData()
            newestPricelist.setValue(item.searchRender!!.newestPricelist)
            // A bare isFavourite here would name the Boolean constructor parameter, not this
            // LiveData property.
            this.isFavourite = MutableLiveData()
            this.isFavourite.setValue(isFavourite)
            hasYoutube = MutableLiveData()
            hasYoutube.setValue(item.searchRender!!.hasYoutube)

        }
        else
        {
            // Fallback when item or its searchRender is null: text fields get an empty string,
            // unlike the empty-list placeholder used for a missing cover on the other path.
            address = MutableLiveData()
            address.setValue("")
            coverImage = MutableLiveData()
            coverImage.setValue("")


            address = MutableLiveData()
            address.setValue("")
            district = MutableLiveData()
            district.setValue("")
            districtAddress = MutableLiveData()
            districtAddress.setValue("")







        detailPageUrl = MutableLiveData()
        detailPageUrl.setValue("")
        detailPageUrl2 = MutableLiveData()
        detailPageUrl2.setValue("")
        developerName1 = MutableLiveData()
        developerName1.setValue("")
        developerNameFull = MutableLiveData()
        developerNameFull.setValue("")
        entranceDate = MutableLiveData()
        entranceDate.setValue("")
        estateIntro = MutableLiveData()
        estateIntro.setValue("")
        id = MutableLiveData()
        id.setValue("")
        logoImage = MutableLiveData()
        logoImage.setValue("")
        newpropertyName1 = MutableLiveData()
        newpropertyName1.setValue("")
        newpropertyName2 = MutableLiveData()
        newpropertyName2.setValue("")
        pricelistStr = MutableLiveData()
        pricelistStr.setValue("")
        totalUnit = MutableLiveData()
        totalUnit.setValue("")
        pricelistSizeNSoldUnit = MutableLiveData()

        // item can still be non-null here with only searchRender missing, so detailRender may
        // supply real counts; a null item gives (0, 0).
        pricelistSizeNSoldUnit.setValue(Pair(item?.detailRender?.priceList?.value?.size ?: 0, item?.detailRender?.totalRaw?.soldUnitRaw ?: 0))
        newestPricelist = MutableLiveData()
        // No price list object on this path, so observers must handle a null value.
        newestPricelist.setValue(null)
        this.isFavourite = MutableLiveData()
        // Always false on this path, whatever the constructor argument was.
        this.isFavourite.setValue(false)

        }
    }
}
