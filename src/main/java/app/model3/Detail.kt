/*
 * Holds the data behind one estate detail page, which Gson reads from a JSON object and which
 * kotlinx.parcelize makes into a Parcelable so it can be written into a Parcel and rebuilt from
 * it. Data flows in one direction: JSON text to Gson reflection to an EstateDetail instance, then
 * through the Parcel to a copy elsewhere. Each @SerializedName ties a property to its exact JSON
 * key, so the mix of PascalCase, snake_case and lowerCamel keys must match the server's casing
 * character for character. A misspelled key leaves that property unset and raises no error. No
 * methods or shared state exist beyond what the data class and Parcelize generate.
 */
package app.model3

import android.os.Parcelable
import agent.MortgageSetting
import app.chart2.DetailChart
import app.card.InnovationMobileCardSlider
import app.discount.OtherDiscount
import app.floorplan.model.FloorPlan2
import image.SearchTag2
import app.listing.LayoutListing
import app.listing3.DealDataRoomType
import nearby.NearbyMapMenu
import app.picture.SliderPictures
import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.TransactionsCombine
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class EstateDetail(

    @SerializedName("AboutInfoTablePair")
    val aboutInfoTablePair: ItemList,
    @SerializedName("BonusExclusions")
    val bonusExclusions: BonusExclusionsList?,
    @SerializedName("BonusLists")
    val bonusLists: BonusList?,
    @SerializedName("detail_address")
    val detailAddress: String,
    @SerializedName("detail_developer")
    val detailDeveloper: String,
    @SerializedName("detail_district")
    val detailDistrict: String,
    @SerializedName("detail_header_about_information")
    val detailHeaderAboutInformation: String,
    @SerializedName("detail_header_deal_data")
    val detailHeaderDealData: String,
    @SerializedName("detail_header_deal_data_sort_by_roomtype")
    val detailHeaderDealDataSortByRoomtype: String,
    @SerializedName("detail_header_deal_data_sort_by_unit")
    val detailHeaderDealDataSortByUnit: String,
    @SerializedName("detail_header_floorplan")
    val detailHeaderFloorplan: String,
    @SerializedName("detail_header_floorplan_pricelist")
    val detailHeaderFloorplanPricelist: String,
    @SerializedName("detail_header_hot_properties")
    val detailHeaderHotProperties: String,
    @SerializedName("detail_header_map")
    val detailHeaderMap: String,
    @SerializedName("detail_header_mortgage")
    val detailHeaderMortgage: String,
    @SerializedName("detail_header_mp4")
    val detailHeaderMp4: String,
    @SerializedName("detail_header_news_match")
    val detailHeaderNewsMatch: String,
    @SerializedName("detail_header_payment_bonus")
    val detailHeaderPaymentBonus: String,
    @SerializedName("detail_header_payment_scheme")
    val detailHeaderPaymentScheme: String,
    @SerializedName("detail_header_pricelist")
    val detailHeaderPricelist: String,
    @SerializedName("detail_intro")
    val detailIntro: String,
    @SerializedName("detail_loadPageAfter")
    val detailLoadPageAfter: String,
    @SerializedName("detail_logoPath")
    val detailLogoPath: String,
    @SerializedName("detail_name")
    val detailName: String,
    @SerializedName("detail_name_2")
    val detailName2: String,
    @SerializedName("detail_next_url")
    val detailNextUrl: String,
    @SerializedName("detail_prev_url")
    val detailPrevUrl: String,
    @SerializedName("detail_sold_total_units")
    val detailSoldTotalUnits: String,
    @SerializedName("detail_whatsapp_first_person_word")
    val detailWhatsappFirstPersonWord: String,
    @SerializedName("detail_youtube_count")
    val detailYoutubeCount: Int,
    @SerializedName("FloorPlanPricelist")
    val floorPlanPricelist: FloorPlanPricelist,
    @SerializedName("lpics_json")
    val lpicsJson: String,
    @SerializedName("Map")
    val map: MapLocation?,
    @SerializedName("no_show_picture")
    val noShowPicture: Boolean,
    @SerializedName("PriceLists")
    var priceLists: PriceLists,
    @SerializedName("QRCodeBase64")
    val qRCodeBase64: String,
    @SerializedName("SchemeLists")
    val schemeLists: SchemeLists,
    @SerializedName("School")
    val school: School,
    @SerializedName("shareMsgs")
    val shareMsgs: ShareMsgs2,
    @SerializedName("NewsMatch")
    val newsMatchList: MutableList<NewsMatch>?,
    @SerializedName("AgentLists")
    val agentLists: AgentLists?,
    @SerializedName("DetailPics")
    val detailPics: List<Pic2>?,
    @SerializedName("Mortgage")
    val mortgage: @RawValue MortgageSetting?,
    @SerializedName("floorPlanHtml")
    val floorPlanHtml: String,
    @SerializedName("MP4File")
    val MP4File: Mp4File?,
    @SerializedName("DealData")
    var dealDataRoomType: DealDataRoomType?,
    @SerializedName("FloorPlanGenerator_App")
    val floorPlanGenerator: FloorPlan2?,
    @SerializedName("hasAgents")
    val hasAgents: String,
    @SerializedName("detail_enquiry_phone")
    val detailEnquiryPhone: String,
    @SerializedName("detail_sales_status")
    val detailSalesStatus: String,
    @SerializedName("timestamp")
    val timestamp: String,
    @SerializedName("detail_tags")
    val detailTags: MutableList<SearchTag2>?,
    @SerializedName("detail_whatsapp_get_price_information")
    val detailWhatsappGetPriceInformation: String?,
    @SerializedName("detail_max_discount_desc")
    val detailMaxDiscountDesc: String?,
    @SerializedName("detail_total_units")
    val detailTotalUnits: String?,
    @SerializedName("detail_for_sale_unit_desc")
    val detailForSaleUnitDesc: String?,
    @SerializedName("detail_sold_unit_desc")
    val detailSoldUnitDesc: String?,
    @SerializedName("detail_min_unit_sqprice")
    val detail_min_unit_sqprice: String?,
    @SerializedName("detail_max_unit_sqprice")
    val detail_max_unit_sqprice: String?,
    @SerializedName("detail_sold_min_unit_sqprice")
    val detail_sold_min_unit_sqprice: String?,
    @SerializedName("detail_sold_max_unit_sqprice")
    val detail_sold_max_unit_sqprice: String?,
    @SerializedName("LayoutListing")
    val layoutListing: @RawValue LayoutListing?,
    @SerializedName("detail_min_price_unit")
    val detail_min_price_unit: DetailPriceUnit?,
    @SerializedName("detail_max_price_unit")
    val detail_max_price_unit: DetailPriceUnit?,
    @SerializedName("detail_entrance_already")
    val detailEntranceAlready: Boolean,
    @SerializedName("detail_estate_page_url")
    val detailEstatePageUrl: String,
    @SerializedName("detail_estate_page_desc")
    val detailEstatePageDesc: String,
    @SerializedName("SliderPictures")
    val sliderPictures: SliderPictures?,
    @SerializedName("detail_floorplan_cards_slider")
    val detailFloorplanCardsSlider: InnovationMobileCardSlider?,
    @SerializedName("FloorPlanStates")
    val floorPlanStates: List<State2>?,
    @SerializedName("FloorPlanBlocks")
    val floorPlanBlocks: List<Block2>?,
    @SerializedName("detail_OtherDiscount")
    val detailOtherDiscount: OtherDiscount?,
    @SerializedName("cat_id")
    val catId: String,
    @SerializedName("detail_show_map_fac")
    val detailShowMapFac: Boolean,
    @SerializedName("detail_nearby_map_menu")
    val detailNearbyMapMenu: NearbyMapMenu?,
    @SerializedName("detail_chart")
    val detailChart: DetailChart?,
    @SerializedName("detail_maintype")
    val detailMaintype: String?,
    @SerializedName("detail_transactions")
    val detailTransactionsCombine: TransactionsCombine?,
    @SerializedName("detail_is_featured")
    val isFeatured: Boolean? = null
) : Parcelable
