/*
 * Exposes one contact from a cash coupon transfer list as LiveData fields for a list cell,
 * together with the optional callbacks cellPressed and cellPressedRatio. The constructor copies
 * each contact property once and builds two display strings: the name with the English name in
 * parentheses, and the user id with the user name in parentheses. Copying runs inside a try block.
 * An exception partway through leaves every later field with no value, while earlier fields keep
 * theirs. A null contact yields empty strings and a null avatar. Getters return the live objects,
 * and setters swap them out without recomputing the combined strings.
 */
package com.torsavio.hse28_2.member.cashcoupon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torsavio.hse28_2.member.cashcoupon.model.contact.AvatarPic
import com.torsavio.hse28_2.member.cashcoupon.model.contact.ContactsItem

class CashCouponTransferCellViewModel(contactsItem: ContactsItem?, cellPressed: (() -> Unit)? = null, cellPressedRatio: (() -> Unit)? = null) : ViewModel() {
    /**
     * Both callbacks are only stored and returned, and this class never calls them.
     */
    private var cellPressed : (() -> Unit)? = null
    private var cellPressedRatio : (() -> Unit)? = null
    private var contactUserid = MutableLiveData<String>()
    private var contactName = MutableLiveData<String>()
    private var contactNameEng = MutableLiveData<String>()
    private var contactPhone1 = MutableLiveData<String>()
    private var big4Agency = MutableLiveData<String>()
    private var contactAgencyPersonalNumber = MutableLiveData<String>()
    private var userCashCoupon = MutableLiveData<String>()
    /**
     * Built in init from contactUserid and userName, despite the name; big4Agency plays no part in
     * it.
     */
    private var contactUseridBig4Agency = MutableLiveData<String>()
    /**
     * Built in init from contactName and contactNameEng.
     */
    private var contactNameChiEng = MutableLiveData<String>()
    private var contactAvatarPic = MutableLiveData<AvatarPic>()
    private var userName = MutableLiveData<String>()
    private var userCashCouponRatio = MutableLiveData<String>()

    /**
     * Assigned as the first step of the try block, so it is set even when a later copy throws, but
     * stays uninitialized for a null contact.
     */
    lateinit var contactsItem: ContactsItem

    init {
        this.cellPressed = cellPressed
        this.cellPressedRatio = cellPressedRatio
        if(contactsItem != null) {
            // Reads run in order, so a failing read leaves that field and all those after it null.
            try {
                this.contactsItem = contactsItem
                this.contactUserid.value = contactsItem.contactUserid
                this.contactName.value = contactsItem.contactName
                this.contactNameEng.value = contactsItem.contactNameEng
                this.contactPhone1.value = contactsItem.contactPhone1
                this.big4Agency.value = contactsItem.big4Agency
                this.contactAgencyPersonalNumber.value = contactsItem.contactAgencyPersonalNumber
                this.userCashCoupon.value = contactsItem.userCashCoupon
                // Name "X" with English name "Y" gives "X (Y)". An empty English name gives "X "
                // with a trailing space and no parentheses.
                this.contactNameChiEng.value =
                contactsItem.contactName + " " + (if (contactsItem.contactNameEng.length > 0) "(" + contactsItem.contactNameEng + ")" else "")
                // User id "u1" with user name "n1" gives "u1 (n1)". An empty user name gives "u1
                // ".
                this.contactUseridBig4Agency.value =
                contactsItem.contactUserid + " " + (if (contactsItem.userName.length > 0) "(" + contactsItem.userName + ")" else "")
                this.contactAvatarPic.value = contactsItem.contactAvatarPic
                this.userName.value = contactsItem.userName
                this.userCashCouponRatio.value = contactsItem.userCashCouponRatio
            } catch (e: Exception) {
                // The exception is not rethrown, so construction still succeeds with the partially
                // filled fields.
                e.printStackTrace()
            }
        }
        else {
            // Placeholder cell: every text field, including the two combined ones, is an empty
            // string, so bound views show blank text.
            this.contactUserid.value = ""
            this.contactName.value = ""
            this.contactNameEng.value = ""
            this.contactNameChiEng.value  = ""
            this.contactUseridBig4Agency.value  = ""
            this.contactPhone1.value = ""
            this.big4Agency.value = ""
            this.contactAgencyPersonalNumber.value = ""
            this.userCashCoupon.value = ""
            // Views binding the avatar must accept null here.
            this.contactAvatarPic.value = null
            this.userName.value = ""
            this.userCashCouponRatio.value = ""
        }
    }

