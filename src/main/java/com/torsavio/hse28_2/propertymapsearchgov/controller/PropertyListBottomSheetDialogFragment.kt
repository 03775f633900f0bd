package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import comparison.ComparatorUtil
import hk.com.squarefoot.app.R
import hk.com.squarefoot.app.R.id as ViewIds
import kotlin.Pair
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class ScrollDismissCallbackLambda(private val fragment: PropertyListBottomSheetDialogFragment) {
        suspend operator fun invoke(scope: CoroutineScope) {
            fragment.mainAction?.invoke()
        }
    }

class ReloadCallbackLambda(private val fragment: PropertyListBottomSheetDialogFragment) {
        suspend operator fun invoke(scope: CoroutineScope) {
            fragment.taskCallback?.invoke()
        }

    }

/**
 * Captures the generic list-of-pairs type so Gson can deserialize menu criteria despite type
 * erasure.
 */
class MenuCriteriaListType : TypeToken<List<Pair<String, String>>>()

class InfiniteScrollListener(
        val firstVisible: Ref.IntRef,
        val totalItems: Ref.IntRef,
        val visibleCount: Ref.IntRef,
        val lastVisible: Ref.IntRef,
        val fragment: PropertyListBottomSheetDialogFragment
) : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
            // Only downward scrolling can reach the end of the list, so upward moves skip the
            // check.
            if (dy > 0) //dy > 0 means scroll down
            {
                firstVisible.element = layoutManager.G()
                totalItems.element = layoutManager.itemCount
                visibleCount.element = layoutManager.T1()
                lastVisible.element = layoutManager.P1()

                if (fragment.isFilterEnabled()) {
                    // Loads the next page once the visible window reaches the last eighth of the
                    // list, e.g. with 80 items it fires when first plus visible reaches 70.
                    if (firstVisible.element + visibleCount.element >= totalItems.element - (totalItems.element / 8)) //infinite scroll Loading More to next page
                    {

                        // Turned off before requesting so further scroll events cannot start a
                        // second request for the same page.
                        fragment.setFilterEnabled(false)

                        val footerViewHolder = fragment.footerView
                        footerViewHolder?.let { footer ->
                            with(footer.findViewById<TextView>(ViewIds.footerNoMoreData)) {
                                visibility = View.GONE
                                // The text is filled in while hidden so it is ready if the next
                                // page proves to be the last.
                                text = java.lang.String.format(resources.getString(R.string.list_no_more_data), resources.getString(R.string.list_dataName))
                            }
                            footer.findViewById<ProgressBar>(ViewIds.footerProgressBar).apply {
                                visibility = View.VISIBLE
                            }
                        }


                        // Requests the next page with the current filter pairs; the filter flag
                        // stays off until something turns it back on.
                        fragment.propertyDataModel.requestData(false, fragment.filterPairs, true, null)

                    }
                }
            }
        }

    }

class NullsFirstDistanceComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            // compare with null last
            return ComparatorUtil.compare((first as PropertyListBottomSheetDialogFragment.NearbyRow).distM == null, (second as PropertyListBottomSheetDialogFragment.NearbyRow).distM == null)
        }

    }

class NullsLastDistanceComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            // compare with null last
            return ComparatorUtil.compare((first as PropertyListBottomSheetDialogFragment.NearbyRow).distM == null, (second as PropertyListBottomSheetDialogFragment.NearbyRow).distM == null)
        }

    }

/**
 * Ties from the wrapped comparator are broken by ascending distance, with a null distance treated
 * as infinitely far so it sorts last.
 */
class AscendingDistanceComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
        override fun compare(p1: T, p2: T): Int {
            val default = Double.POSITIVE_INFINITY
            val compare = comparator.compare(p1, p2)
            return if (compare == 0) {
                val d1 = (p1 as PropertyListBottomSheetDialogFragment.NearbyRow).distM ?: default
                val d2 = (p2 as PropertyListBottomSheetDialogFragment.NearbyRow).distM ?: default
                ComparatorUtil.compare(d1, d2)
            } else {
                compare
            }
        }

    }

/**
 * Arguments are swapped to sort farthest first; a null distance counts as negative infinity so it
 * still sorts last.
 */
class DescendingDistanceComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
        override fun compare(p1: T, p2: T): Int {
            val default = Double.NEGATIVE_INFINITY
            val compare = comparator.compare(p1, p2)
            return if (compare == 0) {
                val d1 = (p2 as PropertyListBottomSheetDialogFragment.NearbyRow).distM ?: default
                val d2 = (p1 as PropertyListBottomSheetDialogFragment.NearbyRow).distM ?: default
                ComparatorUtil.compare(d1, d2)
            } else {
                compare
            }
        }

    }
