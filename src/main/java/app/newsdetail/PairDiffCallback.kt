/*
 * Tells DiffUtil how two lists of (id, payload) pairs differ: the Int first marks which item it
 * is, and the whole pair decides whether its content changed.
 */
package app.newsdetail

import androidx.recyclerview.widget.DiffUtil

class PairDiffCallback(
    private val oldList: List<Pair<Int, Any?>>,
    private val newList: List<Pair<Int, Any?>>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].first == newList[newItemPosition].first
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Example: (3, "a") followed by (3, "b") is the same item with changed content, so it is
        // rebound rather than removed and inserted.
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
