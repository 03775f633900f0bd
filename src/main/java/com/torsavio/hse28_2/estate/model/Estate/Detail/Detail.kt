/*
 * Describes the estate detail payload as a single Gson-mapped data class. Each constructor
 * property is bound to a JSON key through @SerializedName, so the Kotlin name and the wire name
 * can differ, as with "Blocks" and blocks or "detail_NewsListing" and detailNewsItems. Nested
 * parts are typed by the imported model classes rather than parsed here, including the floor plan,
 * district popularity, transaction summary, property listings, card sliders, chart and nearby map
 * menu. Reading a response therefore produces the whole tree in one Gson call, and screens then
 * read the properties they need.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan
import com.torsavio.hse28_2.estate.model.Estate.Detail.detailDistricPopular.DetailDistrictPopular
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.TransactionsCombine
import com.torsavio.hse28_2.property.model.Property.PropertyListItem
import app.card.InnovationMobileCardSlider
import app.chart2.DetailChart
import app.picture.SliderPictures
import app.search.HeaderNavigationsItem
import nearby.NearbyMapMenu

/**
 * Not every property has a default, so Kotlin generates no no-arg constructor. Without a custom
 * instance creator, Gson then builds the object without running this constructor. In that case a
 * missing key leaves the field null even when its type is non-null, and defaults such as "" or 0
 * are not applied; those defaults only take effect when Kotlin code calls the constructor
 * directly. Most prices, counts and ratios are held as String and must be parsed by callers, while
 * detailYoutubeCount and detailMp4Count are Int. Elements of List<Any> fields come back as Gson's
 * generic maps, lists, strings or doubles.
 */
