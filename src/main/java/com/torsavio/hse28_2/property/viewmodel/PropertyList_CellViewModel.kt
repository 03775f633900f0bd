/*
 * Turns one SearchRender search result into LiveData values that a property list cell can bind to,
 * and carries nullable click callbacks the cell calls. All the work happens once, in the init
 * block. Each field starts as an empty MutableLiveData at its declaration, and init then replaces
 * most of them with a new instance that holds a value read or derived from propertyItem. Some
 * values are formatted for display along the way: blank areas become "--", photo counts are joined
 * with grade text through string resources, and picture totals are split by media type. The class
 * defines no methods that change these values after init, while the callback vars can be assigned
 * or replaced at any time.
 */
package com.torsavio.hse28_2.property.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.changelog.cell.OwnerActionState
import app.search.AppNavigation

import com.torsavio.hse28_2.property.model.propertyListItem.Contact
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchMinorTag
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender

import hk.com.squarefoot.app.R

/**
 * isFavourite is nullable, so the favourite LiveData can hold null if a caller passes null
 * explicitly. context is used only to format string resources and is not stored. isOwner is
 * wrapped into a LiveData field of the same name.
 */
class PropertyList_CellViewModel(
    val propertyItem: SearchRender,
    isFavourite: Boolean? = false,
    context: Context?,
    isOwner: Boolean,
    var favouriteBtnPressed: (() -> Unit)? = null,
    var cellPressed: (() -> Unit)? = null,
    var whatsappPressed: (() -> Unit)? = null,
    var smsPressed: (() -> Unit)? = null,
    var phonePressed: (() -> Unit)? = null,
    var messagePressed: (() -> Unit)? = null,
    var companyPressed: (() -> Unit)? = null,
    var contactPressed: (() -> Unit)? = null
) : ViewModel() {

    var picUrl = MutableLiveData<String>()
    var picUrlLarge = MutableLiveData<MutableList<String>>()
    /**
     * picType and picTypeHide get values only when propertyItem.coverPic is non-null. Otherwise
     * they stay the declaration-time instances, which hold no value.
     */
    var picType = MutableLiveData<MutableMap<String, Property_Key.PICTYPE>>()
    var picTypeHide = MutableLiveData<Boolean>()
    var searchAdid = MutableLiveData<String>()
    var searchBuildArea = MutableLiveData<String>()
    var searchBuildAreaUnitPrice = MutableLiveData<String>()
    var searchBuyRent = MutableLiveData<String>()
    var searchCatName = MutableLiveData<String>()
    var searchCatNameEng = MutableLiveData<String>()
    var searchCatUrl = MutableLiveData<String>()
    var searchDesc = MutableLiveData<String>()
    var searchDistrictName = MutableLiveData<String>()
    var searchDistrictUrl = MutableLiveData<String>()
    var searchGradeDesc = MutableLiveData<String>()
    var searchIsPremiumAds = MutableLiveData<Boolean>()
    var searchIsHoldbyUser = MutableLiveData<Boolean>()
    var searchIsLandlord = MutableLiveData<Boolean>()
    var searchIsLeased = MutableLiveData<Boolean>()
    var searchIsSold = MutableLiveData<Boolean>()
    var searchLatestAdsLabel = MutableLiveData<String>()
    var searchMinorTags = MutableLiveData<MutableList<SearchMinorTag>>()
    var searchPicCount = MutableLiveData<Int>()
    var searchPriceDesc = MutableLiveData<String>()
    var searchRoom = MutableLiveData<String>()
    var searchSalesArea = MutableLiveData<String>()
    var searchBed = MutableLiveData<String>()
    var searchWc = MutableLiveData<String>()
    var searchSalesAreaUnitPrice = MutableLiveData<String>()
    var searchTimeStamp = MutableLiveData<String>()
    var searchTitle = MutableLiveData<String>()
    var searchUrl = MutableLiveData<String>()
    var searchWhiteGreenFormDesc = MutableLiveData<String>()
    var searchWithHighLight = MutableLiveData<Boolean>()
    var searchPicCountGradeDesc = MutableLiveData<String>()
    var isOwner = MutableLiveData<Boolean>()
    var searchDistrictNCatName = MutableLiveData<String>()
    var searchAppPointer = MutableLiveData<AppNavigation>()
    var searchRedirectUrl = MutableLiveData<String>()
    var searchMaintype = MutableLiveData<String>()
    var imageLoadingPhoto = MutableLiveData<Int>()
    var searchMortgageDesc = MutableLiveData<String>()
    var searchAddress = MutableLiveData<String>()
    var saleBuildAreaRoom = MutableLiveData<String>()
    var searchContact = MutableLiveData<Contact>()
    /**
     * The first element is the company display name, which is null when searchCompany is null. The
     * second is searchAgentPlanUrl.
     */
    var companyName = MutableLiveData<Pair<String?, String>>()


    var searchYoutubeCount = MutableLiveData<Int>()
    var searchFloorPlanPicCount = MutableLiveData<Int>()
    var searchRealPicCount = MutableLiveData<Int>()
    var searchVRPicCount = MutableLiveData<Int>()
    var searchGrade = MutableLiveData<String>()

    /**
     * This stays valueless when propertyItem.detail is null, because init replaces it only inside
     * that check.
     */
    var detailIsStatisticCount = MutableLiveData<Boolean?>()

    /**
     * Keys are "PIC", "YOUTUBE", "FLOORPLAN" and "VR", matching the four separate count LiveData
     * fields below.
     */
    var picCount = MutableLiveData<MutableMap<String, Int>>()

    /**
     * This holds the raw source strings, without the "--" substitution applied to searchBuildArea,
     * searchSalesArea, searchBed and searchWc.
     */
    var searchMapSalesAreaBedWc = MutableLiveData<MutableMap<String, String>>()
    /**
     * The first element is searchBuyRent. The second is the sold flag when that value is "BUY" and
     * the leased flag otherwise.
     */
    var buyRentIsSoldLeased = MutableLiveData<Pair<String, Boolean>>()

    var isFavourite = MutableLiveData<Boolean>()

    /**
     * This stays null unless propertyItem.owner is non-null, so binding code must handle a missing
     * LiveData, not just a missing value.
     */
    var propertyOwnerViewModel: MutableLiveData<OwnerActionState>? = null

    init {

        // The this qualifier is needed because the constructor parameter has the same name and
        // shadows the field.
        this.isFavourite = MutableLiveData<Boolean>().also {
            it.value = isFavourite
        }

        // With no cover picture, the thumbnail URL becomes an empty string and the large picture
        // list becomes empty.
        if (propertyItem.coverPic == null) {
            picUrl = MutableLiveData<String>().also {
                it.value = ""
            }
            picUrlLarge = MutableLiveData<MutableList<String>>().also {
                it.value = mutableListOf<String>()
            }
        } else {
            // An empty thumbnail URL stays "". Otherwise the URL is copied, and the safe calls
            // make it null when thumbnail or url is missing.
            if (propertyItem.coverPic?.thumbnail?.url?.isEmpty() == true) {
                picUrl = MutableLiveData<String>().also {
                    it.value = ""
                }
            } else {
                picUrl = MutableLiveData<String>().also {
                    it.value = propertyItem.coverPic?.thumbnail?.url
                }
            }

            picTypeHide = MutableLiveData<Boolean>().also {
                it.value = false
            }
            // Both branches leave picUrlLarge as an empty list; nothing in this class adds URLs to
            // it.
            picUrlLarge = MutableLiveData<MutableList<String>>().also {
                it.value = mutableListOf<String>()
            }
            picType = MutableLiveData<MutableMap<String, Property_Key.PICTYPE>>().also {
                it.value = mutableMapOf<String, Property_Key.PICTYPE>()
            }
        }


        if (propertyItem.detail != null) {
            detailIsStatisticCount = MutableLiveData<Boolean?>().also {
                it.value = propertyItem.detail?.detailIsStatisticCount
            }
        }
        // propertyItem is declared non-null, so this block always runs.
        if (propertyItem != null) {
            // YouTube entries are counted inside searchPicCount, so they are subtracted here. For
            // example, 12 pictures with 2 YouTube items gives 10.
            val photoCount =
                (propertyItem.searchPicCount - propertyItem.searchYoutubeCount)
            searchPicCountGradeDesc =
                MutableLiveData<String>().also {

                    // With grade "A" and photoCount 10, the result is "A, " followed by the
                    // formatted count. With photoCount 0 and grade "A", it is just "A". With both
                    // empty, it is "". A negative photoCount is treated the same as zero.
                    it.value = when {
                        photoCount > 0 && propertyItem.searchGradeDesc != "" -> {
                            // check photo > 0 and grade_desc != ""
                            propertyItem.searchGradeDesc +
                                    ", " + context?.getString(
                                R.string.property_pic_count,
                                photoCount.toString()
                            )
                        }

                        photoCount > 0 && propertyItem.searchGradeDesc == "" -> {
                            context?.getString(
                                R.string.property_pic_count,
                                photoCount.toString()
                            ).toString()
                        }

                        photoCount <= 0 && propertyItem.searchGradeDesc != "" -> propertyItem.searchGradeDesc

                        else -> ""
                    }
                }

            searchPicCount = MutableLiveData<Int>().also {
                it.value = (propertyItem.searchPicCount)
            }
            searchGrade = MutableLiveData<String>().also {
                it.value = (propertyItem.searchGrade)
            }
            searchAdid = MutableLiveData<String>().also {
                it.value = (propertyItem.searchAdid)
            }
            searchBuildArea = MutableLiveData<String>().also {
                // Only an exactly empty string becomes "--". Whitespace or any other text is shown
                // as is. searchBed and searchWc below follow the same rule.
                it.value = if (propertyItem.searchBuildArea == "") "--" else propertyItem.searchBuildArea
            }
            searchBed = MutableLiveData<String>().also {
                it.value = if (propertyItem.searchBed == "") "--" else propertyItem.searchBed
            }
            searchWc = MutableLiveData<String>().also {
                it.value = if (propertyItem.searchWc == "") "--" else propertyItem.searchWc
            }
            searchMapSalesAreaBedWc = MutableLiveData<MutableMap<String, String>>().also {
                it.value = mutableMapOf(
                    "searchBuildArea" to propertyItem.searchBuildArea,
                    "searchSalesArea" to propertyItem.searchSalesArea,
                    "searchBed" to propertyItem.searchBed,
                    "searchWc" to propertyItem.searchWc
                )
            }
            // From here, most fields copy the matching SearchRender value unchanged.
            searchBuildAreaUnitPrice = MutableLiveData<String>().also {
                it.value = (propertyItem.searchBuildAreaUnitPrice)
            }
            searchBuyRent = MutableLiveData<String>().also {
                it.value = (propertyItem.searchBuyRent)
            }
            searchCatName = MutableLiveData<String>().also {
                it.value = (propertyItem.searchCatName)
            }
            searchCatNameEng = MutableLiveData<String>().also {
                it.value = (propertyItem.searchCatNameEng)
            }
            searchCatUrl = MutableLiveData<String>().also {
                it.value = (propertyItem.searchCatUrl)
            }
            searchDesc = MutableLiveData<String>().also {
                it.value = (propertyItem.searchDesc)
            }
            searchDistrictName = MutableLiveData<String>().also {
                it.value = (propertyItem.searchDistrictName)
            }
            searchDistrictUrl = MutableLiveData<String>().also {
                it.value = (propertyItem.searchDistrictUrl)
            }
            searchIsHoldbyUser = MutableLiveData<Boolean>().also {
                it.value = (propertyItem.searchIsHoldbyUser)
            }
            searchIsLandlord = MutableLiveData<Boolean>().also {
                it.value = (propertyItem.searchIsLandlord)
            }

            searchIsLeased = MutableLiveData<Boolean>().also {
                it.value = (propertyItem.searchIsLeased)
            }

            searchIsSold = MutableLiveData<Boolean>().also {
                it.value = (propertyItem.searchIsSold)
            }

            searchLatestAdsLabel = MutableLiveData<String>().also {
                it.value = (propertyItem.searchLatestAdsLabel)
            }

            searchMinorTags = MutableLiveData<MutableList<SearchMinorTag>>().also {
                // A null tag list becomes an empty list. toMutableList makes a new list, so
                // changes made through this LiveData do not touch the source list.
                it.value = propertyItem.searchMinorTags?.toMutableList() ?: mutableListOf()
            }

            searchPriceDesc = MutableLiveData<String>().also {
                it.value = (propertyItem.searchPriceDesc)
            }

            searchRoom = MutableLiveData<String>().also {
                it.value = (propertyItem.searchRoom)
            }

            searchSalesArea = MutableLiveData<String>().also {
                // Same "--" rule as searchBuildArea, with the condition written the other way
                // round.
                it.value = (if (propertyItem.searchSalesArea != "") propertyItem.searchSalesArea else "--")
            }

            searchSalesAreaUnitPrice = MutableLiveData<String>().also {
                it.value = (propertyItem.searchSalesAreaUnitPrice)
            }

            searchTimeStamp = MutableLiveData<String>().also {
                it.value = (propertyItem.searchTimeStamp)
            }

            searchTitle = MutableLiveData<String>().also {
                it.value = (propertyItem.searchTitle)
            }

            searchUrl = MutableLiveData<String>().also {
                it.value = (propertyItem.searchUrl)
            }

            searchWhiteGreenFormDesc = MutableLiveData<String>().also {
                it.value = (propertyItem.searchWhiteGreenFormDesc)
            }

            searchWithHighLight = MutableLiveData<Boolean>().also {
                it.value = (propertyItem.searchWithHighLight)
            }

            searchIsPremiumAds = MutableLiveData<Boolean>().also {
                it.value = (propertyItem.searchIsPremiumAds)
            }

            searchDistrictNCatName = MutableLiveData<String>().also {
                // The two names are joined with two spaces, so if one is empty the result still
                // has the spaces at one end.
                it.value = (propertyItem.searchDistrictName + "  " + propertyItem.searchCatName)
            }

            searchAppPointer = MutableLiveData<AppNavigation>().also {
                it.value = (propertyItem.searchAppPointer)
            }

            searchRedirectUrl = MutableLiveData<String>().also {
                it.value = (propertyItem.searchRedirectUrl)
            }

            searchMaintype = MutableLiveData<String>().also {
                it.value = (propertyItem.searchMaintype)
            }

            imageLoadingPhoto = MutableLiveData<Int>().also {
                // Main type "6" gets the car loading placeholder. Every other value, including
                // empty, gets the general photo placeholder.
                it.value = if (propertyItem.searchMaintype == "6") {
                    R.drawable.loadingcar150
                } else {
                    R.drawable.image_loading_photo
                }
            }

            searchMortgageDesc = MutableLiveData<String>().also {
                it.value = (propertyItem.searchMortgageDesc)
            }

            searchAddress = MutableLiveData<String>().also {
                it.value = (propertyItem.searchAddress)
            }

            // This joins the raw sales area, a space, the gross-area text (only when build area is
            // non-empty), and then a separator character plus room (only when room is non-empty).
            // For example, sales "500", build "" and room "2" gives "500 " then the separator then
            // "2". Sales area gets no "--" substitution here.
            saleBuildAreaRoom = MutableLiveData<String>().also {
                it.value = (
                        propertyItem.searchSalesArea + " " +
                                (if (propertyItem.searchBuildArea.length > 0) context?.getString(
                                    R.string.property_list_gross,
                                    propertyItem.searchBuildArea
                                ) else "") +
                                (if (propertyItem.searchRoom.length > 0) "\ufe50" + propertyItem.searchRoom else "")
                        )
            }

            searchContact = MutableLiveData<Contact>().also {
                it.value = propertyItem.searchContact
            }

            // The agent plan URL is kept even when the company is null, so the pair can have a
            // null first element and a non-empty second.
            companyName = MutableLiveData<Pair<String?, String>>().also {
                it.value = Pair(
                    propertyItem.searchCompany?.displayName,
                    propertyItem.searchAgentPlanUrl
                )
            }

            val youtubeCount = propertyItem.searchYoutubeCount
            val floorPlanPicCount = propertyItem.searchFloorPlanPicCount
            // The VR count is fixed at 0 and is not read from propertyItem.
            val vrCount = 0
            // When the YouTube plus floor-plan total is positive, both are subtracted from
            // searchPicCount. For example, 15 − 2 − 3 = 10. With a total of zero, both branches
            // give the same number.
            val realCount = if (youtubeCount + floorPlanPicCount > 0) {
                (propertyItem.searchPicCount - youtubeCount - floorPlanPicCount)
            } else {
                propertyItem.searchPicCount
            }


            searchYoutubeCount = MutableLiveData<Int>().also {
                it.value = youtubeCount
            }

            searchFloorPlanPicCount = MutableLiveData<Int>().also {
                it.value = floorPlanPicCount
            }
            searchVRPicCount = MutableLiveData<Int>().also {
                it.value = vrCount
            }
            searchRealPicCount = MutableLiveData<Int>().also {
                it.value = realCount
            }

            // These are the same four numbers as the individual count fields, grouped for binding
            // code that wants them together.
            picCount = MutableLiveData<MutableMap<String, Int>>().also {
                it.value = mutableMapOf<String, Int>().also { map ->
                    map.put("PIC", realCount)
                    map.put("YOUTUBE", youtubeCount)
                    map.put("FLOORPLAN", floorPlanPicCount)
                    map.put("VR", vrCount)
                }
            }

            // Only the exact string "BUY" picks the sold flag. Any other value, including an empty
            // string, picks the leased flag.
            if (propertyItem.searchBuyRent == "BUY") {
                buyRentIsSoldLeased = MutableLiveData<Pair<String, Boolean>>().also {
                    it.value = Pair(propertyItem.searchBuyRent, propertyItem.searchIsSold)
                }
            } else {
                buyRentIsSoldLeased = MutableLiveData<Pair<String, Boolean>>().also {
                    it.value = Pair(propertyItem.searchBuyRent, propertyItem.searchIsLeased)
                }
            }

            // The this qualifier again refers to the field, not the Boolean constructor parameter
            // of the same name.
            this.isOwner = MutableLiveData<Boolean>().also {
                it.value = isOwner
            }
            // OwnerActionState is built from the owner object and the landlord flag.
            // propertyOwnerViewModel is created only inside this let, which keeps it null for
            // listings without an owner.
            propertyItem.owner?.let { owner ->
                propertyOwnerViewModel = MutableLiveData<OwnerActionState>().also {
                    it.value = OwnerActionState(owner, propertyItem.searchIsLandlord)
                }
            }

        }
    }

}
