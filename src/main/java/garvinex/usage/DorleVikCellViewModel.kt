/*
 * Holds one usage-log list item as a set of string LiveData fields for a cell binder to observe.
 * The init block copies each item field into a fresh MutableLiveData, derives a sign from the log
 * mode, and keeps the mode itself as type. With no item, every field the binder observes gets an
 * empty string instead. Because setValue is used, construction has to happen on the main thread.
 */
package garvinex.usage

import androidx.lifecycle.MutableLiveData
import dorlevik.DorleVikListItem

class DorleVikCellViewModel(
    item: DorleVikListItem?,
    onCellPressed: (() -> Unit)? = null

) {
    /**
     * Only assigned when a non-null item is passed; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: DorleVikListItem
    /**
     * The init block replaces these initial instances, so observers have to be attached after
     * construction to see the values.
     */
    var amount: MutableLiveData<String> = MutableLiveData<String>()

    var username: MutableLiveData<String> = MutableLiveData<String>()

    var action: MutableLiveData<String> = MutableLiveData<String>()

    var date: MutableLiveData<String> = MutableLiveData<String>()

    var userId: MutableLiveData<String> = MutableLiveData<String>()

    var remark: MutableLiveData<String> = MutableLiveData<String>()

    var usagePlan: MutableLiveData<String> = MutableLiveData<String>()

    var remainPlan: MutableLiveData<String> = MutableLiveData<String>()

    var sign: MutableLiveData<String> = MutableLiveData<String>()

    var type: MutableLiveData<String> = MutableLiveData<String>()

    var referenceId: MutableLiveData<String> = MutableLiveData<String>()

    /**
     * Assigned from the constructor argument at the end of init, including when that argument is
     * null.
     */
    var onCellPressed: (() -> Unit)? = null

    init {

        if (item != null) {
            this.item = item

            var amountLiveData = MutableLiveData<String>()
            amountLiveData.setValue(item.usageGarvinex)
            amount = amountLiveData

            var usernameLiveData = MutableLiveData<String>()
            usernameLiveData.setValue(item.userName)
            username = usernameLiveData

            var actionLiveData = MutableLiveData<String>()
            actionLiveData.setValue(item.action)
            action = actionLiveData

            var dateLiveData = MutableLiveData<String>()
            dateLiveData.setValue(item.date)
            date = dateLiveData

            var userIdLiveData = MutableLiveData<String>()
            userIdLiveData.setValue(item.usageUserid)
            userId = userIdLiveData


            var remarkLiveData = MutableLiveData<String>()
            remarkLiveData.setValue(item.usageRemark)
            remark = remarkLiveData


            var remainPkgLiveData = MutableLiveData<String>()
            remainPkgLiveData.setValue(item.usageRemainGarvinexPlan)
            remainPlan = remainPkgLiveData


            var usePkgLiveData = MutableLiveData<String>()
            usePkgLiveData.setValue(item.usageGarvinexPlan)
            usagePlan = usePkgLiveData
            var signLiveData = MutableLiveData<String>()
            // Modes that add to the balance get "+" and those that reduce it get "-"; for example,
            // USEPACKAGE yields "-". Any other mode, or a null one, matches no branch and leaves
            // sign without a value.
            when(item.usageLogMode){
                "REFILL"->{
                    signLiveData.setValue("+")
                }
                "DIRECTREDUCE"->{
                    signLiveData.setValue("-")
                }
                "TRANSFERADD"->{
                    signLiveData.setValue("+")
                }
                "TRANSFERREDUCE"->{
                    signLiveData.setValue("-")
                }
                "USEPACKAGE"->{
                    signLiveData.setValue("-")
                }
                "DIRECTADD"->{
                    signLiveData.setValue("+")
                }
            }
            sign = signLiveData

            var typeLiveData= MutableLiveData<String>()
            // These mode names must stay in step with the ones matched in the binder's
            // bindUsagePlan, which picks the footer colour from this value.
            typeLiveData.setValue(item.usageLogMode)
            type =typeLiveData

            var referenceIdLiveData= MutableLiveData<String>()
            referenceIdLiveData.setValue(item.usageReferenceId)
            referenceId = referenceIdLiveData
        }else{
            amount = MutableLiveData<String>()
            amount.setValue("")
            username = MutableLiveData<String>()
            username.setValue("")
            remark = MutableLiveData<String>()
            remark.setValue("")
            action = MutableLiveData<String>()
            action.setValue("")
            date= MutableLiveData<String>()
            date.setValue("")
            userId= MutableLiveData<String>()
            userId.setValue("")
            usagePlan= MutableLiveData<String>()
            usagePlan.setValue("")
            remainPlan= MutableLiveData<String>()
            remainPlan.setValue("")
            type= MutableLiveData<String>()
            type.setValue("")
            referenceId= MutableLiveData<String>()
            referenceId.setValue("")
        }
        // Runs after both branches, so the callback is kept whether or not an item was given.
        this.onCellPressed = onCellPressed
    }
}
