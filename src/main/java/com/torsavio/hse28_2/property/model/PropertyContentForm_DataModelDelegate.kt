package com.torsavio.hse28_2.property.model

import bigfour.BigFourEstate
import app.estate.Block as BlockList
import app.estate.UnitSearchResult as BuildingUnitList
import app.card.InnovationMobileCardSlider
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.model.CategoryItem2
import estate2.Estate
import app.estate.Floor as FloorList
import app.prn.model.PrnData
import valuation.HangSengPriceInfo as ValuationInfo

interface PropertyContentForm_DataModelDelegate {
    fun didGetBigFourEstate(bigFourEstate: BigFourEstate)
    fun didSearchCatname(filterItemList: List<FilterItem>?, estateList: List<Estate>)
    fun didGetBlockByCatNStateID(block: BlockList)
    fun didGetFloorByCatNBlockNo(floor: FloorList)
    fun didGetUnitByCatNBlockNoNFloor(unit: BuildingUnitList)
    fun didGetEstatenameBycatId(estate: Estate)
    fun didGetValuation(valuation: ValuationInfo?)
    fun didGetEstatenames(itemList: List<CategoryItem2>?, estateList: List<EstateForm>)
    fun didGetFloorplan(mobileCardSlider: InnovationMobileCardSlider?)
    fun didPrnSearh(prnData: PrnData)
    fun didStartMatchCat(estateList: List<Estate>)
    /**
     * tag defaults to null, so implementations cannot count on knowing which lookup failed.
     */
    fun didFailWithError(errorCode: String?, errorMsg:String, fatal: Boolean,redirectTo:String?, dismissVCOnCancel:Boolean?,tag:String? = null)
}
