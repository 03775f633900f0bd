/*
 * Turns one change-log item into string LiveData holders for a cell. The first init block either
 * copies the item's fields and its detail's strings into fresh holders, or fills every holder with
 * an empty string when there is no item. Only `logId`, `mode`, `status`, `detailB` and the press
 * callback are readable from outside. Their setters are private, but callers can still set values
 * through the mutable holders.
 */
package app.changelog.cell

import androidx.lifecycle.MutableLiveData
import changelog.ChangeLogItem

class ChangeLogCellViewModel(changeLogItem: ChangeLogItem?, cellPressed: (() -> Unit)?) {
    /**
     * This is assigned only when a non-null item is passed, so reading it after a null item throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var changeLogItem:ChangeLogItem
    var  logId:MutableLiveData<String> = MutableLiveData()
        private set
    private var  logTitle:MutableLiveData<String> = MutableLiveData()
    private var  big4Agent:MutableLiveData<String> = MutableLiveData()
    var  mode:MutableLiveData<String> = MutableLiveData()
        private set
    private var  logValue:MutableLiveData<String> = MutableLiveData()
    private var  logRemark:MutableLiveData<String> = MutableLiveData()
    private var  logAmount:MutableLiveData<String> = MutableLiveData()
    var  status:MutableLiveData<String> = MutableLiveData()
        private set
    private var  detailA:MutableLiveData<String> = MutableLiveData()
    var  detailB:MutableLiveData<String> = MutableLiveData()
        private set
    private var  detailC:MutableLiveData<String> = MutableLiveData()
    private var  detailD:MutableLiveData<String> = MutableLiveData()
    private var  detailE:MutableLiveData<String> = MutableLiveData()
    var cellPressed: (() -> Unit)? = null
        private set

    init {
        changeLogItem?.also {
            this.changeLogItem = it
            // The mapping goes by position, not by name: `logId` carries `adId`, `status` carries
            // `updatedTime`, and `logRemark` carries `id`. The binder shows `logId`, `status` and
            // `detailB` in its third, second and first texts.
            logId =  MutableLiveData<String>().apply { value = it.adId }
            logTitle  = MutableLiveData<String>().apply { value = it.adOwner }
            big4Agent  = MutableLiveData<String>().apply { value = it.big4Agent }
            mode  = MutableLiveData<String>().apply { value = it.changeMode }
            logValue  = MutableLiveData<String>().apply { value = it.fromprice }
            logRemark  = MutableLiveData<String>().apply { value = it.id }
            logAmount  = MutableLiveData<String>().apply { value = it.toprice }
            status  = MutableLiveData<String>().apply { value = it.updatedTime }
            detailA  = MutableLiveData<String>().apply { value = it.changeLogItemDetail.adId }
            // The cell's visible state text comes from the item's mode_str.
            detailB  = MutableLiveData<String>().apply { value = it.changeLogItemDetail.modeStr }
            detailC  = MutableLiveData<String>().apply { value = it.changeLogItemDetail.priceFromStr }
            detailD = MutableLiveData<String>().apply { value = it.changeLogItemDetail.priceToStr }
            detailE = MutableLiveData<String>().apply { value = it.changeLogItemDetail.showStr }
        }?:run {
            logId =  MutableLiveData<String>().apply { value = "" }
            logTitle  = MutableLiveData<String>().apply { value = "" }
            big4Agent  = MutableLiveData<String>().apply { value = "" }
            mode  = MutableLiveData<String>().apply { value = "" }
            logValue  = MutableLiveData<String>().apply { value = "" }
            logRemark  = MutableLiveData<String>().apply { value = "" }
            logAmount  = MutableLiveData<String>().apply { value = "" }
            status  = MutableLiveData<String>().apply { value = "" }
            detailA  = MutableLiveData<String>().apply { value = "" }
            detailB  = MutableLiveData<String>().apply { value = "" }
            detailC  = MutableLiveData<String>().apply { value = "" }
            detailD = MutableLiveData<String>().apply { value = "" }
            detailE = MutableLiveData<String>().apply { value = "" }

        }
    }

    /**
     * Init blocks and property initializers run in source order. This block must stay below the
     * `cellPressed` declaration, or that declaration's null initializer would overwrite the
     * argument.
     */
    init {
        this.cellPressed = cellPressed
    }
}