    fun getBig4Agency(): MutableLiveData<String> {
        return big4Agency
    }

    /**
     * Replaces the LiveData instance, so observers registered on the previous one stop getting
     * updates for this field.
     */
    fun setBig4Agency(big4Agency: MutableLiveData<String>) {
        this.big4Agency = big4Agency
    }

    fun getCellPressed(): (() -> Unit)? {
        return cellPressed
    }

    fun setCellPressed(cellPressed: (() -> Unit)?) {
        this.cellPressed = cellPressed
    }

    fun getCellPressedRatio(): (() -> Unit)? {
        return cellPressedRatio
    }

    fun setCellPressedRatio(cellPressedRatio: (() -> Unit)?) {
        this.cellPressedRatio = cellPressedRatio
    }

    fun getContactAgencyPersonalNumber(): MutableLiveData<String> {
        return contactAgencyPersonalNumber
    }

    fun setContactAgencyPersonalNumber(contactAgencyPersonalNumber: MutableLiveData<String>) {
        this.contactAgencyPersonalNumber = contactAgencyPersonalNumber
    }

    fun getContactAvatarPic(): MutableLiveData<AvatarPic> {
        return contactAvatarPic
    }

    fun setContactAvatarPic(contactAvatarPic: MutableLiveData<AvatarPic>) {
        this.contactAvatarPic = contactAvatarPic
    }

    fun getContactName(): MutableLiveData<String> {
        return contactName
    }

    fun setContactName(contactName: MutableLiveData<String>) {
        this.contactName = contactName
    }

    /**
     * Holds the value built at construction. Changing contactName or contactNameEng later does not
     * rebuild it.
     */
    fun getContactNameChiEng(): MutableLiveData<String> {
        return contactNameChiEng
    }

    fun setContactNameChiEng(contactNameChiEng: MutableLiveData<String>) {
        this.contactNameChiEng = contactNameChiEng
    }

    fun getContactNameEng(): MutableLiveData<String> {
        return contactNameEng
    }

    fun setContactNameEng(contactNameEng: MutableLiveData<String>) {
        this.contactNameEng = contactNameEng
    }

    fun getContactPhone1(): MutableLiveData<String> {
        return contactPhone1
    }

    fun setContactPhone1(contactPhone1: MutableLiveData<String>) {
        this.contactPhone1 = contactPhone1
    }

    fun getContactUserid(): MutableLiveData<String> {
        return contactUserid
    }

    fun setContactUserid(contactUserid: MutableLiveData<String>) {
        this.contactUserid = contactUserid
    }

    /**
     * Like contactNameChiEng, this is fixed at construction and does not follow later changes to
     * contactUserid or userName.
     */
    fun getContactUseridBig4Agency(): MutableLiveData<String> {
        return contactUseridBig4Agency
    }

    fun setContactUseridBig4Agency(contactUseridBig4Agency: MutableLiveData<String>) {
        this.contactUseridBig4Agency = contactUseridBig4Agency
    }

    fun getUserCashCoupon(): MutableLiveData<String> {
        return userCashCoupon
    }

    fun setUserCashCoupon(userCashCoupon: MutableLiveData<String>) {
        this.userCashCoupon = userCashCoupon
    }

    fun getUserCashCouponRatio(): MutableLiveData<String> {
        return userCashCouponRatio
    }

    fun setUserCashCouponRatio(userCashCouponRatio: MutableLiveData<String>) {
        this.userCashCouponRatio = userCashCouponRatio
    }

    fun getUserName(): MutableLiveData<String> {
        return userName
    }

    fun setUserName(userName: MutableLiveData<String>) {
        // Swapping userName leaves contactUseridBig4Agency unchanged, because that string was
        // built from the user name only once, in init.
        this.userName = userName
    }
}
