/*
 * Turns one FurnitureBundle into LiveData fields that a list cell can bind to, all filled once in
 * init from the bundle's first picture, its search details and its owner details. When search
 * details are absent, the fields get placeholder values instead, so observers see false, empty
 * text or an empty list rather than no value. The cell's two press actions are kept as optional
 * lambdas.
 */
package com.torsavio.hse28_2.furniture.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.torsavio.hse28_2.furniture.Model.FurnitureBundle
import hk.com.squarefoot.app.R
import listingstate.ListingItemState

class FurnitureList_CellViewModel(furniture: FurnitureBundle, isFavourite: Boolean? = false, context: Context?, favouriteBtnPressed: (() -> Unit)? = null, cellPressed: (() -> Unit)? = null) : ViewModel() {

	/**
	 * Both lateinit fields are assigned in init, so they are set on every constructed instance.
	 */
	lateinit var furniture: FurnitureBundle
	lateinit var isFavourite: MutableLiveData<Boolean?>
	var picUrl: MutableLiveData<String?> = MutableLiveData()
	var isVip: MutableLiveData<Boolean?> = MutableLiveData()
	var title: MutableLiveData<String?> = MutableLiveData()
	var desc: MutableLiveData<String?> = MutableLiveData()
	var lastModifiedDate: MutableLiveData<String?> = MutableLiveData()
	var noOfView: MutableLiveData<String?> = MutableLiveData()
	var noOfComment: MutableLiveData<String?> = MutableLiveData()
	var price: MutableLiveData<String?> = MutableLiveData()
	var isSold: MutableLiveData<Boolean?> = MutableLiveData()
	var isKind: MutableLiveData<Boolean?> = MutableLiveData()
	var tags: MutableLiveData<List<String>?> = MutableLiveData()
	/**
	 * This is null only until init runs; after that it always holds a LiveData, whose value is
	 * null when there are no search details or no owner details.
	 */
	var ownerViewModel: MutableLiveData<ListingItemState?>? = null

	var favouriteBtnPressed: (() -> Unit)?
	var cellPressed: (() -> Unit)?

	init {

		this.furniture = furniture

		// Uses the searchMain URL of the first picture; with no pictures, picUrl holds the text of
		// an empty list, "[]", not null.
		if ((this.furniture.pics?.size ?: 0) > 0) {
			picUrl = MutableLiveData<String?>().apply { setValue(furniture.pics?.firstOrNull()?.searchMain) }
		} else {
			picUrl = MutableLiveData<String?>().apply { setValue(mutableListOf<String>().toString()) }
		}
		if (furniture.search != null) {
			furniture.search?.let { _search ->

				MutableLiveData<Boolean?>().apply { setValue(_search.vip) }
						.also { isVip = it }

				MutableLiveData<String?>().apply { setValue(_search.title) }
						.also { title = it }

				MutableLiveData<String?>().apply { setValue(_search.desc) }
						.also { desc = it }

				MutableLiveData<String?>().apply { setValue(_search.modifiedtime) }
						.also { lastModifiedDate = it }

				MutableLiveData<String?>().apply { setValue(_search.view) }
						.also { noOfView = it }

				MutableLiveData<String?>().apply { setValue(_search.noofcomment) }
						.also { noOfComment = it }

				MutableLiveData<String?>().apply { setValue(_search.price) }
						.also { price = it }

				MutableLiveData<Boolean?>().apply { setValue(_search.sold) }
						.also { isSold = it }

				MutableLiveData<Boolean?>().apply { setValue(_search.kind) }
						.also { isKind = it }

				MutableLiveData<List<String>?>().apply { setValue(_search.tags) }
						.also { tags = it }

				// Owner details are read only inside this branch, so a bundle without search
				// details never shows owner state.
				var item: ListingItemState? = null
				// The message reads "<start label>: dateStart // <end label>: dateEnd", built from
				// string resources, and falls back to an empty string when no context is given;
				// the remaining flags and the push count are copied as they are.
				furniture.owner?.let { _item ->
					item = ListingItemState(
							message =
							if (context != null)
								"${context?.resources?.getString(R.string.owner_date_start)}: ${_item.dateStart} // " +
										"${context?.resources?.getString(R.string.owner_date_end)}: ${_item.dateEnd}"
							else ""
							, allowEdit = _item.allowEdit
							, isSold = _item.isSold
							, isHidden = _item.isHidden
							, allowPush = _item.allowPush
							, remainingPushCount = _item.remainingPushCount
							, allowCopy = _item.allowCopy
							, allowRenew = _item.allowRenew
							, allowDelete = _item.allowDelete
							, expired = _item.expired
					)
				}

				MutableLiveData<ListingItemState?>().apply { setValue(item) }
						.also { ownerViewModel = it }
			}
		} else {
			// Placeholders for a bundle without search details: flags are false, text is empty,
			// tags is an empty list and there is no owner state.
			MutableLiveData<Boolean?>().apply { setValue(false) }
					.also { isVip = it }

			MutableLiveData<String?>().apply { setValue("") }
					.also { title = it }

			MutableLiveData<String?>().apply { setValue("") }
					.also { desc = it }

			MutableLiveData<String?>().apply { setValue("") }
					.also { lastModifiedDate = it }

			MutableLiveData<String?>().apply { setValue("") }
					.also { noOfView = it }

			MutableLiveData<String?>().apply { setValue("") }
					.also { noOfComment = it }

			MutableLiveData<String?>().apply { setValue("") }
					.also { price = it }

			MutableLiveData<Boolean?>().apply { setValue(false) }
					.also { isSold = it }

			MutableLiveData<Boolean?>().apply { setValue(false) }
					.also { isKind = it }

			MutableLiveData<List<String>?>().apply { setValue(emptyList()) }
					.also { tags = it }
			MutableLiveData<ListingItemState?>().apply { setValue(null) }
					.also { ownerViewModel = it }
		}

		// isFavourite defaults to false, but a caller may pass null, which is stored unchanged as
		// the value.
		MutableLiveData<Boolean?>().apply { setValue(isFavourite) }
				.also { this.isFavourite = it }

		this.favouriteBtnPressed = favouriteBtnPressed
		this.cellPressed = cellPressed
	}
}
