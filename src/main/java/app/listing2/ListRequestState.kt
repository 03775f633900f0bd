/*
 * Holds the paging and lock state that the list controller reads, with an empty requestData that
 * subclasses override to load data.
 */
package app.listing2

import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.resutls.CreatePosterBox

open class ListRequestState{

    var running_lock: Boolean = false
    /**
     * Starts at "1"; the controller treats "", "null" and "0" as no further page.
     */
    var nextPage: String = "1"
    var unpaidItem: Boolean = false
    var delegate: Base_DataModelDelegate? = null
    var createPosterBox: CreatePosterBox? = null
    open fun requestData(isRefresh: Boolean,
                    criteria: List<Pair<String, String>>?,
                    isStoreHistory: Boolean, historyDefaultsKey:List<HistoryItem>?) {
    }
}
