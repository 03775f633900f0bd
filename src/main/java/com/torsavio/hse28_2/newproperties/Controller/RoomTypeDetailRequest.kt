/*
 * Carries the values needed to request a room type's detail; shareMsgs may be null.
 */
package com.torsavio.hse28_2.newproperties.Controller

import app.model3.ShareMsgs2

class RoomTypeDetailRequest(
    val newpropertyId: String,
    val detailRequestCode: String,
    val showPaymentSchemeBonusBtn: Int,
    val schemeId: String,
    val bonusIds: ArrayList<String>,
    val detailName: String,
    val shareMsgs: ShareMsgs2?
)
