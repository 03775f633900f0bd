package listingstate

import androidx.lifecycle.MutableLiveData as r_2

/**
 * Each nullable constructor value seeds an observable holder of the same name; a null argument is
 * passed to m() unchanged.
 */
class ListingItemState(
    message:String?,
    allowEdit:Boolean?,
    isSold:Boolean?,
    isHidden:Boolean?,
    allowPush:Boolean?,
    remainingPushCount:Int?,
    allowCopy:Boolean?,
    allowRenew:Boolean?,
    allowDelete:Boolean?,
    expired:Boolean?,
    val editBtnPressed : (() -> Unit)? = null ,
    val soldBtnPressed : (() -> Unit)? = null,
    val hiddenBtnPressed : (() -> Unit)? = null,
    val pushBtnPressed: (() -> Unit)? = null,
    val copyBtnPressed: (() -> Unit)? = null,
    val renewBtnPressed : (() -> Unit)? = null,
    val deleteBtnPressed : (() -> Unit)? = null
) {
    /**
     * The parameter named message shadows this property inside apply, so m() receives the
     * constructor value.
     */
    val message:r_2<String> = r_2<String>().apply { setValue(message) }
    val allowEdit: r_2<Boolean> = r_2<Boolean>().apply { setValue(allowEdit) }
    val isSold: r_2<Boolean> = r_2<Boolean>().apply { setValue(isSold) }
    val isHidden: r_2<Boolean> = r_2<Boolean>().apply { setValue(isHidden) }
    val allowPush: r_2<Boolean> = r_2<Boolean>().apply { setValue(allowPush) }
    val remainingPushCount: r_2<Int> = r_2<Int>().apply { setValue(remainingPushCount) }
    val allowCopy: r_2<Boolean> = r_2<Boolean>().apply { setValue(allowCopy) }
    val allowRenew: r_2<Boolean> = r_2<Boolean>().apply { setValue(allowRenew) }
    val allowDelete: r_2<Boolean> = r_2<Boolean>().apply { setValue(allowDelete) }
    val expired: r_2<Boolean> = r_2<Boolean>().apply { setValue(expired) }
}
