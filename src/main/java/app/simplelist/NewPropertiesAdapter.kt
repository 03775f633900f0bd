/*
 * Shows SimpleCellViewModel rows in a RecyclerView, optionally followed by one trailing footer
 * view, and handles favourite callbacks for each row. setItems snapshots the previous list, stores
 * a copy of the new one, re-reads the cached favourites from DefaultsKeys, and dispatches DiffUtil
 * updates between the two snapshots. Each CellViewHolder binds its view model, sets a press action
 * that opens a SimpleDetailViewController in the parent fragment manager, and acts as the
 * Favourite delegate. When a favourite add exceeds the limit, the holder asks the user to confirm
 * removing old entries and then retries the add once that removal reports back.
 */
package app.simplelist

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.SimpleCellBinding
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.sendFragmentResult
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.newproperties.Controller.NewPropertiesDetailViewControllerDelegate
import com.torsavio.hse28_2.simple.controller.SimpleDetailViewController
import com.torsavio.hse28_2.simple.viewmodel.SimpleCellViewModel
import hk.com.squarefoot.app.R
import simplecell.CellBinder

class NewPropertiesAdapter(private val context: Context, val fragment: Fragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Snapshot of the stored new-properties favourites, re-read from DefaultsKeys on every
     * setItems call and in most favourite callbacks.
     */
    private var favourites: List<HistoryItem>? = DefaultsKeys().new_properties_fav?.toMutableList()

    /**
     * Also serves as the callback target for the Favourite instances it creates, which are given
     * delegate = this, so results for a row arrive back on the holder showing it.
     */
    inner class CellViewHolder(private val binding: SimpleCellBinding) :
        RecyclerView.ViewHolder(binding.root), FavouriteDelegate, NewPropertiesDetailViewControllerDelegate {
        private var cellViewModel: SimpleCellViewModel? = null

        // The model is kept so that later favourite callbacks can update its isFavourite.
        // cellPressed is reassigned on every bind, so a recycled holder's press action always
        // targets the model it currently shows.
        fun bind(item: SimpleCellViewModel) {
            cellViewModel = item
            item.cellPressed = createPressAction(item)
            CellBinder().bind(item, binding, fragment)

            binding.apply {
                setViewModel(item)
                // The fragment's view lifecycle lets observable model fields refresh the row while
                // the view exists. executePendingBindings applies the values at once rather than
                // on the next frame, so a rebound row does not briefly show the old content.
                lifecycleOwner = fragment.viewLifecycleOwner
                executePendingBindings()
            }

            Log.i(tag, "t: " + item.searchTitle)
        }

        fun createPressAction(model: SimpleCellViewModel): () -> Unit {
            return { openDetail(model) }
        }

        // Builds the detail screen from the model's current searchUrl and detail values and
        // replaces the contents of simple_fragment_container with it. It then hides the keyboard.
        private fun openDetail(model: SimpleCellViewModel) {
            val vc =
                SimpleDetailViewController.FACTORY.newInstance(model.searchUrl.value, model.detail.value)
            replaceFragment(
                R.id.simple_fragment_container,
                vc,
                fragment.parentFragmentManager
            )

            fragment.hideKeyboardForFragment()
        }

        // Runs whenever the limit dialog is dismissed, including after either button is pressed,
        // so the toggle is re-enabled on both the confirm path and the cancel path.
        private fun enableAfterDismiss(dialog: DialogInterface) {
            binding.toggleButton.isEnabled = true
        }

        private fun enableAfterCancel(dialog: DialogInterface, which: Int) {
            binding.toggleButton.isEnabled = true
        }

        // Starts removal of old favourites; when it completes, didFavRemovedOld receives the same
        // id and retries adding it.
        private fun confirmRemoveOld(
            dialog: DialogInterface,
            which: Int,
            id: String,
            favourite: Favourite
        ) {
            Log.i(tag, "removeOld -> Add favourite $id")
            favourite.removeOld(id)
        }

        // Second step of the exceed-limit flow. It creates a Favourite from the favourites stored
        // now, after the old ones were removed, and adds the id again; success then comes back
        // through didFavAdded.
        override fun didFavRemovedOld(id: String) {
            Log.i(tag, "------------------didFavRemovedOld------------------done:$id")
            favourites = DefaultsKeys().new_properties_fav?.toMutableList()
            val context = fragment.requireContext()
            val history = History.APPLICATION.newProperties

            val favourite = Favourite(context, DefaultsKeys().new_properties_fav, history)
            favourite.delegate = this
            favourite.add(id)
        }

        override fun didFavClearOldFmSvr() {}

        // A non-cancelable dialog offers two choices. Confirm removes old entries, using
        // favourite.deleteCount to fill the message, and cancel only re-enables the toggle.
        override fun didFavFailWithExceedLimit(id: String) {
            Log.i(tag, "------------------didFavFailWithExceedLimit------------------done:$id")
            favourites = DefaultsKeys().new_properties_fav?.toMutableList()

            val context = fragment.requireContext()
            val history = History.APPLICATION.newProperties

            val favourite = Favourite(context, DefaultsKeys().new_properties_fav, history)
            favourite.delegate = this

            androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext())
                .setTitle(fragment.requireContext().getString(R.string.furniture_fav_exceed_limit))
                .setMessage(
                    String.format(
                        fragment.requireContext().getString(R.string.furniture_fav_remove_old_msg),
                        favourite.deleteCount
                    )
                )
                .setPositiveButton(context.getString(R.string.common_confirm)) { dialog, which ->
                    confirmRemoveOld(
                        dialog,
                        which,
                        id,
                        favourite
                    )
                }
                .setNegativeButton(context.getString(R.string.common_cancel)) { dialog, which ->
                    enableAfterCancel(
                        dialog,
                        which
                    )
                }
                .setOnDismissListener { dialog -> enableAfterDismiss(dialog) }
                .setCancelable(false)
                .create()
                .show()
        }

        // Only errorMsg is shown, in an alert with a red title and the error drawable.
        override fun didFavFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
            fragment.showAlertDialog(
                fragment.context,
                fragment.resources.getString(R.string.error),
                errorMsg,
                drawable = R.drawable.error,
                titleTextColorResId = R.color.color_red
            )
        }

        // Setting isFavourite updates the bound toggle state; the button is re-enabled once the
        // operation has finished.
        override fun didFavAdded(id: String) {
            Log.i(tag, "------------------didFavAdded------------------done:$id")
            favourites = DefaultsKeys().new_properties_fav?.toMutableList()
            cellViewModel?.isFavourite?.value = true
            binding.toggleButton.isEnabled = true
        }

        override fun didFavRemoved(id: String) {
            Log.i(tag, "------------------didFavRemoved------------------done:$id")
            favourites = DefaultsKeys().new_properties_fav?.toMutableList()
            cellViewModel?.isFavourite?.value = false
            binding.toggleButton.isEnabled = true
        }

        override fun didFavRemovedAll() {
            favourites = DefaultsKeys().new_properties_fav?.toMutableList()
        }

        override fun didFavSyncFromServer() {
            favourites = DefaultsKeys().new_properties_fav?.toMutableList()
        }

        // Posts the click result on the main looper 500 ms later. isAdded is checked both before
        // posting and again when the post runs, because the fragment may detach during the delay.
        override fun didClickFav() {
            try {
                if (fragment.isAdded) {
                    Handler(Looper.getMainLooper()).postDelayed({ postFavClickedEvent() }, 500)
                }
            } catch (e: Exception) {
            }
        }

        private fun postFavClickedEvent() {
            if (fragment.isAdded) {
                fragment.sendFragmentResult("newPropertiesClickFav", bundleOf("status" to true))
            }
        }
    }

    /**
     * Rows count as the same item when their id values are equal, and their contents count as
     * unchanged when the view models compare equal with ==.
     */
    class SimpleDiffCallback(
        private val oldList: List<SimpleCellViewModel>,
        private val newList: List<SimpleCellViewModel>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].id.value == newList[newItemPosition].id.value
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

    /**
     * Wraps the shared footerView; it is never bound because the footer content is supplied
     * ready-made.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    val tag = "SimpleListAdapter"

    /**
     * Diff positions cover only the item rows; the footer follows them and shifts with the
     * changes. For example, going from 3 to 4 items with a footer shown yields an insert at 3,
     * which moves the footer from position 3 to 4. Exceptions from dispatching are logged and not
     * rethrown.
     */
    fun applyDiff(oldList: List<SimpleCellViewModel>, newList: List<SimpleCellViewModel>) {
        val diffResult = DiffUtil.calculateDiff(SimpleDiffCallback(oldList, newList))

        try {
            diffResult.dispatchUpdatesTo(this)
        } catch (e: Exception) {
            Log.i(tag, "dispatchUpdatesTo error}")
        }
    }

    /**
     * The view type values are 0 for cell rows and 1 for the footer.
     */
    private var cellViewType: Int = 0

    private var items: List<SimpleCellViewModel> = mutableListOf()

    private var footerView: View? = null

    private val footerViewType: Int = 1

    /**
     * getItemCount already includes the new footer when it is called, so the last index is the
     * footer's position. For example, with 5 items the count is 6, giving a change at 5 when a
     * footer existed or an insert at 5 when it did not.
     */
    fun setFooterView(footer: View) {
        val hadFooter = this.footerView != null
        this.footerView = footer
        if (hadFooter) notifyItemChanged(getItemCount() - 1) else notifyItemInserted(getItemCount() - 1)
    }

    /**
     * The old list is copied before items is replaced, so the diff compares two separate
     * snapshots. The new list is copied too, so later edits to the caller's list do not alter the
     * adapter's data.
     */
    fun setItems(list: List<Any>) {
        val oldList = this.items.toMutableList()
        val diffSortedResult = list as MutableList<SimpleCellViewModel>
        items = diffSortedResult.toMutableList()
        favourites = DefaultsKeys().new_properties_fav?.toMutableList()
        applyDiff(oldList, items)
    }

    override fun getItemCount(): Int {
        if (footerView == null) {
            return items.size
        } else {
            return items.size + 1
        }
    }

    /**
     * The footer type is returned only for the last position and only when a footer is set. For
     * example, 4 items plus a footer gives a count of 5, and position 4 becomes the footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == itemCount - 1 && footerView != null) {
            return footerViewType
        }
        return cellViewType
    }

    /**
     * Only cell rows are bound; an exception thrown while binding is logged, and the row keeps
     * whatever it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == cellViewType) {
            if (holder is CellViewHolder) {
                try {
                    val item = items[position]
                    holder.bind(item)
                } catch (e: Exception) {
                    Log.i(
                        tag,
                        e.toString() + "\njava.lang.Object cannot be cast to new properties"
                    )
                }
            }
        } else {
            val viewType = getItemViewType(position)
        }
    }

    /**
     * Cell rows inflate simple_list_row through data binding without attaching it, because
     * RecyclerView attaches the view itself. The footer type is produced only when footerView is
     * set, so footerView is non-null in the else branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == cellViewType) {
            val binding = DataBindingUtil.inflate<SimpleCellBinding>(
                LayoutInflater.from(parent.context),
                R.layout.simple_list_row,
                parent,
                false
            )
            return CellViewHolder(binding)
        } else {
            return FooterViewHolder(footerView!!)
        }
    }
}
