package app.home

import android.os.Parcelable
import app.card.InnovationMobileCardSlider
import app.menu.Menu
import app.newprop.NewPropItemList
import com.google.gson.annotations.SerializedName
import estate.model.PopularEstates
import kotlinx.parcelize.Parcelize
import model.list.ItemList

/**
 * Home 主页数据
 */
@Parcelize
data class HomeData(
    // Banner
    @SerializedName("appBannerData")
    val appBannerData: AppBannerData,
    @SerializedName("bannerHtml")
    val bannerHtml: String,
    @SerializedName("contactUsHtml")
    val contactUsHtml: String,
    // 下载APP
    @SerializedName("downloadAppUrl")
    val downloadAppUrl: String,
    @SerializedName("isHomepage")
    val isHomepage: Boolean,
    @SerializedName("lang")
    val lang: String,
    @SerializedName("NewPropHtml")
    val newPropHtml: String,
    @SerializedName("NewPropRightHtml")
    val newPropRightHtml: String,
    @SerializedName("NewsHtml")
    val newsHtml: String,

    @SerializedName("noAppReminder")
    val noAppReminder: Boolean,
    @SerializedName("orderCount")
    val orderCount: String,
    // 价格表
    @SerializedName("priceTableHtml")
    val priceTableHtml: String,

    @SerializedName("privacyHtml")
    val privacyHtml: String,
    @SerializedName("PropertyListingRentHtml")
    val propertyListingRentHtml: String,
    @SerializedName("PropertyListingSellHtml")
    val propertyListingSellHtml: String,

    @SerializedName("showHtml")
    val showHtml: String,
    @SerializedName("slogan")
    val slogan: String,
    // 条款
    @SerializedName("termsHtml")
    val termsHtml: String,
    @SerializedName("TransactionDataHtml")
    val transactionDataHtml: String,
    @SerializedName("userId")
    val userId: String,
    // pics
    @SerializedName("pics")
    val pics: List<PicsItem>?,
    @SerializedName("CoverPic")
    val coverPic: CoverPic,
    // 买房 目录
    @SerializedName("PropertyMenuBuy")
    val PropertyMenuBuy: Menu?,
    // 租房 目录
    @SerializedName("PropertyMenuRent")
    val PropertyMenuRent: Menu?,
    @SerializedName("sliderMenu")
    val sliderMenu: List<SliderMenu>?,
    @SerializedName("buyRentOrder")
    val buyRentOrder: String,
    @SerializedName("dataNewProp")
    val dataNewProp: NewPropItemList?,
    @SerializedName("dataTrans")
    val dataTrans: PopularEstates?,

    @SerializedName("dataNews")
    val dataNews: ItemList?,
    @SerializedName("CoverNews")
    val coverNews: CoverNews?,

    @SerializedName("InnovationMobileCardSlider")
    val innovationMobileCardSlider: InnovationMobileCardSlider?,
    @SerializedName("MovieCardSlider")
    val movieCardSlider: InnovationMobileCardSlider?,

    @SerializedName("dataNews_new")
    val dataNewsNew: InnovationMobileCardSlider?,

    @SerializedName("NewPropertiesCardsSlider")
    val newPropertiesCardsSlider: InnovationMobileCardSlider?,
    @SerializedName("PropertyListingSellCardsSlider")
    val propertyListingSellCardsSlider: InnovationMobileCardSlider?,
    @SerializedName("PropertyListingRentCardsSlider")
    val propertyListingRentCardsSlider: InnovationMobileCardSlider?,

    @SerializedName("show_transaction_submit_btn")
    val showTransactionSubmitBtn: Boolean,
    @SerializedName("show_transaction_submit_btn_word")
    val showTransactionSubmitBtnWord: String,
    @SerializedName("landlord_agency_word")
    val landlordAgencyWord: String,
    @SerializedName("InvestmentBtns_buy")
    val investmentBtnsBuy: List<InvestmentBtn>?,
    @SerializedName("InvestmentBtns_rent")
    val investmentBtnsRent: List<InvestmentBtn>?,
    @SerializedName("popularDistricts")
    val popularDistricts: List<PopularDistrict>?
): Parcelable
