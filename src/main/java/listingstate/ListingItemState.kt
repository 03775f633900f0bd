/*
 * Holds a listing item's message, action flags and remaining push count as MutableLiveData that
 * observers can watch and update. Optional callbacks are kept for each action button.
 */
package listingstate

import androidx.lifecycle.MutableLiveData

/**
 * Plain constructor parameters share names with the properties below. Inside each initializer the
 * name refers to the parameter, which seeds the LiveData's first value.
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
     * LiveData.setValue must run on the main thread, so this class must be constructed there. A
     * null argument becomes a null initial value that observers receive.
     */
    val message:MutableLiveData<String> = MutableLiveData<String>().apply { setValue(message) }
    val allowEdit: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { setValue(allowEdit) }
    val isSold: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { setValue(isSold) }
    val isHidden: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { setValue(isHidden) }
    val allowPush: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { setValue(allowPush) }
    /**
     * Observers get null rather than zero when no count was passed.
     */
    val remainingPushCount: MutableLiveData<Int> = MutableLiveData<Int>().apply { setValue(remainingPushCount) }
    val allowCopy: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { setValue(allowCopy) }
    val allowRenew: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { setValue(allowRenew) }
    val allowDelete: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { setValue(allowDelete) }
    /**
     * Every button callback defaults to null, so callers invoke them with ?.invoke().
     */
    val expired: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { setValue(expired) }
}
