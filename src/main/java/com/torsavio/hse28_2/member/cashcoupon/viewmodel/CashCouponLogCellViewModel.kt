/*
 * Wraps one cash coupon usage log entry as LiveData fields that a list cell can observe, plus an
 * optional press callback. The constructor reads each property of the entry once, so later changes
 * to the entry do not reach the LiveData. A null entry fills every field with an empty string,
 * false or null and leaves logItemsItem unset. Getters hand out the LiveData objects themselves,
 * while setters replace them outright.
 */
package com.torsavio.hse28_2.member.cashcoupon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torsavio.hse28_2.member.cashcoupon.model.log.LogItemsItem
import com.torsavio.hse28_2.member.cashcoupon.model.log.PairedUsage

class CashCouponLogCellViewModel(logItemsItem: LogItemsItem?, cellPressed: (()->Unit)? = null) : ViewModel() {
    /**
     * Only stored and returned through getCellPressed; nothing in this class invokes it.
     */
    private var cellPressed : (()->Unit)? = null
    private var userName = MutableLiveData<String>()
    private var usageTime = MutableLiveData<String>()
    private var isRevertable = MutableLiveData<Boolean>()
    private var usageActionDesc = MutableLiveData<String>()
    private var usageLogMode = MutableLiveData<String>()
    private var usageAmount = MutableLiveData<String>()
    private var usageRemark = MutableLiveData<String>()
    private var usageRemainAmount = MutableLiveData<String>()
    private var pairedUsage = MutableLiveData<PairedUsage>()
    /**
     * Set only when the constructor receives a non-null entry, so reading it after a null entry
     * throws UninitializedPropertyAccessException.
     */
    lateinit var logItemsItem: LogItemsItem
    init {
        this.cellPressed = cellPressed
        if(logItemsItem != null) {
            this.logItemsItem = logItemsItem
            this.userName.value = logItemsItem.userName
            this.usageTime.value = logItemsItem.usageTime
            this.isRevertable.value = logItemsItem.isRevertable
            this.usageActionDesc.value = logItemsItem.usageActionDesc
            this.usageLogMode.value = logItemsItem.usageLogMode
            this.usageAmount.value = logItemsItem.usageAmount
            this.usageRemainAmount.value = logItemsItem.usageRemainAmount
            // A null or empty remark is shown as "--": "" becomes "--", while "abc" stays "abc".
            val remark: String? = logItemsItem.usageRemark
            this.usageRemark.value = if (!remark.isNullOrEmpty()) remark else "--"
            this.pairedUsage.value = logItemsItem.pairedUsage
        }
        else {
            // Placeholder cell: text fields get empty strings rather than null, and the remark
            // here is "" rather than the "--" used for a real entry with no remark.
            this.userName.value = ""
            this.usageTime.value = ""
            this.isRevertable.value = false
            this.usageActionDesc.value = ""
            this.usageLogMode.value = ""
            this.usageAmount.value = ""
            this.usageRemainAmount.value = ""
            this.usageRemark.value = ""
            // Observers of pairedUsage must handle a null value in this branch.
            this.pairedUsage.value = null
        }
    }

    /**
     * The caller decides when to run the returned callback, and it may be null.
     */
    fun getCellPressed(): (()->Unit)? {
        return cellPressed
    }

    fun setCellPressed(cellPressed: (()->Unit)?) {
        this.cellPressed = cellPressed
    }

    fun getPairedUsage(): MutableLiveData<PairedUsage> {
        return pairedUsage
    }

    /**
     * Swaps the LiveData instance, so observers attached to the old one receive none of this
     * field's later updates.
     */
    fun setPairedUsage(pairedUsage: MutableLiveData<PairedUsage>) {
        this.pairedUsage = pairedUsage
    }

    fun getUsageActionDesc(): MutableLiveData<String> {
        return usageActionDesc
    }

    fun setUsageActionDesc(usageActionDesc: MutableLiveData<String>) {
        this.usageActionDesc = usageActionDesc
    }

    fun getUsageAmount(): MutableLiveData<String> {
        return usageAmount
    }

    fun setUsageAmount(usageAmount: MutableLiveData<String>) {
        this.usageAmount = usageAmount
    }

    fun getUsageLogMode(): MutableLiveData<String> {
        return usageLogMode
    }

    fun setUsageLogMode(usageLogMode: MutableLiveData<String>) {
        this.usageLogMode = usageLogMode
    }

    fun getUsageRemainAmount(): MutableLiveData<String> {
        return usageRemainAmount
    }

    fun setUsageRemainAmount(usageRemainAmount: MutableLiveData<String>) {
        this.usageRemainAmount = usageRemainAmount
    }

    fun getUsageRemark(): MutableLiveData<String> {
        return usageRemark
    }

    fun setUsageRemark(usageRemark: MutableLiveData<String>) {
        this.usageRemark = usageRemark
    }

    fun getUsageTime(): MutableLiveData<String> {
        return usageTime
    }

    fun setUsageTime(usageTime: MutableLiveData<String>) {
        this.usageTime = usageTime
    }

    fun getUserName(): MutableLiveData<String> {
        return userName
    }

    fun setUserName(userName: MutableLiveData<String>) {
        this.userName = userName
    }

    /**
     * Returns the LiveData holder, not the Boolean, so the caller reads .value.
     */
    fun isRevertable(): MutableLiveData<Boolean> {
        return isRevertable
    }

    fun setRevertable(isRevertable: MutableLiveData<Boolean>) {
        this.isRevertable = isRevertable
    }
}
