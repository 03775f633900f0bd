package garvinex.usage

import androidx.lifecycle.MutableLiveData
import model.HsemoneyUsageListItem

/**
 * Builds one LiveData per field from item; with a null item every field holds "" instead.
 */
class DorleVikCellViewModel(
    item: HsemoneyUsageListItem?,
    onCellPressed: (() -> Unit)? = null

) {
    /**
     * Left uninitialized when the constructor gets a null item, so reading it then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: HsemoneyUsageListItem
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

    var onCellPressed: (() -> Unit)? = null

    init {

        // Each field is assigned a new MutableLiveData here, so observers attached to the defaults
        // from the property declarations would never see these values.
        if (item != null) {
            this.item = item

            var amountLiveData = MutableLiveData<String>()
            amountLiveData.m(item.amount)
            amount = amountLiveData

            var usernameLiveData = MutableLiveData<String>()
            usernameLiveData.m(item.username)
            username = usernameLiveData

            var actionLiveData = MutableLiveData<String>()
            actionLiveData.m(item.action)
            action = actionLiveData

            var dateLiveData = MutableLiveData<String>()
            dateLiveData.m(item.date)
            date = dateLiveData

            var userIdLiveData = MutableLiveData<String>()
            userIdLiveData.m(item.userId)
            userId = userIdLiveData


            var remarkLiveData = MutableLiveData<String>()
            remarkLiveData.m(item.remark)
            remark = remarkLiveData


            var remainPkgLiveData = MutableLiveData<String>()
            remainPkgLiveData.m(item.remainPlan)
            remainPlan = remainPkgLiveData


            var usePkgLiveData = MutableLiveData<String>()
            usePkgLiveData.m(item.usagePlan)
            usagePlan = usePkgLiveData
            var signLiveData = MutableLiveData<String>()
            // Types that add to the balance get "+", those that reduce it get "-"; any other type
            // leaves sign without a value, since there is no else branch.
            when(item.type){
                "REFILL"->{
                    signLiveData.m("+")
                }
                "DIRECTREDUCE"->{
                    signLiveData.m("-")
                }
                "TRANSFERADD"->{
                    signLiveData.m("+")
                }
                "TRANSFERREDUCE"->{
                    signLiveData.m("-")
                }
                "USEPACKAGE"->{
                    signLiveData.m("-")
                }
                "DIRECTADD"->{
                    signLiveData.m("+")
                }
            }
            sign = signLiveData

            var typeLiveData= MutableLiveData<String>()
            typeLiveData.m(item.type)
            type =typeLiveData

            var referenceIdLiveData= MutableLiveData<String>()
            referenceIdLiveData.m(item.referenceId)
            referenceId = referenceIdLiveData
        }else{
            // The null-item path sets no sign, so sign stays the instance from its declaration.
            amount = MutableLiveData<String>()
            amount.m("")
            username = MutableLiveData<String>()
            username.m("")
            remark = MutableLiveData<String>()
            remark.m("")
            action = MutableLiveData<String>()
            action.m("")
            date= MutableLiveData<String>()
            date.m("")
            userId= MutableLiveData<String>()
            userId.m("")
            usagePlan= MutableLiveData<String>()
            usagePlan.m("")
            remainPlan= MutableLiveData<String>()
            remainPlan.m("")
            type= MutableLiveData<String>()
            type.m("")
            referenceId= MutableLiveData<String>()
            referenceId.m("")
        }
        // Stored for callers; nothing in this class invokes it.
        this.onCellPressed = onCellPressed
    }
}
