/*
 * Moves a list of Contact2 entries through a Parcel. writeToParcel stores the size, then lets each
 * contact write itself. The Parcel constructor reads the size and rebuilds that many contacts with
 * Contact2's creator, so both sides must stay in this order.
 */
package com.torsavio.hse28_2.propertyagreement.model

import android.os.Parcel
import android.os.Parcelable
import app.forms.Contact2
import kotlinx.parcelize.parcelableCreator

data class ContactsFormData(
    val contactsFormData: List<Contact2>,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { size ->
            ArrayList<Contact2>(size).apply {
                for (i in 0 until size) {
                    // No class name is stored per entry, so reading depends on Contact2's creator
                    // matching its writeToParcel.
                    this.add(parcelableCreator<Contact2>().createFromParcel(parcel))
                }
            }
        }) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(contactsFormData.size)
        for (i in contactsFormData) {
            i.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ContactsFormData> {
        override fun createFromParcel(parcel: Parcel): ContactsFormData {
            return ContactsFormData(parcel)
        }

        override fun newArray(size: Int): Array<ContactsFormData?> {
            return arrayOfNulls(size)
        }
    }
}
