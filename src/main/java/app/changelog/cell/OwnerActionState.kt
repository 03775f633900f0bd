package app.changelog.cell

import androidx.lifecycle.r_2

import com.torsavio.hse28_2.property.model.propertyListItem.Owner

/**
 * Snapshot of one Owner as observable holders, each filled once at construction from the owner and
 * isLandlord; later changes to the Owner are not reflected here.
 */
class OwnerActionState(
   owner: Owner,
   isLandlord: Boolean,
   editBtnPressed: (() -> Unit)? = null,
   soldBtnPressed: (() -> Unit)? = null,
   // accepted for the call sites but not kept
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
     * Every holder is created and set in its initializer, so none starts empty; the property order
     * here has no effect on the values.
     */
    val adId: r_2<String> = r_2<String>().apply { m(owner.adId) }
    val agentAdNo: r_2<String> = r_2<String>().apply { m(owner.agentAdNo) }
    val ownerName: r_2<String> = r_2<String>().apply { m(owner.ownerName) }

    val buyRent: r_2<String> = r_2<String>().apply { m(owner.buyRent) }

    val adminOnhold: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isAdminOnhold) }
    val premiumHomeAds: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isPremiumHomeAds) }
    val expired: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isExpired) }
    val editable: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isEditable) }

    val hiddenAble: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isHiddenAble) }

    val holdAble: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isHoldAble) }

    val soldAble: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isSoldAble) }

    val rentedAble: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isRentedAble) }

    val pushAble: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isPushAble) }

    val renewAble: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isRenewAble) }

    val copyAble: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isCopyAble) }

    val checkRankAble: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isCheckRankAble) }

    val deleteAble: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isDeleteAble) }
    val transferAble: r_2<Boolean> = r_2<Boolean>().apply { m(owner.isTransferAble) }

    val statusHidden: r_2<Boolean> = r_2<Boolean>().apply { m(owner.statusHidden) }

    val statusSold: r_2<Boolean> = r_2<Boolean>().apply { m(owner.statusSold) }
    val statusHoldByUser: r_2<Boolean> = r_2<Boolean>().apply { m(owner.statusHoldbyUser) }

    val statusRent: r_2<Boolean> = r_2<Boolean>().apply { m(owner.statusRent) }

    val statusPushStr: r_2<String> = r_2<String>().apply { m(owner.statusPushStr) }
    val statusViewCount: r_2<String> = r_2<String>().apply { m(owner.statusViewCount) }
    val statusDistrictRanking: r_2<String> =
        r_2<String>().apply { m(owner.statusDistrictRanking) }
    val statusGrade: r_2<String> = r_2<String>().apply { m(owner.statusGrade) }

    val postDate: r_2<String> = r_2<String>().apply { m(owner.postDate) }
    val expiryDate: r_2<String> = r_2<String>().apply { m(owner.expiryDate) }

    val premiumHomeAdsPostDate: r_2<String> =
        r_2<String>().apply { m(owner.premiumHomeAdsPostDate) }
    val premiumHomeAdsExpiryDate: r_2<String> =
        r_2<String>().apply { m(owner.premiumHomeAdsExpiryDate) }

    val statusPremiumHomeAds: r_2<String> =
        r_2<String>().apply { m(owner.statusPremiumHomeAds) }

    val statusDesc: r_2<String> = r_2<String>().apply { m(owner.statusDesc) }
    val internalRemarkDesc: r_2<String> = r_2<String>().apply { m(owner.internalRemarkDesc) }

    val fromSearchPage: r_2<Boolean> = r_2<Boolean>().apply { m(owner.fromSearchPage) }
    val showHtml: r_2<String> = r_2<String>().apply { m(owner.showHtml) }

    val statusApprovalAlert: r_2<Boolean> =  r_2<Boolean>().apply { m(owner.statusApprovalAlert) }
    val approvalMessage: r_2<String> =  r_2<String>().apply { m(owner.approvalMessage) }
    /**
     * Comes from the caller rather than the Owner, so the same owner can appear with a different
     * landlord flag.
     */
    val landlord: r_2<Boolean> = r_2<Boolean>().apply { m(isLandlord) }
    /**
     * Typed as String, not Boolean, because owner.isNormal is passed straight through.
     */
    val normal: r_2<String> = r_2<String>().apply { m(owner.isNormal) }
    /**
     * Callbacks are kept as given; null means that action has no handler.
     */
    val editBtnPressed: (() -> Unit)? = editBtnPressed
    val soldBtnPressed: (() -> Unit)? = soldBtnPressed
    val hiddenBtnPressed: (() -> Unit)? = hiddenBtnPressed
    val pushBtnPressed: (() -> Unit)? = pushBtnPressed
    val copyBtnPressed: (() -> Unit)? = copyBtnPressed
    val renewBtnPressed: (() -> Unit)? = renewBtnPressed
    val holdBtnPressed: (() -> Unit)? = holdBtnPressed
    val deleteBtnPressed: (() -> Unit)? = deleteBtnPressed
    /**
     * Exposed under a Pressed name while the constructor parameter is checkRank.
     */
    val checkRankPressed: (() -> Unit)? = checkRank
    /**
     * Exposed under a Pressed name while the constructor parameter is transfer.
     */
    val transferPressed: (() -> Unit)? = transfer

}
