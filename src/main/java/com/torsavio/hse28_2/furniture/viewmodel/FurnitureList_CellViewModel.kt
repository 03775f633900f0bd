package com.torsavio.hse28_2.furniture.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData as r_2
import com.torsavio.hse28_2.furniture.Model.FurnitureBundle
import hk.com.squarefoot.app.R
import listingstate.ListingItemState

/**
 * Per-cell state for one furniture listing. Each value is read once from the bundle when the cell
 * is built, and the click callbacks are passed through unchanged.
 */
class FurnitureList_CellViewModel(furniture: FurnitureBundle, isFavourite: Boolean? = false, context: Context?, favouriteBtnPressed: (() -> Unit)? = null, cellPressed: (() -> Unit)? = null) : ViewModel() {

	lateinit var furniture: FurnitureBundle
	lateinit var isFavourite: r_2<Boolean?>
	var picUrl: r_2<String?> = r_2()
	var isVip: r_2<Boolean?> = r_2()
	var title: r_2<String?> = r_2()
	var desc: r_2<String?> = r_2()
	var lastModifiedDate: r_2<String?> = r_2()
	var noOfView: r_2<String?> = r_2()
	var noOfComment: r_2<String?> = r_2()
	var price: r_2<String?> = r_2()
	var isSold: r_2<Boolean?> = r_2()
	var isKind: r_2<Boolean?> = r_2()
	var tags: r_2<List<String>?> = r_2()
	var ownerViewModel: r_2<ListingItemState?>? = null

	var favouriteBtnPressed: (() -> Unit)?
	var cellPressed: (() -> Unit)?

	init {

		this.furniture = furniture

		// A null or empty pics list takes the fallback branch, so picUrl is always set.
		if ((this.furniture.pics?.size ?: 0) > 0) {
			// searchMain of the first picture may itself be null.
			picUrl = r_2<String?>().apply { setValue(furniture.pics?.firstOrNull()?.searchMain) }
		} else {
			// This stores the text of an empty list, which is "[]", not null and not "".
			picUrl = r_2<String?>().apply { setValue(mutableListOf<String>().toString()) }
		}
		// Without a search record every display field gets a neutral default, such as "", false or
		// an empty list, instead of null.
		if (furniture.search != null) {
			furniture.search?.let { _search ->

				r_2<Boolean?>().apply { setValue(_search.vip) }
						.also { isVip = it }

				r_2<String?>().apply { setValue(_search.title) }
						.also { title = it }

				r_2<String?>().apply { setValue(_search.desc) }
						.also { desc = it }

				r_2<String?>().apply { setValue(_search.modifiedtime) }
						.also { lastModifiedDate = it }

				r_2<String?>().apply { setValue(_search.view) }
						.also { noOfView = it }

				r_2<String?>().apply { setValue(_search.noofcomment) }
						.also { noOfComment = it }

				r_2<String?>().apply { setValue(_search.price) }
						.also { price = it }

				r_2<Boolean?>().apply { setValue(_search.sold) }
						.also { isSold = it }

				r_2<Boolean?>().apply { setValue(_search.kind) }
						.also { isKind = it }

				r_2<List<String>?>().apply { setValue(_search.tags) }
						.also { tags = it }

				var item: ListingItemState? = null
				// item stays null when the bundle has no owner, so ownerViewModel then holds null.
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

				r_2<ListingItemState?>().apply { setValue(item) }
						.also { ownerViewModel = it }
			}
		} else {
			r_2<Boolean?>().apply { setValue(false) }
					.also { isVip = it }

			r_2<String?>().apply { setValue("") }
					.also { title = it }

			r_2<String?>().apply { setValue("") }
					.also { desc = it }

			r_2<String?>().apply { setValue("") }
					.also { lastModifiedDate = it }

			r_2<String?>().apply { setValue("") }
					.also { noOfView = it }

			r_2<String?>().apply { setValue("") }
					.also { noOfComment = it }

			r_2<String?>().apply { setValue("") }
					.also { price = it }

			r_2<Boolean?>().apply { setValue(false) }
					.also { isSold = it }

			r_2<Boolean?>().apply { setValue(false) }
					.also { isKind = it }

			r_2<List<String>?>().apply { setValue(emptyList()) }
					.also { tags = it }
			r_2<ListingItemState?>().apply { setValue(null) }
					.also { ownerViewModel = it }
		}

		// The isFavourite parameter defaults to false but may be passed as null, and it is stored
		// as given.
		r_2<Boolean?>().apply { setValue(isFavourite) }
				.also { this.isFavourite = it }

		this.favouriteBtnPressed = favouriteBtnPressed
		this.cellPressed = cellPressed
	}
}
