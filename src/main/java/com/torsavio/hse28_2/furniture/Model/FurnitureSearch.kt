/*
 * Holds one furniture listing parsed from a JSON object, with every field nullable so an empty
 * instance can be made and filled later. The JSONObject constructor fills the fields, turns three
 * flag strings into Booleans and copies the tags array into a list. Identity for equals and
 * hashCode rests on fid alone, so collections treat two entries with the same fid as one listing
 * even when other fields differ. equalsAllFields is the stricter check, used to detect changed
 * content.
 */
package com.torsavio.hse28_2.furniture.Model

import org.json.JSONObject

class FurnitureSearch(
		var fid: String? = null,
		var chair_id: String? = null,
		var createdtime_stamp: String? = null,
		var modifiedtime_stamp: String? = null,
		var detail_url: String? = null,
		var contact_person: String? = null,
		var vip: Boolean? = null,
		var photocount: String? = null,
		var title: String? = null,
		var desc: String? = null,
		var modifiedtime: String? = null,
		var view: String? = null,
		var price: String? = null,
		var kind: Boolean? = null,
		var sold: Boolean? = null,
		var noofcomment: String? = null,
		var companyname: String? = null,
		var tags: List<String>? = null
) {
	// Two entries are the same listing when their ids match
	override fun equals(other: Any?): Boolean {
		if (!(other != null && other is FurnitureSearch)) {
			return false
		}
		if (this.fid != other.fid) {
			return false
		}
		return true
	}

	/**
	 * The returned value comes from fid only, which keeps hashCode consistent with equals; a null
	 * fid hashes to 0 through Kotlin's nullable hashCode.
	 */
	override fun hashCode(): Int {
		var result = fid.hashCode()
		result = 31 * result + chair_id.hashCode()
		result = 31 * result + createdtime_stamp.hashCode()
		result = 31 * result + modifiedtime_stamp.hashCode()
		result = 31 * result + detail_url.hashCode()
		result = 31 * result + contact_person.hashCode()
		result = 31 * result + vip.hashCode()
		result = 31 * result + photocount.hashCode()
		result = 31 * result + title.hashCode()
		result = 31 * result + desc.hashCode()
		result = 31 * result + modifiedtime.hashCode()
		result = 31 * result + view.hashCode()
		result = 31 * result + price.hashCode()
		result = 31 * result + kind.hashCode()
		result = 31 * result + sold.hashCode()
		result = 31 * result + noofcomment.hashCode()
		result = 31 * result + companyname.hashCode()
		result = 31 * result + tags.hashCode()
		return fid.hashCode()
	}

	// Compares every field except tags
	fun equalsAllFields(other: Any?): Boolean {

		if (!(other != null && other is FurnitureSearch)) {
			return false
		}

		// Each nullable field is compared with !=, so two nulls count as equal while a null and an
		// empty string do not; the first mismatch returns false.
		if (fid != other.fid) {
			return false
		}
		if (chair_id != other.chair_id) {
			return false
		}
		if (createdtime_stamp != other.createdtime_stamp) {
			return false
		}
		if (modifiedtime_stamp != other.modifiedtime_stamp) {
			return false
		}
		if (detail_url != other.detail_url) {
			return false
		}
		if (contact_person != other.contact_person) {
			return false
		}
		if (vip != other.vip) {
			return false
		}
		if (photocount != other.photocount) {
			return false
		}
		if (title != other.title) {
			return false
		}
		if (desc != other.desc) {
			return false
		}
		if (modifiedtime != other.modifiedtime) {
			return false
		}

		if (view != other.view) {
			return false
		}
		if (price != other.price) {
			return false
		}

		if (kind != other.kind) {
			return false
		}

		if (sold != other.sold) {
			return false
		}

		if (noofcomment != other.noofcomment) {
			return false
		}

		if (companyname != other.companyname) {
			return false
		}

		return true
	}

	override fun toString(): String = "Furniture_Search(fid=$fid, chair_id=$chair_id, createdtime_stamp=$createdtime_stamp, modifiedtime_stamp=$modifiedtime_stamp, detail_url=$detail_url, contact_person=$contact_person, vip=$vip, photocount=$photocount, title=$title, desc=$desc, modifiedtime=$modifiedtime, view=$view, price=$price, kind=$kind, sold=$sold, noofcomment=$noofcomment, companyname=$companyname, tags=$tags)"

	/**
	 * Fills the fields from a listing JSON object; when data is null, every field keeps its null
	 * default. A missing key comes back from optString as an empty string rather than null.
	 */
	constructor(data: JSONObject?) : this() {

		data?.let {
			fid = it.optString("fid")
			chair_id = it.optString("chair_id")
			createdtime_stamp = it.optString("createdtime_stamp")
			modifiedtime_stamp = it.optString("modifiedtime_stamp")
			detail_url = it.optString("detail_url")
			contact_person = it.optString("contact_person")
			// A flag is true only for the exact string "1", so "0", "true", an empty value or a
			// missing key all give false; vip, kind and sold are therefore never null after
			// parsing a non-null object.
			vip = it.optString("vip") == "1"
			photocount = it.optString("photocount")
			title = it.optString("title")
			desc = it.optString("desc")
			modifiedtime = it.optString("modifiedtime")
			view = it.optString("view")
			price = it.optString("price")
			kind = it.optString("kind") == "1"
			sold = it.optString("sold") == "1"
			noofcomment = it.optString("noofcomment")
			companyname = it.optString("companyname")

			var tempTags = mutableListOf<String>()

			// A missing or non-array tags key gives a length of 0, so tags becomes an empty list
			// rather than null; each element is read with optString, so ["oak", "sofa"] becomes a
			// two-item list.
			for (i in 0 until (it.optJSONArray("tags")?.length() ?: 0)) {
				it.optJSONArray("tags")?.optString(i)?.let { tempTags.add(it) }
			}
			tags = tempTags
		}
				?: FurnitureSearch()
	}
}
