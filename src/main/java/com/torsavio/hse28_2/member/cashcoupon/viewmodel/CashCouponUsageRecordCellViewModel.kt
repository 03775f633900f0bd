/*
 * Exposes the fields of one usage-record item as LiveData values for a cash-coupon usage row. The
 * class sets these values only in its constructor, so showing a different item needs a new
 * instance. A null item leaves usageRecordListItem unset and fills every LiveData with an empty
 * string, false or an empty list. The optional callback is only stored here, for a caller to
 * invoke.
 */
package com.torsavio.hse28_2.member.cashcoupon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.user.UsageRecordListItem

class CashCouponUsageRecordCellViewModel(usageRecordListItem : UsageRecordListItem?, viewPDFPressed : (() -> Unit)? = null) : ViewModel() {

    /**
     * Set only when a non-null item is passed; reading it after a null constructor argument throws
     * UninitializedPropertyAccessException.
     */
    lateinit var usageRecordListItem: UsageRecordListItem
    var viewPDFPressed : (() -> Unit)? = null
    init {
        this.viewPDFPressed = viewPDFPressed
    }

    var detailUserId = MutableLiveData<String>()
    var detailInvoiceNo = MutableLiveData<String>()
    var detailPaidPrice = MutableLiveData<String>()
    var detailTotalPriceIncludeCashCoupon = MutableLiveData<String>()
    var detailCashCouponTotalUsed = MutableLiveData<String>()
    var detailCashCouponTotalUsedRatio = MutableLiveData<String>()
    /**
     * Joins the used amount and its ratio: "50" and "10%" give "50(10%)".
     */
    var detailCashCouponTotalAndUsedRatio = MutableLiveData<String>()
    var detailPdfDownloadPath = MutableLiveData<String>()
    var detailIsDebug = MutableLiveData<Boolean>()

    var detailInvoiceDate = MutableLiveData<String>()
    var detailOrderItems = MutableLiveData<List<String>>()
    var detailUsername = MutableLiveData<String>()

    /**
     * Runs after the property initializers above, so every LiveData already exists before a value
     * is assigned. Assigning .value uses LiveData.setValue, which must be called on the main
     * thread, so the model has to be built there.
     */
    init {
        if(usageRecordListItem != null){
            this.usageRecordListItem = usageRecordListItem
            detailUserId.value = usageRecordListItem.detailUserId
            detailInvoiceNo.value = usageRecordListItem.detailInvoiceNo
            detailPaidPrice.value = usageRecordListItem.detailPaidPrice
            detailTotalPriceIncludeCashCoupon.value = usageRecordListItem.detailTotalPriceIncludeCashCoupon
            detailCashCouponTotalUsed.value = usageRecordListItem.detailCashCouponTotalUsed
            detailCashCouponTotalUsedRatio.value = usageRecordListItem.detailCashCouponTotalUsedRatio
            detailCashCouponTotalAndUsedRatio.value = usageRecordListItem.detailCashCouponTotalUsed + "(" + usageRecordListItem.detailCashCouponTotalUsedRatio + ")"
            detailPdfDownloadPath.value = usageRecordListItem.detailPdfDownloadPath
            detailIsDebug.value = usageRecordListItem.detailIsDebug

            detailInvoiceDate.value = usageRecordListItem.detailInvoiceDate
            detailOrderItems.value = usageRecordListItem.detailOrderItems
            detailUsername.value = usageRecordListItem.detailUsername

        } else{
            detailUserId.value = ""
            detailInvoiceNo.value = ""
            detailPaidPrice.value = ""
            detailTotalPriceIncludeCashCoupon.value = ""
            detailCashCouponTotalUsed.value = ""
            detailCashCouponTotalUsedRatio.value = ""
            detailCashCouponTotalAndUsedRatio.value = ""
            detailPdfDownloadPath.value = ""
            detailIsDebug.value = false
            detailInvoiceDate.value = ""
            detailOrderItems.value = emptyList()
            detailUsername.value = ""
        }

    }

}
