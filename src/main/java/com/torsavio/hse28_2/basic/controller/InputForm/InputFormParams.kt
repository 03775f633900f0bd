/*
 * Carries the optional settings for an input form: the action and application it serves, the ad
 * id, display texts, a timestamp and attached contact, furniture or serviced-apartment data. Every
 * field defaults to null.
 */
package com.torsavio.hse28_2.basic.controller.InputForm

import com.torsavio.hse28_2.furniture.Model.FurnitureBundle
import com.torsavio.hse28_2.property.model.propertyListItem.Contact
import com.torsavio.hse28_2.serviceapartment.Model.SyroLio

data class InputFormParams (
    val action: InputForm_DataModel.ACTION? = null,
    val application: InputForm_DataModel.APPLICATION? = null,
    val adid:String? = null,
    val commentFormTitle:String? = null,
    val detailEnquiryFormDefaultMsg:String? = null,
    val companyName:String? = null,
    val contact: Contact? = null,
    val furniture: FurnitureBundle? = null,
    val syroLio: SyroLio? = null,
    val statisticCount: Boolean? = null,
    val timeStamp:String? = null,
    val title:String? = null
){

}
