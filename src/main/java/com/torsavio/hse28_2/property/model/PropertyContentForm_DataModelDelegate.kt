/*
 * Callbacks for the property content form's lookups: estate name and category searches, block,
 * floor and unit lookups, valuation, floor plans and PRN search. Valuation, floor plan and the
 * filter or category lists may arrive as null. The other results are non-null.
 */
package com.torsavio.hse28_2.property.model

import bigfour.BigFourEstate
import app.estate.Block
import app.estate.UnitSearchResult
import app.card.InnovationMobileCardSlider
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.model.CategoryItem2
import estate2.Estate
import app.estate.Floor
import app.prn.model.PrnData
import valuation.HangSengPriceInfo

interface PropertyContentForm_DataModelDelegate {
    fun didGetBigFourEstate(bigFourEstate: BigFourEstate)
    fun didSearchCatname(filterItemList: List<FilterItem>?, estateList: List<Estate>)
    fun didGetBlockByCatNStateID(block: Block)
    fun didGetFloorByCatNBlockNo(floor: Floor)
    fun didGetUnitByCatNBlockNoNFloor(unit: UnitSearchResult)
    fun didGetEstatenameBycatId(estate: Estate)
    fun didGetValuation(valuation: HangSengPriceInfo?)
    fun didGetEstatenames(itemList: List<CategoryItem2>?, estateList: List<EstateForm>)
    fun didGetFloorplan(mobileCardSlider: InnovationMobileCardSlider?)
    fun didPrnSearh(prnData: PrnData)
    fun didStartMatchCat(estateList: List<Estate>)
    /**
     * tag defaults to null, so callers may omit it. Overrides inherit that default and cannot
     * redeclare it.
     */
    fun didFailWithError(errorCode: String?, errorMsg:String, fatal: Boolean,redirectTo:String?, dismissVCOnCancel:Boolean?,tag:String? = null)
}
