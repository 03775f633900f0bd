/*
 * Moves a list of string pairs through a Parcel. writeToParcel stores the size, then each pair as
 * a Serializable. The Parcel constructor, reached via CREATOR, reads the size and then exactly
 * that many pairs back, so both sides must keep this order.
 */
package com.torsavio.hse28_2.propertyagreement.model

import android.os.Parcel
import android.os.Parcelable

data class AgreementInfoFormData(
    val agreementInfoFormData: List<Pair<String, String>>,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { size ->
            ArrayList<Pair<String, String>>(size).apply {
                for (i in 0 until size) {
                    this.add(parcel.readSerializable() as Pair<String, String>)
                }
            }
        }) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // An empty list writes only 0, and reading it back yields an empty list.
        parcel.writeInt(agreementInfoFormData.size)
        for (i in agreementInfoFormData) {
            parcel.writeSerializable(i)
        }
    }

    companion object CREATOR : Parcelable.Creator<AgreementInfoFormData> {
        override fun createFromParcel(parcel: Parcel): AgreementInfoFormData {
            return AgreementInfoFormData(parcel)
        }

        override fun newArray(size: Int): Array<AgreementInfoFormData?> {
            return arrayOfNulls(size)
        }
    }
}
