/*
 * Bundles data for a room type full list: layout, blocks, selection map and identifiers;
 * layoutListing, blocks and shareMsgs may be null.
 */
package com.torsavio.hse28_2.newproperties.Controller

import app.floorplan.model.Block2
import app.listing.LayoutListing
import app.model3.ShareMsgs2

class RoomTypeFullListData(
    val layoutListing: LayoutListing?,
    val blocks: ArrayList<Block2>?,
    val detailName: String,
    val paymentBonusSelectedMap:Map<String, String>,
    val roomTypeFullListHeader: String,
    val newpropertyId: String,
    val roomTypeCode: String,
    val block: String,
    val shareMsgs: ShareMsgs2?
)
