/*
 * Adds named wrappers over ArrayList lookups, counting and removal for menu field items.
 */
package app.menu

import java.util.ArrayList

class MenuFieldList: ArrayList<MenuFieldsItem>() {

    /**
     * Calls count(), which reads super.size, so this override does not recurse.
     */
    override val size
        get() = count()

    fun containsMenuField(menuField: MenuFieldsItem) = super.contains(menuField)

    fun count() = super.size

    fun indexOfMenuField(menuField: MenuFieldsItem) = super.indexOf(menuField)

    fun lastIndexOfMenuField(menuField: MenuFieldsItem) = super.lastIndexOf(menuField)

    fun removeMenuField(menuField: MenuFieldsItem) = super.remove(menuField)
}
