/*
 * Keeps EstateListItem entries in an ordinary mutable ArrayList.
 */
package estate3

import java.util.ArrayList

class EstateList : ArrayList<EstateListItem>() {

    /**
     * Each of these overrides only returns the ArrayList result, so matching uses EstateListItem's
     * data-class equality on name, text and value together.
     */
    override fun contains(element: EstateListItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: EstateListItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: EstateListItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: EstateListItem): Boolean {
        return super.remove(element)
    }

}
