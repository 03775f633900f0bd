/*
 * Reacts to the deal-type radio group of the estate's deal history section, reading the checked id
 * as a tab index: 0 for buy, 1 for rent and 2 for a more option. For buy or rent it shows
 * transactions already cached on the section. When none are cached, it asks the section's
 * transaction data model to load them from the matching URL in combine and shows the progress bar.
 * The more option restores the last buy or rent tab and opens a full latest-transactions screen.
 * Any exception goes to the error reporter instead of propagating.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import android.view.View
import android.widget.RadioGroup
import reporting.ErrorReporter
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledCheckedChangeListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.controller.LatestTransactionsFragment
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.TransactionsCombine
import com.torsavio.hse28_2.estate.model.EstateTransDataModel
import hk.com.squarefoot.app.R

class TransactionRadioListener(
    private val adapter: EstateDetailAdapter,
    private val section: EstateDetailAdapter.DealHistorySection,
    private val combine: TransactionsCombine?,
    private val detail: Detail,
) : ThrottledCheckedChangeListener() {

    override fun onOptionChecked(
        group: RadioGroup?,
        checkedId: Int,
    ) {
        Log.i(adapter.logTag, "trans_latest_data id ${group?.checkedRadioButtonId} i$checkedId")
        // Both views start hidden on every change, and each branch turns back on only what
        // applies, so a tab with no data ends with just the empty text showing.
        section.emptyDealText.visibility = View.GONE
        section.detailPriceHistoryMoreView.visibility = View.GONE
        try {
            if (group != null) {
                // Button ids are matched directly against 0, 1 and 2. Any other id skips the when,
                // but the more-view listener and the bold styling below still run.
                val checkedRadioButtonId = group.checkedRadioButtonId
                when (checkedRadioButtonId) {
                    0 -> {
                        // buy
                        section.selectedIndex = 0
                        // A null buyTransaction means nothing is cached yet. Without a combine,
                        // its transactions or a non-empty buy URL there is nothing to fetch, so
                        // only the empty text shows.
                        if (section.buyTransaction == null) {
                            if (combine?.detailTransactions != null && !combine.detailTransactions!!.transactionBuyUrl.isNullOrEmpty()) {
                                section.transDataModel.getTransactionDetail(
                                    combine.detailTransactions!!.transactionBuyUrl,
                                    EstateTransDataModel.TRANSFIELD.buy
                                )
                                AppUtils.setVisibleOrGone(section.progressBar, true)
                            } else {
                                section.emptyDealText.visibility = View.VISIBLE
                            }
                        } else {
                            // With cached data the included layout is hidden. Null items and an
                            // empty list both end in the empty text, while a non-empty list is
                            // rendered and the more view is shown.
                            section.layoutInclude.visibility = View.GONE
                            if (section.buyTransaction?.transactionsCombine?.detailTransactions?.items == null) {
                                section.dealHistoryView.visibility = View.GONE
                                section.emptyDealText.visibility = View.VISIBLE
                            } else {
                                section.buyTransaction?.transactionsCombine?.detailTransactions?.items?.let {
                                    if (it.isNotEmpty()) {
                                        section.dealHistoryView.visibility = View.VISIBLE
                                        section.detailPriceHistoryMoreView.visibility = View.VISIBLE
                                        section.renderDealHistory(it)
                                    } else {
                                        section.dealHistoryView.visibility = View.GONE
                                        section.emptyDealText.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    }
                    1 -> {
                        // rent
                        section.selectedIndex = 1
                        // Follows the buy flow, but uses leaseTransaction, the rent URL and the
                        // data model's rent field.
                        if (section.leaseTransaction == null) {
                            if (combine?.detailTransactions != null && !combine.detailTransactions?.transactionRentUrl.isNullOrEmpty()) {
                                section.transDataModel.getTransactionDetail(
                                    combine.detailTransactions!!.transactionRentUrl,
                                    EstateTransDataModel.TRANSFIELD.rent
                                )
                                AppUtils.setVisibleOrGone(section.progressBar, true)
                            } else {
                                section.emptyDealText.visibility = View.VISIBLE
                            }
                        } else {
                            section.layoutInclude.visibility = View.GONE
                            if (section.leaseTransaction?.transactionsCombine?.detailTransactions?.items == null) {
                                section.dealHistoryView.visibility = View.GONE
                                section.emptyDealText.visibility = View.VISIBLE
                            } else {
                                section.leaseTransaction?.transactionsCombine?.detailTransactions?.items?.let {
                                    if (it.isNotEmpty()) {
                                        section.dealHistoryView.visibility = View.VISIBLE
                                        section.detailPriceHistoryMoreView.visibility = View.VISIBLE
                                        section.renderDealHistory(it)
                                    } else {
                                        section.dealHistoryView.visibility = View.GONE
                                        section.emptyDealText.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    }
                    2 -> {
                        // more: restore the previous tab and open the full transaction history
                        section.dealTypeGroup.check(section.selectedIndex)
                        val buyUrl = combine?.detailTransactions?.transactionBuyUrl
                        val rentUrl = combine?.detailTransactions?.transactionRentUrl
                        val moreUrl = combine?.detailTransactions?.historyMoreUrl
                        // A detail without catId is passed as "0"; the two arguments after it are
                        // fixed at "0" as well.
                        val catId = detail.catId ?: "0"
                        val fragment = LatestTransactionsFragment.newInstance(
                            section.dealTypeGroup.context.resources.getString(R.string.estate_detail_property_transactions),
                            catId,
                            "0",
                            "0",
                            section.searchKeyword,
                            section.remark,
                            buyUrl,
                            rentUrl,
                            moreUrl,
                            checkedRadioButtonId
                        )
                        // The section's detail info pairs are handed over before the fragment is
                        // shown.
                        fragment.setDetailList(section.detailInfoPairs)
                        // Unlike the buy and rent paths, this screen goes into the parent fragment
                        // manager of the adapter's fragment, under the tag DealHistoryVC.
                        AppUtils.showFragment(
                            R.id.estate_detail_fragment_container,
                            fragment,
                            adapter.fragment.parentFragmentManager,
                            tag = "DealHistoryVC"
                        )
                    }
                }
                // The more button gets a fresh listener on every tab change; it brings the deal
                // history section back into view.
                section.detailPriceHistoryMoreView.setOnClickListener(
                    DealHistoryClickListener(adapter)
                )
            }
            // Runs after every change, even when group is null, to restyle the group's checked
            // button.
            AppUtils.boldCheckedRadio(section.dealTypeGroup)
        } catch (e: Exception) {
            // The exception is swallowed, so views stay in whatever state the branch reached
            // before it failed.
            ErrorReporter.getInstance().report(e)
        }
    }
}
