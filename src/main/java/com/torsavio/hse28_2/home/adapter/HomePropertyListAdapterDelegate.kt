/*
 * Declares callbacks that report a Property_Key.BuyRent selection and a return from property
 * detail.
 */
package com.torsavio.hse28_2.home.adapter

import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key

interface HomePropertyListAdapterDelegate {
    fun didSelectPrem(buyRent: Property_Key.BuyRent)
    fun didPropertyDetailBack()
}
