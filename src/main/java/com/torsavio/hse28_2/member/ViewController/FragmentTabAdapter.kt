/*
 * Backs a two-page ViewPager2 with a CollectionObjectFragment on page 0 and a BankPaymentFragment
 * on page 1. Each page's instance is stored in an array keyed by position, so callers can reach a
 * page through getFragment.
 */
package com.torsavio.hse28_2.member.ViewController

import android.util.SparseArray

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.payment.BankPaymentFragment
import app.payment.CollectionObjectFragment

/**
 * Holds the latest instance per page; createFragment makes a new instance each time it is asked.
 */
class FragmentTabAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private val fragments: SparseArray<Fragment> = SparseArray()

    init {
        // 這裡要等你要顯示哪些 Fragment，這裡以0,1兩個Fragment實作
        fragments.put(0, CollectionObjectFragment.create())
        fragments.put(1, BankPaymentFragment.create())
    }

    fun getFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun createFragment(position: Int): Fragment {
        // Any position other than 0 gives a BankPaymentFragment. Since getItemCount returns 2,
        // only positions 0 and 1 are ever requested.
        val fragment: Fragment = if (position == 0) CollectionObjectFragment.create() else BankPaymentFragment.create()
        fragments.put(position, fragment)
        return fragment
    }

    override fun getItemCount(): Int {
        // 設置顯示幾個 Fragment，這裡以0,1兩個Fragment實作
        return 2
    }
}