data class Detail(
        @SerializedName("Agency") val agency: List<Agency>?,
        @SerializedName("Blocks") val blocks: List<Block>?,
        @SerializedName("BuildingPics") val buildingPics: List<Any>,
        @SerializedName("cat_id") val catId: String,
        @SerializedName("detail_30days_saleable_area_adv_sqprice") val detail30daysSaleableAreaAdvSqprice: String,
        @SerializedName("detail_30days_volume") val detail30daysVolume: String,
        @SerializedName("detail_address") val detailAddress: String,
        @SerializedName("detail_buy_count") val detailBuyCount: String,
        @SerializedName("detail_buy_url") val detailBuyUrl: String,
        @SerializedName("detail_info_table_pair") val detailInfoTablePair: List<DetailInfoTablePairItem>,
        @SerializedName("detail_intro") val detailIntro: String,
        @SerializedName("DetailLatest3MonthsOrLandRegTrans") val detailLatest3MonthsOrLandRegTrans: DetailLatest3MonthsOrLandRegTrans,
        @SerializedName("detail_listings_html_buy") val detailListingsHtmlBuy: String,
        @SerializedName("detail_listings_html_rent") val detailListingsHtmlRent: String,
        @SerializedName("detail_map") val detailMap: DetailMap? = null,
        @SerializedName("detail_name") val detailName: String,
        @SerializedName("detail_name_2") val detailName2: String,
        @SerializedName("DetailPics") val detailPics: List<DetailPic>,
        @SerializedName("detail_rent_count") val detailRentCount: String,
        @SerializedName("detail_rent_url") val detailRentUrl: String,
        @SerializedName("detail_saleable_area_range") val detailSaleableAreaRange: String,
        @SerializedName("detail_saleable_sqprice") val detailSaleableSqprice: String,
        @SerializedName("detail_saleable_sqprice_compare_prev_month") val detailSaleableSqpriceComparePrevMonth: String,
        @SerializedName("detail_saleable_sqprice_compare_prev_month_pos_or_neg") val detailSaleableSqpriceComparePrevMonthPosOrNeg: String,
        @SerializedName("detail_saleable_sqprice_number") val detailSaleableSqpriceNumber: String="",
        @SerializedName("detail_saleable_sqrent_number") val detailSaleableSqrentNumber: String="",
        @SerializedName("detail_saleable_rent_return") val detailSaleableRentReturn: String="",

        @SerializedName("detail_tags") val detailTags: List<DetailTag>? = null,
        @SerializedName("detail_title_estate_info") val detailTitleEstateInfo: String,
        @SerializedName("detail_url") val detailUrl: String,
        @SerializedName("detail_estate_type") val detailEstateType: String,
        @SerializedName("header_navigations") val headerNavigations: List<HeaderNavigationsItem>,
        @SerializedName("detail_estate_id") val detailEstateId: String,
        @SerializedName("lpics_json") val lpicsJson: String,
        @SerializedName("PricelistPics") val pricelistPics: List<Any>,
        @SerializedName("shareMsgs") val shareMsgs: ShareMsgs,
        @SerializedName("State") val state: State?,
        @SerializedName("States") val states: List<State>?,
        @SerializedName("FloorPlanStates") val floorPlanStates: List<State>?,
        @SerializedName("FloorPlanBlocks") val floorPlanBlocks: List<Block>?,
        @SerializedName("State_Others") val stateOthers: List<State>?,
        @SerializedName("timestamp") val timestamp: String?,
        @SerializedName("detail_estate_listings_buy") val detailEstateListingsBuy: List<PropertyListItem>?,
        @SerializedName("detail_estate_listings_rent") val detailEstateListingsRent: List<PropertyListItem>?,

        @SerializedName("DetailChart") val detailChart: DetailChart,
        @SerializedName("DetailChart90Interval") val detailChart90Interval: DetailChart90Interval,

        @SerializedName("detail_floorplan") val detailFloorplan: FloorPlan,
        @SerializedName("detail_NewsListing") val detailNewsItems: NewsListing?,
        @SerializedName("detail_youtube_count") val detailYoutubeCount: Int = 0,
        @SerializedName("detail_mp4_count") val detailMp4Count: Int = 0,
        @SerializedName("detail_is_district") val detailIsDistrict: Boolean = false,
        @SerializedName("detail_whatsapp_get_price_information") val detailWhatsappGetPriceInformation: String,
        @SerializedName("detail_district_popular") val detailDistrictPopular: DetailDistrictPopular,

        @SerializedName("DetailSliderPictures") val sliderPictures: SliderPictures? = null,
        @SerializedName("detail_buy_cards_slider") val detailBuyCardsSlider: InnovationMobileCardSlider? = null,
        @SerializedName("detail_rent_cards_slider") val detailRentCardsSlider: InnovationMobileCardSlider? = null,
        @SerializedName("detail_carpark_cards_slider") val detailCarparkCardsSlider: InnovationMobileCardSlider? = null,
        @SerializedName("detail_floorplan_cards_slider") val detailFloorplanCardsSlider: InnovationMobileCardSlider? = null,

        @SerializedName("DetailTransactionsCombine") val detailTransactionsCombine: TransactionsCombine? = null,
        @SerializedName("detail_stateno") val detailStateno: String,
        @SerializedName("detail_show_map_fac") val detailShowMapFac: Boolean = false,
        @SerializedName("detail_nearby_map_menu") val detailNearbyMapMenu: NearbyMapMenu? = null,
        @SerializedName("detail_newproperty_url") val detail_newproperty_url: String?,
        @SerializedName("detail_2nd_price_title") val detail_2nd_price_title: String?,
        @SerializedName("detail_2nd_price_title_remark") val detail_2nd_price_title_remark: String?,
        @SerializedName("detail_2nd_price_total") val detail_2nd_price_total: String?,
        @SerializedName("detail_2nd_rentprice_total") val detail_2nd_rentprice_total: String?,
        @SerializedName("detail_2nd_rentalprice_title") val detail_2nd_rentalprice_title: String?,
        @SerializedName("detail_2nd_rentalprice_title_remark") val detail_2nd_rentalprice_title_remark: String?,
        @SerializedName("detail_2nd_rent_avg") val detail_2nd_rent_avg: String?,
        @SerializedName("detail_2nd_rent_count") val detail_2nd_rent_count: String?,
        @SerializedName("detail_2nd_price_avg") val detail_2nd_price_avg: String?,
        @SerializedName("detail_2nd_price_change") val detail_2nd_price_change: String?,
        @SerializedName("detail_2nd_price_sold_total") val detail_2nd_price_sold_total: String?,

        @SerializedName("detail_2nd_yield_ratio")  val detail_2nd_yield_ratio:String?,
        @SerializedName("detail_2nd_profit_ratio")  val detail_2nd_profit_ratio:String?,
        @SerializedName("detail_2nd_loss_ratio")  val detail_2nd_loss_ratio:String?,
        @SerializedName("detail_2nd_turnover_ratio")  val detail_2nd_turnover_ratio:String?,
        @SerializedName("detail_2nd_price_range")  val detail_2nd_price_range:List<String>?,
        @SerializedName("detail_2nd_unit_price_range")  val detail_2nd_unit_price_range: List<String>?,
        @SerializedName("detail_2nd_rent_price_range")  val detail_2nd_rent_price_range:List<String>?,
        @SerializedName("detail_2nd_unit_rentprice_range")  val detail_2nd_unit_rentprice_range:List<String>?,
        @SerializedName("detail_2nd_turnover_ratio_rental")  val detail_2nd_turnover_ratio_rental:String?,
        @SerializedName("detail_2nd_turnover_ratio_rental_remark")  val detail_2nd_turnover_ratio_rental_remark:String?,

        @SerializedName("detail_avg_price_note")  val detail_avg_price_note:String?,

        @SerializedName("BuyRoomsListing")  val BuyRoomsListing:RoomsListing?,
        @SerializedName("RentRoomsListing")  val RentRoomsListing:RoomsListing?,
            @SerializedName("detail_compare_items")  val CompareItems:List<CompareItem>?
        )
