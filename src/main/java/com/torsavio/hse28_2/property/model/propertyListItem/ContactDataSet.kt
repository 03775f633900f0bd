/*
 * Parcelable holder for one contact action: action type, logging key, counting flags, display
 * text, WeChat id, phone and messages.
 */
package com.torsavio.hse28_2.property.model.propertyListItem

import android.os.Parcelable
import com.torsavio.hse28_2.property.controller.PropertyDetailActionDataModel
import kotlinx.parcelize.Parcelize

/**
 * Every field defaults to null or false, so an empty instance can be built and filled in later.
 */
@Parcelize
data class ContactDataSet(
	var id: String?=null,
	var detailTimeStamp: String? = null,
	var detailIsStatisticCount: Boolean = false,
	var action: PropertyDetailActionDataModel.ACTION? = null,
	var logEventKey: String? = null,
	var counted: Boolean=false,
	var textIcon: String? = null,
	var text: String? = null,
	var wechatId: String? = null,
	var phoneNume: String? = null,
	var message: String? = null,
	var headMsg: String? = null) : Parcelable
