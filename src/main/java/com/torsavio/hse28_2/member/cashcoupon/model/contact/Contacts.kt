/*
 * Typed list of ContactsItem entries; each override only delegates to ArrayList, so behavior
 * matches a plain list.
 */
package com.torsavio.hse28_2.member.cashcoupon.model.contact

import java.util.ArrayList

class Contacts : ArrayList<ContactsItem>(){
    override fun contains(element: ContactsItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: ContactsItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ContactsItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: ContactsItem): Boolean {
        return super.remove(element)
    }

    /**
     * Throws IndexOutOfBoundsException when index is outside 0 until size, and otherwise returns
     * the removed item.
     */
    override fun removeAt(index: Int): ContactsItem {
        return super.removeAt(index)
    }
}
