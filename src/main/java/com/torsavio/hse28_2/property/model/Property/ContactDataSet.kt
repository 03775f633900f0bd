/*
 * Carries one set of contact details with its action and statistics flags, and is Parcelable so it
 * can be passed between Android components.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.torsavio.hse28_2.property.controller.PropertyDetailActionDataModel
import kotlinx.parcelize.Parcelize

/**
 * Every property defaults to null or false, so an empty instance can be created first and filled
 * in later through the var fields.
 */
@Parcelize
data class ContactDataSet (
    var id:String? = null,
    var detailTimeStamp:String? = null,
    var detailIsStatisticCount:Boolean = false,
    var action: PropertyDetailActionDataModel.ACTION? = null,
    var logEventKey:String? = null,
    var counted:Boolean = false,
    var textIcon:String? = null,
    var text: String? = null,
    var wechatId: String? = null,
    var phoneNume:String?= null,
    var message:String?= null,
    var headMsg: String? = null
) :Parcelable
