/*
 * Turns a click into navigation: asks the adapter's delegate to open the item's category search
 * URL, and does nothing when no delegate is set.
 */
package app.newsdetail

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import app.detail2.MatchCat

class NavigationClickListener(
    private val adapter: NewsDetailAdapter,
    private val item: MatchCat
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        adapter.delegate?.navigationTo(item.catSearchUrl)
    }
}
