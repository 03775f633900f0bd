/*
 * Callbacks for the contact form model. Errors pass the redirect as a raw string along with the
 * request TAG, so implementers can tell which request failed.
 */
package com.torsavio.hse28_2.property.model

import app.contact.ContactInfo
import app.contact.Item

interface PropertyContactFormDataModelDelegate {
    fun didSubmitContact(resultMsg:String?, contactInfo:ContactInfo?)
    fun didRecieveDataUpdate(contactInfo:ContactInfo?)
    fun didLoadContact(contact: Item?)
    fun didAddContact(contact: Item?)

    fun didFailWithError(errorCode: String?, errorMsg:String, fatal: Boolean,redirectTo:String?, dismissVCOnCancel:Boolean?, tag: PropertyContactFormDataModel.TAG?)
}
