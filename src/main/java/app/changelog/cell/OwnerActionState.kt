/*
 * Wraps one Owner record and a landlord flag into observable state for an action cell, together
 * with the click handlers for its buttons. Each property reads its Owner field once while the
 * object is built and publishes that value through its own MutableLiveData. A bound view therefore
 * sees that snapshot until someone assigns a new value to the LiveData. Every initializer sets
 * value directly, and LiveData.setValue throws off the main thread, so the object must be
 * constructed on the main thread.
 */
package app.changelog.cell

import androidx.lifecycle.MutableLiveData

import com.torsavio.hse28_2.property.model.propertyListItem.Owner

/**
 * Every callback parameter defaults to null, so a caller passes only the handlers it wires up;
 * checkRank and transfer are republished as checkRankPressed and transferPressed.
 */
class OwnerActionState(
   owner: Owner,
   isLandlord: Boolean,
   editBtnPressed: (() -> Unit)? = null,
   soldBtnPressed: (() -> Unit)? = null,
   // kept as rentBtnPressed below
   rentBtnPressed: (() -> Unit)? = null,
   hiddenBtnPressed: (() -> Unit)? = null,
   pushBtnPressed: (() -> Unit)? = null,
   copyBtnPressed: (() -> Unit)? = null,
   renewBtnPressed: (() -> Unit)? = null,
   holdBtnPressed: (() -> Unit)? = null,
   deleteBtnPressed: (() -> Unit)? = null,
   checkRank: (() -> Unit)? = null,
   transfer: (() -> Unit)? = null
) {
    /**
     * Identifier and name strings are copied from owner; nothing in this class ever reassigns
     * them.
     */
    val adId: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.adId }
    val agentAdNo: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.agentAdNo }
    val ownerName: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.ownerName }

    val buyRent: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.buyRent }

    /**
     * Each button callback below has a flag of matching name among these booleans, for example
     * soldAble with soldBtnPressed and editable with editBtnPressed.
     */
    val adminOnhold: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isAdminOnhold }
    val premiumHomeAds: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isPremiumHomeAds }
    val expired: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isExpired }
    val editable: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isEditable }

    val hiddenAble: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isHiddenAble }

    val holdAble: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isHoldAble }

    val soldAble: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isSoldAble }

    val rentedAble: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isRentedAble }

    val pushAble: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isPushAble }

    val renewAble: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isRenewAble }

    val copyAble: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isCopyAble }

    val checkRankAble: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isCheckRankAble }

    val deleteAble: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isDeleteAble }
    val transferAble: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.isTransferAble }

    /**
     * statusHoldByUser reads owner.statusHoldbyUser, spelled with a lower-case b.
     */
    val statusHidden: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.statusHidden }

    val statusSold: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.statusSold }
    val statusHoldByUser: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.statusHoldbyUser }

    val statusRent: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.statusRent }

    /**
     * View count, ranking and grade stay Strings exactly as Owner provides them, with no parsing
     * or formatting here.
     */
    val statusPushStr: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.statusPushStr }
    val statusViewCount: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.statusViewCount }
    val statusDistrictRanking: MutableLiveData<String> =
        MutableLiveData<String>().apply { value = owner.statusDistrictRanking }
    val statusGrade: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.statusGrade }

    /**
     * Dates pass through as strings; no date parsing happens in this class.
     */
    val postDate: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.postDate }
    val expiryDate: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.expiryDate }

    val premiumHomeAdsPostDate: MutableLiveData<String> =
        MutableLiveData<String>().apply { value = owner.premiumHomeAdsPostDate }
    val premiumHomeAdsExpiryDate: MutableLiveData<String> =
        MutableLiveData<String>().apply { value = owner.premiumHomeAdsExpiryDate }

    val statusPremiumHomeAds: MutableLiveData<String> =
        MutableLiveData<String>().apply { value = owner.statusPremiumHomeAds }

    val statusDesc: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.statusDesc }
    val internalRemarkDesc: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.internalRemarkDesc }

    val fromSearchPage: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = owner.fromSearchPage }
    /**
     * showHtml is kept as a raw String; rendering it is left to whoever observes it.
     */
    val showHtml: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.showHtml }

    val statusApprovalAlert: MutableLiveData<Boolean> =  MutableLiveData<Boolean>().apply { value = owner.statusApprovalAlert }
    val approvalMessage: MutableLiveData<String> =  MutableLiveData<String>().apply { value = owner.approvalMessage }
    /**
     * landlord is the only LiveData whose value comes from a constructor argument rather than from
     * owner.
     */
    val landlord: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = isLandlord }
    /**
     * normal holds a String although its source is named like a flag, so observers compare text,
     * not a Boolean.
     */
    val normal: MutableLiveData<String> = MutableLiveData<String>().apply { value = owner.isNormal }
    /**
     * Handlers are plain nullable vals, not LiveData, so they stay fixed for this object's
     * lifetime and no observer is notified of a change.
     */
    val editBtnPressed: (() -> Unit)? = editBtnPressed
    val soldBtnPressed: (() -> Unit)? = soldBtnPressed
    val rentBtnPressed: (() -> Unit)? = rentBtnPressed
    val hiddenBtnPressed: (() -> Unit)? = hiddenBtnPressed
    val pushBtnPressed: (() -> Unit)? = pushBtnPressed
    val copyBtnPressed: (() -> Unit)? = copyBtnPressed
    val renewBtnPressed: (() -> Unit)? = renewBtnPressed
    val holdBtnPressed: (() -> Unit)? = holdBtnPressed
    val deleteBtnPressed: (() -> Unit)? = deleteBtnPressed
    val checkRankPressed: (() -> Unit)? = checkRank
    val transferPressed: (() -> Unit)? = transfer

}
