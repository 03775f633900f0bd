/*
 * Feeds a RecyclerView with furniture listing rows built from FurnitureBundle objects, plus an
 * optional footer row after the last item. The adapter owns the item list and the in-memory
 * favourite and visited histories, and the inner FurnitureViewHolder reads and changes them
 * directly while binding each row. Taps on a row, its favourite box or its owner buttons open form
 * or detail fragments in the R.id.furnitureDetail container, show the shared HTML detail
 * controller, or send owner and favourite requests. Those requests report back to the same holder
 * through delegate callbacks, which patch items at a saved position or by chair id and notify the
 * adapter. A new list enters only through onItemsChanged, which diffs it against the previous one.
 */
package furniture.list

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.Visited
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.UserHistory
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewControllerDelegate
import com.torsavio.hse28_2.furniture.Controller.FurnitureForm_ViewController
import com.torsavio.hse28_2.furniture.Controller.FurnitureForm_ViewControllerDelegate
import com.torsavio.hse28_2.furniture.Controller.FurnitureListViewController
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetailHtmlViewController
import com.torsavio.hse28_2.furniture.Model.FurnitureDetail_DataModelDelegate
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureOwnerAction_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureOwnerAction_DataModelDelegate
import com.torsavio.hse28_2.furniture.Model.FurnitureBundle
import com.torsavio.hse28_2.furniture.Model.FurnitureDetailDataModel
import com.torsavio.hse28_2.furniture.viewmodel.FurnitureListAdapterDelegate
import com.torsavio.hse28_2.furniture.viewmodel.FurnitureList_CellViewModel
import com.torsavio.hse28_2.furniture.viewmodel.FurnitureViewModel

import app.menu2.BaseItemAdapter

import app.binding.FurnitureListRowBinding

import prefs.AppPreferences

import hk.com.squarefoot.app.R

import java.util.Locale

/**
 * The fragment is the host list screen, and its parentFragmentManager places every detail, form
 * and HTML fragment this adapter opens. The adapter is itself a form delegate so that the "new
 * furniture" form from openNewFurnitureForm reports here rather than to a row.
 */
class FurnitureListAdapter (private val fragment: Fragment) : BaseItemAdapter() , FurnitureForm_ViewControllerDelegate {
    val tag = "FurnitureListAdapter"
    /**
     * Row positions 0 until items.size map one-to-one to this list, and the footer, when present,
     * takes the position after them. Holders remove, move and replace entries in it directly. The
     * JvmName annotation gives the setter the name replaceItems for Java callers.
     */
    @set:JvmName("replaceItems")
    var items: MutableList<FurnitureBundle> = mutableListOf()
    /**
     * Row and footer view types are compared by value in getItemViewType, onBindViewHolder and
     * onCreateViewHolder.
     */
    var itemViewType = 0
    val footerViewType = 1
    /**
     * While this is null there is no footer row and getItemCount equals items.size.
     */
    var footerView: View? = null
    var delegate: FurnitureListAdapterDelegate? = null
    /**
     * Copied into each native detail controller when a row opens it.
     */
    var refreshing = false
    /**
     * Created once per adapter and shared by every holder: it is attached to R.id.furnitureHTML,
     * made visible for HTML detail views and handed to each form controller as its adapter.
     */
    val htmlController: FurnitureDetailHtmlViewController = FurnitureDetailHtmlViewController.createController()

    /**
     * Both lists hold HistoryItem entries whose value is compared with a row's chair_id in bind.
     * They are reloaded from stored defaults on list changes and favourite callbacks, and visited
     * also grows in memory on row taps.
     */
    var favourites: MutableList<HistoryItem>? = mutableListOf()
    var visited: MutableList<HistoryItem>? = mutableListOf()

    /**
     * Loads the stored histories and attaches the HTML controller, so the host fragment must
     * already have a parent fragment manager when the adapter is constructed.
     */
    init {

            visited = UserHistory.getSearchHistory()?.toMutableList()
            // Attach the HTML detail controller once
            val fd = fragment.parentFragmentManager.findFragmentById(R.id.furnitureHTML)
            // Adds the controller only when the container holds no added fragment, so a second
            // adapter for the same screen reuses the one already placed.
            if (fd == null || !fd.isAdded) {
                addFragment(
                    R.id.furnitureHTML,
                    htmlController,
                    fragment.parentFragmentManager,
                    FurnitureDetailHtmlViewController.getTag()
                )
            }
            favourites = DefaultsKeys().furniture_fav?.toMutableList()

    }

    @Suppress("UNCHECKED_CAST")
    override fun onItemsChanged(items: List<Any>) {
        // Copied before the field is replaced so that the diff still has the old contents to
        // compare with.
        val oldList = this.items.toMutableList()
        // The cast is unchecked, so elements are type-checked only where they are read as
        // FurnitureBundle. toMutableList gives the adapter its own list, which the holders may
        // then change without touching the caller's list.
        this.items = (items as MutableList<FurnitureBundle>).toMutableList()
        // Favourites are reloaded before dispatching so that rows rebound by the diff show the
        // current favourite state.
        this.favourites = DefaultsKeys.newInstance().furniture_fav?.toMutableList()
        notifyDiff(oldList, this.items)
    }

    /**
     * Any result of the new-furniture form, whatever its action, makes the delegate reload the
     * list.
     */
    override fun didUpdateFurniture(result: String?, action: FurnitureForm_DataModel.ACTION?) {
        delegate?.refreshData()
    }

    override fun getItemCount(): Int {
        // Adds one extra position for the footer, e.g. 3 items with a footer gives 4.
        return if (footerView == null) items.size else items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position can be the footer, and only when footerView is set: with 3 items
        // and a footer, position 3 is the footer and 0 to 2 are rows.
        return if (position == itemCount - 1 && footerView != null) {
            footerViewType
        } else {
            itemViewType
        }
    }

    /**
     * Does nothing unless the host fragment is added and its activity is active. The form is
     * opened with action New and with this adapter as its delegate, so the result arrives at the
     * adapter's didUpdateFurniture.
     */
    fun openNewFurnitureForm() {
        if (fragment.isAdded) {
            val a = AppUtils.isActivityActive(fragment.requireActivity())
            if (a) {
                val vc = FurnitureForm_ViewController()
                vc.action = FurnitureForm_DataModel.ACTION.New
                vc.delegate = this
                vc.adapter = htmlController
                AppUtils.showFragment(R.id.furnitureDetail, vc,fragment.parentFragmentManager, vc.logTag)
            }
        }
    }

    /**
     * Diffs two lists of rows. Items are the same row when their search chair_id values match, and
     * their contents match only when the bundles are equal. For example, old [A, B] and new [B, C]
     * dispatch a removal of A and an insertion of C, and B is rebound only if its bundle is no
     * longer equal. Two rows whose search or chair_id is null compare as the same item.
     */
    fun notifyDiff(oldList: List<FurnitureBundle>, newList: List<FurnitureBundle>) {
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition] == newList[newItemPosition]
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Entries are the same item when their chair ids match
                val oldId = oldList[oldItemPosition].search?.chair_id
                val newId = newList[newItemPosition].search?.chair_id
                return oldId == newId
            }
        })

        // The items field already holds the new list when updates are dispatched, so rows rebound
        // during dispatch read the new contents. Any exception thrown while dispatching is only
        // logged.
        try {
            result.dispatchUpdatesTo(this)
        } catch (ex: Exception) {
            Log.i(tag, "dispatchUpdatesTo error}")
        }
    }

    /**
     * Does nothing when the manager is null. The transaction is committed with commit, which
     * schedules it rather than running it at once.
     */
    private fun addFragment(id: Int, vc: Fragment, fragmentManager: FragmentManager?, tag: String) {
        fragmentManager?.let { fm ->
            val transaction = fm.beginTransaction()
            transaction.add(id, vc, tag)
            transaction.commit()
        }
    }

    /**
     * The removal notice animates the row away, and the range notice rebinds the rows from that
     * position onward so that they pick up their shifted positions.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, items.size)
    }

    /**
     * Only item rows are bound. The footer keeps whatever its supplied view shows. If bind throws,
     * the exception is printed and the row stays as far as bind got.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (getItemViewType(position) == itemViewType) {
            if (holder is FurnitureViewHolder) {
                try {

                    holder.bind(items[position])
                } catch (e: Exception) {
                    println("${e.toString()}\njava.lang.Object cannot be cast to Furniture")
                }
            }
        } else {
            getItemViewType(position)
        }
    }



    /**
     * The row binding is inflated without attaching it to the parent, as RecyclerView requires.
     * The footer type is only produced when footerView is set, and that view is wrapped in a
     * FooterViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == itemViewType) {

            val binding = FurnitureListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return FurnitureViewHolder(binding, fragment)

        } else {
            return footerView?.let { FooterViewHolder(it) }!!
        }
    }

    fun showFooter(view: View) {
        // Captured before assignment so the branch below can tell a first footer from a
        // replacement.
        val hadFooter = footerView != null
        footerView = view
        // Called after footerView is assigned, so itemCount already includes the footer and
        // itemCount - 1 is the footer row: inserted the first time, refreshed after that.
        if (!hadFooter) {
            notifyItemInserted(itemCount - 1)
        } else {
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * Payload binds are not partial: the payload is ignored and the row is bound in full. The
     * position check keeps the footer position, which lies past the end of items, out of bind.
     */
    override fun onBindViewHolder(p0: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (p0 is FurnitureViewHolder && position < items.size) {
            try {
                p0.bind(items[position])
            } catch (e: Exception) {
                println("${e.toString()}\njava.lang.Object cannot be cast to com.example.hse28.Furniture.Model.Furniture")
            }
        } else {
            getItemViewType(position)
        }
    }

    /**
     * As an inner class, each holder works on the adapter's items, favourites, visited,
     * htmlController and fragment. It is also the delegate for favourite storage, owner actions,
     * forms, detail loading and the detail screen. Callbacks can arrive after the holder has been
     * recycled to another row, which is why results are applied through the saved pendingPosition
     * or looked up by chair id.
     */
    inner class FurnitureViewHolder(val binding: FurnitureListRowBinding, val hostFragment: Fragment) :
        RecyclerView.ViewHolder(binding.root), FavouriteDelegate, FurnitureOwnerAction_DataModelDelegate,
        FurnitureForm_ViewControllerDelegate, FurnitureDetail_DataModelDelegate, FurnitureDetail_ViewControllerDelegate {
        val vhTag = "FurnitureListAdapterVH"
        var viewModel: FurnitureViewModel = FurnitureViewModel()
        var cellViewModel: FurnitureList_CellViewModel? = null
        var pendingChairId: String? = null
        /**
         * Set to the holder's bindingAdapterPosition when an edit, renew, push, delete, hide or
         * sold action starts. didRecieveDataUpdate writes the refreshed bundle at this index.
         */
        var pendingPosition: Int? = null
        /**
         * Both data models are built lazily with the host fragment's context. If the host has no
         * context on first use, null is cached and every later call through them does nothing for
         * this holder.
         */
        private val ownerActionDataModel: FurnitureOwnerAction_DataModel? by lazy {
            hostFragment.context?.let { FurnitureOwnerAction_DataModel(it) }
        }
        private val detailDataModel: FurnitureDetailDataModel? by lazy {
            hostFragment.context?.let { FurnitureDetailDataModel(it) }
        }

        /**
         * Reloads favourites so later binds and favouriteAction see the addition, ticks the box,
         * and enables the favourite button again after favouriteAction disabled it.
         */
        override fun didFavAdded(id: String) {
            Log.i(vhTag, "---------------------didFavAdded--------------------------- done:$id")
            favourites =
                DefaultsKeys().furniture_fav?.toMutableList()
            binding.cbFav.isChecked = true
            binding.flFav.isEnabled = true
        }

        /**
         * Same as didFavAdded, but clears the box after a removal.
         */
        override fun didFavRemoved(id: String) {
            Log.i(vhTag, "--------------------didFavRemoved--------------------------- done:$id")
            favourites =
                DefaultsKeys().furniture_fav?.toMutableList()
            binding.cbFav.isChecked = false
            binding.flFav.isEnabled = true
        }

        /**
         * Only reloads the stored favourites; no view changes.
         */
        override fun didFavRemovedAll() {
            favourites =
                DefaultsKeys().furniture_fav?.toMutableList()
            Log.i(vhTag, "---------------------didFavRemovedAll--------------------------- done")
        }

        /**
         * Runs after old favourites have been cleared to make room, which is the confirm path of
         * the exceed-limit dialog. It retries adding the id with this holder as the delegate, so
         * the outcome returns through didFavAdded or another failure callback.
         */
        override fun didFavRemovedOld(id: String) {
            Log.i(vhTag, "--------------------didFavRemovedOld--------------------------- done")
            favourites =
                DefaultsKeys().furniture_fav?.toMutableList()
            val favourite = Favourite(
                hostFragment.requireContext(),
                DefaultsKeys().furniture_fav,
                History.APPLICATION.furniture
            )
            favourite.delegate = this
            favourite.add(id)
        }

        /**
         * Builds a fresh Favourite over the stored list and asks it to clear old entries. No
         * delegate is assigned on that instance.
         */
        override fun didFavSyncFromServer() {
            Log.i(vhTag, "---------------------didFavSyncFromServer--------------------------- done")
            Favourite(
                hostFragment.requireContext(),
                DefaultsKeys().furniture_fav,
                History.APPLICATION.furniture
            ).clearOldFmSvr()
        }

        /**
         * Shows a red error alert with the reported message.
         */
        override fun didFavFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
          AppUtils.showAlertDialog(hostFragment, hostFragment.context,hostFragment.resources.getString(R.string.error),errorMsg,R.drawable.error,null,null,null,null,null,R.color.color_red)
            // The request is over, so the button works again.
            binding.flFav.isEnabled = true
        }

        override fun didFavClearOldFmSvr() {
        }

        /**
         * Triggered when adding a favourite would exceed the limit. The dialog states how many
         * entries deleteCount will drop. Its Favourite has this holder as delegate, so confirming
         * calls removeOld and continues in didFavRemovedOld. Because the dialog is not cancelable,
         * only its buttons close it, and the dismiss listener also runs after either button, so
         * the favourite button is always enabled again once the dialog closes. If the host has no
         * context, no dialog is shown.
         */
        override fun didFavFailWithExceedLimit(id: String) {

            Log.i(
                vhTag,
                " ---------------------didFavFailWithExceedLimit--------------------------- done:$id"
            )
            favourites = DefaultsKeys().furniture_fav?.toMutableList()

            hostFragment.context?.let { cont ->
                val favourite = Favourite(
                    hostFragment.requireContext(),
                    DefaultsKeys().furniture_fav,
                    History.APPLICATION.furniture
                )
                favourite.delegate = this@FurnitureViewHolder
                AlertDialog.Builder(cont)
                    .setTitle(cont.getString(R.string.furniture_fav_exceed_limit))
                    .setMessage(String.format(
                        cont.getString(R.string.furniture_fav_remove_old_msg).toString(),
                        favourite.deleteCount
                    ))
                    .setPositiveButton(cont.getString(R.string.common_confirm)) { _, _ ->
                        Log.i(vhTag, "removeOld -> Add favourite $id")
                        favourite.removeOld(id)
                    }
                    .setNegativeButton(cont.getString(R.string.common_cancel)) { _, _ ->
                        binding.flFav.isEnabled = true
                    }
                    .setOnDismissListener { _ ->
                        binding.flFav.isEnabled = true
                    }
                    .setCancelable(false).create().show()

            }

        }

        /**
         * Reports a failed detail request in a red error alert.
         */
        override fun didFurnitureDetailFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
            AppUtils.showAlertDialog(hostFragment, hostFragment.context,hostFragment.resources.getString(R.string.error),errorMsg,R.drawable.error,null,null,null,null,null,R.color.color_red)
        }

        /**
         * Reports a failed owner action in a red error alert.
         */
        override fun didFurnitureOwnerActionFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
            AppUtils.showAlertDialog(hostFragment, hostFragment.context,hostFragment.resources.getString(R.string.error),errorMsg,R.drawable.error,null,null,null,null,null,R.color.color_red)
        }

        /**
         * Handles a confirmed owner action by its tag. Sold and hidden changes reload that chair's
         * detail, which comes back through didRecieveDataUpdate at pendingPosition.
         */
        override fun didFurnitureOwnerActionSubmit(tag: FurnitureOwnerAction_DataModel.TAG, chair_id: String) {
            println("[tag-$tag] <Started> Chair ID: $chair_id")
            when (tag) {
                FurnitureOwnerAction_DataModel.TAG.SetSold, FurnitureOwnerAction_DataModel.TAG.SetHidden -> {
                    refreshDetail(chair_id)
                }

                // A push moves the bundle, found by its detail chair id, to the top and lowers the
                // shown push count by one. For example, 3 remaining becomes 2 with pushing still
                // allowed, 1 becomes 0 and disables pushing, and a null count stays null with
                // pushing disabled. The whole list is then refreshed through the adapter's
                // delegate, whether or not the item was found.
                FurnitureOwnerAction_DataModel.TAG.SetPush -> {
                    val furniture = findItem(chair_id)
                    if (furniture != null) {
                        val from = items.indexOf(furniture)
                        items.removeAt(from)
                        items.add(0, furniture)
                        this@FurnitureListAdapter.notifyItemMoved(from, 0)
                        val pushCount = furniture.owner?.remainingPushCount?.let { it - 1 }
                        cellViewModel?.ownerViewModel?.value?.allowPush?.value = (pushCount ?: 0) > 0
                        cellViewModel?.ownerViewModel?.value?.remainingPushCount?.value = pushCount
                    }
                    this@FurnitureListAdapter.delegate?.refreshData()
                }

                FurnitureOwnerAction_DataModel.TAG.SetDelete -> {
                    // The row is found by the deleted chair's id, since this holder may have been
                    // rebound to another row, or the row moved, while the request ran.
                    items.indexOfFirst { it.search?.chair_id == chair_id }.takeIf { it >= 0 }?.let { removeItem(it) }
                }
            }
        }

        /**
         * Assumes the host fragment is a FurnitureListViewController and reloads it.
         */
        override fun refreshList() {
            (hostFragment as FurnitureListViewController).refreshData()
        }

        /**
         * Form results for this holder. New and Renew reload the whole host list. Edit treats the
         * result as the edited chair id, finds its bundle and refetches its detail, which returns
         * through didRecieveDataUpdate at the pendingPosition recorded by editAction. Copy and a
         * null action do nothing here.
         */
        override fun didUpdateFurniture(result: String?, action: FurnitureForm_DataModel.ACTION?) {
            Log.i(vhTag, "didUpdateFurniture - ${result}")
            Log.i("didRecieveDataUpdate", "this pos: $bindingAdapterPosition")
            when (action) {
                FurnitureForm_DataModel.ACTION.New, FurnitureForm_DataModel.ACTION.Renew -> {
                    (hostFragment as FurnitureListViewController).refreshData()
                }

                FurnitureForm_DataModel.ACTION.Edit -> {
                    val p: FurnitureBundle? = findItem(result)
                    val dm = detailDataModel
                    dm?.delegate = this
                    detailDataModel?.requestFurnitureDetail(p?.search?.detail_url, "1")
                }

                else -> {
                }
            }
        }

        /**
         * Forwards entered keywords to the host list controller, which must be a
         * FurnitureListViewController.
         */
        override fun didEnterKeywordsCriteria(keywords: String) {
            val listVC = (hostFragment as FurnitureListViewController)
            listVC.didEnterKeywordsCriteria(keywords)
        }

        /**
         * Holders are recycled, so bind resets every per-row view it touches: tag pills and owner
         * buttons are removed and the owner area is hidden before being filled again. Favourite
         * and read state come from matching the row's chair_id against the adapter's in-memory
         * lists.
         */
        fun bind(item: FurnitureBundle) {
            val favourite = favourites?.firstOrNull { it.value == item.search?.chair_id }
            val isFav = (favourite != null)
            val context: Context = binding.root.context

            // Uses the last picture's search thumbnail. A missing, empty or blank thumbnail falls
            // back to an empty string, and the loading-photo drawable is shown both while loading
            // and on error.
            val url = item.pics?.takeIf { it.isNotEmpty() }?.lastOrNull()?.searchThumbnail?.takeIf { it.trim().isNotEmpty() } ?: ""
            Glide.with(context).load(AppUtils.imageUrl(url)).apply(RequestOptions().centerCrop())
                .placeholder(R.drawable.image_loading_photo).error(R.drawable.image_loading_photo).dontAnimate().into(binding.imgItemPhoto)

            with(binding.tvSold) {
                visibility = if (item.search?.sold ?: false) View.VISIBLE else View.GONE
            }
            with(binding.tvSold) {
                visibility = if (item.search?.sold ?: false) View.VISIBLE else View.GONE
            }
            with(binding.tvRead) {
                // The read badge shows only for chairs present in the in-memory visited list.
                visibility = AppUtils.toVisibility(visited?.firstOrNull { it.value == item.search?.chair_id } != null)

                // Vertical padding differs by platform level: up to API 32 it is 3dp top and
                // bottom, and above that it is 1sp top and 2.2sp bottom.
                if (Build.VERSION.SDK_INT <= 32) {
                    setPadding(
                        AppUtils.dpToPx(5f, context),
                        AppUtils.dpToPx(3f, context),
                        AppUtils.dpToPx(5f, context),
                        AppUtils.dpToPx(3f, context)
                    )
                } else {
                    setPadding(
                        AppUtils.dpToPx(5f, context),
                        AppUtils.spToPx(1f, context),
                        AppUtils.dpToPx(5f, context),
                        AppUtils.spToPx(2.2f, context)
                    )
                }
                background = AppUtils.roundedBorderDrawable(
                    context,
                    R.color.color_superLightGray,
                    R.color.color_white,
                    R.color.color_superLightGray,
                    1
                )
            }
            with(binding.tvItemTitle) {
                text = item.search?.title
            }
            with(binding.tvItemDesc) {
                text = item.search?.desc
            }

            with(binding.tvItemView) {
                text = item.search?.view
            }
            with(binding.tvItemModifiedtime) {
                text = item.search?.modifiedtime
            }
            // A comment count of "0" hides the count. A null or non-integer count takes the else
            // branch and is hidden as well, so it shows only when it parses as an integer.
            if (item.search?.noofcomment.equals("0")) {
                with(binding.imgItemNoofcomment) {
                    visibility = View.GONE
                }
                with(binding.tvItemNoofcomment) {
                    visibility = View.GONE

                }


            } else {
                val p = item.search?.noofcomment
                if (p?.let { AppUtils.parseIntOrNull(it) } != null) {
                    with(binding.imgItemNoofcomment) {
                        visibility = View.VISIBLE
                    }
                    with(binding.tvItemNoofcomment) {
                        visibility = View.VISIBLE
                        text = item.search?.noofcomment


                    }
                } else {
                    with(binding.imgItemNoofcomment) {
                        visibility = View.GONE
                    }
                    with(binding.tvItemNoofcomment) {
                        visibility = View.GONE
                    }
                }


            }
            with(binding.tvPrice) {
                // A price of exactly "0" shows "$--". Any other value is passed through
                // AppUtils.formatPrice, and a null price leaves the text empty.
                text = if (item.search?.price
                        .equals("0")
                ) "$--" else item.search?.price?.let { AppUtils.formatPrice(it) }
            }
            with(binding.tvVip) {
                visibility = if (item.search?.vip ?: false) View.VISIBLE else View.GONE
            }
            with(binding.tvKind) {
                visibility = if (item.search?.kind ?: false) View.VISIBLE else View.GONE
            }
            // Cleared first so that a recycled holder does not keep the previous row's tags. Each
            // tag becomes one pill, with padding in raw pixels.
            with(binding.lbTagsList) {
                removeAllViews()
                item.search?.tags?.forEach { element ->
                    val pill = TextView(context).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        gravity = Gravity.CENTER
                        text = element
                        setPadding(30, 5, 30, 5)
                        setTextColor(ContextCompat.getColor(context, R.color.color_black))
                        setBackgroundResource(R.drawable.tag_label_shape)
                    }

                    addView(pill)
                }

            }
            with(binding.flOwner) {
                removeAllViews()

            }

            with(binding.llOwerView) {
                visibility = View.GONE

            }
            with(binding.tvHidden) {
                visibility = View.GONE

            }
            // The owner section appears only for bundles that carry owner info. The hidden label
            // needs isHidden to be exactly true, while the expiry message shows when expired is
            // true or null.
            item.owner?.let { ownerInfo ->
                with(binding.llOwerView) {
                    visibility = View.VISIBLE
                }

                with(binding.tvHidden) {
                    visibility = if (ownerInfo.isHidden != true) View.GONE else View.VISIBLE


                }


                with(binding.tvOwerViewMessage) {
                    visibility = AppUtils.toVisibility(ownerInfo.expired ?: true)

                }
                with(binding.tvOwerExpiry) {
                    val msg1 = context.getString(R.string.owner_date_start)
                    val v1 = ownerInfo.dateStart
                    val msg2 = context.getString(R.string.owner_date_end)
                    val v2 = ownerInfo.dateEnd

                    val str = "$msg1: $v1 // $msg2: $v2"
                    text = str
                }

                // Seven buttons, always in this order. createOwnerButton decides from the owner
                // flags whether each one is enabled.
                with(binding.flOwner) {
                    addView(createOwnerButton(R.id.owner_edit, context, item))
                    addView(createOwnerButton(R.id.owner_toogleSold, context, item))
                    addView(createOwnerButton(R.id.owner_toogleHidden, context, item))
                    addView(createOwnerButton(R.id.owner_push, context, item))
                    addView(createOwnerButton(R.id.owner_copy, context, item))
                    addView(createOwnerButton(R.id.owner_renew, context, item))
                    addView(createOwnerButton(R.id.owner_delete, context, item))


                }

            }
            with(binding.cbFav) {
                isChecked = isFav
            }

            // The listener is throttled, and it builds a fresh favourite action for this bundle
            // and runs it immediately.
            with(binding.flFav) {
                this.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        favouriteAction(item).invoke()
                    }
                })
            }

            // The tap records the visit in storage and appends it to the in-memory list so later
            // binds show the read badge. The badge on this view appears after 500 ms. A bundle
            // without a chair id skips the visit bookkeeping, and openDetailAction then does
            // nothing for it.
            with(binding.root) {
                setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        item.search?.chair_id
                            ?.let {
                                // Mark the row as visited once the detail has opened
                                Handler(Looper.getMainLooper()).postDelayed({
                                    binding.tvRead.visibility = View.VISIBLE
                                }, 500)

                                Visited(
                                    visited,
                                    History.APPLICATION.furniture
                                ).add(it)
                                visited?.add(HistoryItem(it))
                            }
                        openDetailAction(item).invoke()
                    }
                })
            }

        }

        /**
         * The returned lambda checks permission at click time. It opens the form only when the
         * adapter's fragment is added, the activity is active and allowCopy is true. The Copy
         * result reaches this holder's didUpdateFurniture, whose else branch ignores it.
         */
        private fun copyAction(item: FurnitureBundle): () -> Unit {

            return {
                Log.i(vhTag, "allowEdit ${item.owner?.allowCopy}")
                if (fragment.isAdded) {
                    val a = AppUtils.isActivityActive(fragment.requireActivity())
                    if (a) {
                        if (item.owner?.allowCopy == true) {
                            val vc = FurnitureForm_ViewController()
                            vc.chairId = item.search?.chair_id
                            vc.action = FurnitureForm_DataModel.ACTION.Copy
                            vc.delegate = this@FurnitureViewHolder
                            vc.adapter = htmlController
                            AppUtils.showFragment(R.id.furnitureDetail, vc, hostFragment.parentFragmentManager, vc.logTag)
                        }
                    }
                }
            }
        }

        /**
         * Runs only when allowDelete is true. The owner_delete label, lowercased, is formatted
         * into the confirmation text, which is then formatted into the non-recoverable warning.
         * Confirming records the position and chair id and sends the delete request, and the
         * SetDelete callback removes the row by chair id.
         */
        private fun deleteAction(item: FurnitureBundle): () -> Unit {

            return {
                Log.i(vhTag, "delete")
                if (item.owner?.allowDelete == true) {
                    val confirmation = String.format(
                        hostFragment.resources.getString(R.string.common_confirmation).toString(),
                        hostFragment.resources.getString(R.string.owner_delete).lowercase(Locale.getDefault())
                    )
                    val message = String.format(
                        hostFragment.resources.getString(R.string.common_non_recoverable).toString(),
                        confirmation
                    )
                    AlertDialog.Builder(hostFragment.requireContext())
                        .setMessage(message)
                        .setPositiveButton(hostFragment.resources.getString(R.string.common_confirm)) { _, _ ->
                            item.search?.chair_id?.let { chairId ->
                                pendingPosition = bindingAdapterPosition
                                pendingChairId = chairId
                                ownerActionDataModel?.delegate = this@FurnitureViewHolder
                                ownerActionDataModel?.deleteChair(chairId)
                            }
                        }
                        .setNegativeButton(hostFragment.resources.getString(R.string.common_cancel)) { _, _ ->
                        }
                        .setCancelable(false).create().show()
                }
            }
        }

        /**
         * Same checks as copyAction, gated on allowEdit. pendingPosition is recorded before the
         * form opens so the refreshed detail can later be written back at this index.
         */
        private fun editAction(item: FurnitureBundle): () -> Unit {

            return {
                Log.i(vhTag, "allowEdit ${item.owner?.allowEdit}")
                if (fragment.isAdded) {
                    val a = AppUtils.isActivityActive(fragment.requireActivity())
                    if (a) {
                        if (item.owner?.allowEdit == true) {
                            Log.i("edit", "this pos: $bindingAdapterPosition")
                            pendingPosition = bindingAdapterPosition
                            val vc = FurnitureForm_ViewController()
                            vc.chairId = item.search?.chair_id
                            vc.action = FurnitureForm_DataModel.ACTION.Edit
                            vc.delegate = this@FurnitureViewHolder
                            vc.adapter = htmlController
                            AppUtils.showFragment(R.id.furnitureDetail, vc, hostFragment.parentFragmentManager, vc.logTag)
                        }
                    }
                }
            }
        }

        /**
         * Matches on the detail chair id, not the search one, and returns the first match or null.
         * A null argument matches the first bundle whose detail or detail chair id is null.
         */
        fun findItem(chairID: String?): FurnitureBundle? {

            return items.firstOrNull { it.detail?.chair_id == chairID }
        }

        /**
         * Records the visit in stored history, then chooses the detail view from the
         * furniture.envs.detail_use_html setting. Only the value "1" uses the shared HTML
         * controller: it is given the load time and container, made visible, and added to
         * R.id.furnitureHTML if not already there. Any other value, including a missing setting,
         * opens the native detail controller with the row's URL, bundle, position and refreshing
         * flag.
         */
        private fun openDetailAction(item: FurnitureBundle): () -> Unit {

            return {
                val chairId = item.search?.chair_id
                if (chairId != null) {
                    Visited(DefaultsKeys().furniture_visited, History.APPLICATION.furniture).add(chairId)
                    val useHtml = AppConfig.settings()
                        ?.optJSONObject("furniture")
                        ?.optJSONObject("envs")
                        ?.optString("detail_use_html")
                    if (useHtml.equals("1")) {
                        htmlController.setLoadTime(System.currentTimeMillis())
                        htmlController.setHtmlContainer(
                            hostFragment.activity?.findViewById<RelativeLayout>(R.id.furnitureHTML)
                        )
                        htmlController.getHtmlView()?.visibility = View.VISIBLE
                        val fd = hostFragment.parentFragmentManager.findFragmentById(R.id.furnitureHTML)
                        if (fd == null || !fd.isAdded) {
                            addFragment(
                                R.id.furnitureHTML,
                                htmlController,
                                hostFragment.parentFragmentManager,
                                FurnitureDetailHtmlViewController.getTag()
                            )
                        }
                    } else {
                        // The entry keys are written to preferences before the native detail
                        // screen opens.
                        AppPreferences.putString("appEntry", "furniture")
                        AppPreferences.putString("appSubEntry", "search")
                        val vc = FurnitureDetail_ViewController.newInstance(item.search?.detail_url ?: "")
                        vc.setFurniture(item)
                        vc.setDelegate(this@FurnitureViewHolder)
                        vc.favPosition = bindingAdapterPosition
                        vc.setRefreshing(refreshing)
                        AppUtils.showFragment(
                            R.id.furnitureDetail, vc, hostFragment.parentFragmentManager,
                            "FurnitureDetailTableVC"
                        )
                    }
                }
            }
        }

        /**
         * Runs only when remainingPushCount is above zero, with null counted as zero. Confirming
         * records the position and chair id and sends the push request, which is answered through
         * the SetPush branch.
         */
        private fun pushAction(item: FurnitureBundle): () -> Unit {

            return {
                Log.i(vhTag, "push")
                if ((item.owner?.remainingPushCount ?: 0) > 0) {
                    val builder = AlertDialog.Builder(hostFragment.requireContext())
                    val message = String.format(
                        hostFragment.resources.getString(R.string.common_confirmation).toString(),
                        hostFragment.resources.getString(R.string.owner_push).lowercase(Locale.getDefault())
                    )
                    builder.setMessage(message)
                        .setPositiveButton(hostFragment.resources.getString(R.string.common_confirm)) { _, _ ->
                            item.search?.chair_id?.let { chairId ->
                                pendingPosition = bindingAdapterPosition
                                pendingChairId = chairId
                                ownerActionDataModel?.delegate = this@FurnitureViewHolder
                                ownerActionDataModel?.pushChair(chairId)
                            }
                        }
                        .setNegativeButton(hostFragment.resources.getString(R.string.common_cancel)) { _, _ ->
                        }
                        .setCancelable(false).create().show()
                }
            }
        }

        /**
         * Called by the detail screen after a favourite change. It reloads favourites and rebinds
         * the given row so the box updates. After 500 ms it sends the "furnitureClickFav" result,
         * but only if the host is still added. Exceptions are swallowed.
         */
        override fun didClickFav(adapterPosition: Int) {
            try {
                if (fragment.isAdded) {
                    favourites = DefaultsKeys().furniture_fav?.toMutableList()
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (hostFragment.isAdded) {
                            AppUtils.sendFragmentResult(hostFragment, "furnitureClickFav", bundleOf("status" to true))
                        }
                    }, 500L)
                    notifyItemChanged(adapterPosition)
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Replaces the bundle at the position given by the detail screen and notifies this
         * holder's current position, with the list as payload. An out-of-range index is caught and
         * printed.
         */
        override fun didDataUpdate(furniture: FurnitureBundle?, adapterPosition: Int) {
            Log.i("didDataUpdate", "this pos: $adapterPosition")
            if (furniture != null) {
                try {
                    items[adapterPosition] = furniture
                    notifyItemChanged(bindingAdapterPosition, items)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Writes at pendingPosition rather than the holder's current position, since the holder
         * may show another row by the time the detail response arrives. A null bundle or no
         * pending position leaves the items unchanged.
         */
        override fun didRecieveDataUpdate(furniture: FurnitureBundle?) {
            Log.i("didRecieveDataUpdate", "this pos: $bindingAdapterPosition")
            val n = pendingPosition
            if (n != null) {
                furniture?.let {
                    items[n] = it
                    notifyItemChanged(n, items)
                }
            }

        }

        /**
         * Gated only on allowRenew. It records the position and opens the form with action Renew,
         * whose result reloads the whole list through didUpdateFurniture.
         */
        private fun renewAction(item: FurnitureBundle): () -> Unit {

            return {
                Log.i(vhTag, "allowEdit ${item.owner?.allowRenew}")
                if (item.owner?.allowRenew == true) {
                    pendingPosition = bindingAdapterPosition
                    val vc = FurnitureForm_ViewController()
                    vc.chairId = item.search?.chair_id
                    vc.action = FurnitureForm_DataModel.ACTION.Renew
                    vc.delegate = this@FurnitureViewHolder
                    vc.adapter = htmlController
                    AppUtils.showFragment(R.id.furnitureDetail, vc, hostFragment.parentFragmentManager, vc.logTag)
                }
            }
        }

        /**
         * Works out a label, a permission and an expiry flag for each button id. A button is
         * enabled only when it is permitted and the expiry flag is false. For example, edit with
         * allowEdit true and expired false is enabled, while expired true or null disables it.
         * Copy depends only on allowCopy. Renew and delete are always enabled. Sold, hidden and
         * push are disabled whenever expired is true or null.
         */
        fun createOwnerButton(id: Int, context: Context, e: FurnitureBundle): Button {
            var text: String? = null
            var enable: Boolean = true
            var current: Boolean = false
            var action: View.OnClickListener? = null

            when (id) {
                R.id.owner_copy -> {
                    text = context.getString(R.string.owner_copy)
                    current = false
                    enable = e.owner?.allowCopy ?: false
                    action = object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            copyAction(e).invoke()
                        }

                    }
                }

                R.id.owner_edit -> {
                    text = context.getString(R.string.owner_edit)
                    enable = e.owner?.allowEdit ?: false
                    current = e.owner?.expired ?: true
                    action = object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            editAction(e).invoke()
                        }

                    }

                }

                R.id.owner_toogleSold -> {
                    // An isSold of exactly false shows the "set sold" label. True or null shows
                    // the "unset" label.
                    text = if (e.owner?.isSold == false) context.getString(R.string.owner_sold_to_set)
                    else context.getString(R.string.owner_sold_to_unset)
                    enable = true
                    current = e.owner?.expired ?: true
                    action = object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            toggleSoldAction(e).invoke()
                        }

                    }

                }

                R.id.owner_toogleHidden -> {
                    // Same rule as the sold label, applied to isHidden.
                    text = if (e.owner?.isHidden == false) context.getString(R.string.owner_hidden_to_set)
                    else context.getString(R.string.owner_hidden_to_unset)
                    enable = true
                    current = e.owner?.expired ?: true
                    action = object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            toggleHiddenAction(e).invoke()
                        }

                    }

                }

                R.id.owner_renew -> {
                    text = context.getString(R.string.owner_renew)
                    enable = true
                    current = false
                    action = object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            renewAction(e).invoke()
                        }

                    }

                }

                R.id.owner_delete -> {
                    text = context.getString(R.string.owner_delete)
                    enable = true
                    current = false
                    action = object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            deleteAction(e).invoke()
                        }

                    }

                }

                R.id.owner_push -> {
                    // Appends the remaining count in brackets, e.g. 2 gives "(2)" and a null count
                    // gives "(0)".
                    text =
                        context.getString(R.string.owner_push) + " (" + (e.owner?.remainingPushCount
                            ?: 0).toString() + ")"
                    enable = e.owner?.allowPush ?: false
                    current = e.owner?.expired ?: true
                    action = object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            pushAction(e).invoke()
                        }

                    }

                }
            }

            // Width wraps the label, and the height is 25 converted by AppUtils.toPixels. Each
            // button takes the R.id of its action. Enabled buttons use black text and disabled
            // ones light gray.
            return Button(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    AppUtils.toPixels(context, 25)
                )
                this.id = id
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                this.text = text
                gravity = Gravity.CENTER
                setPadding(30, 5, 30, 5)
                if (enable && !current) {
                    isEnabled = true
                    setTextColor(ContextCompat.getColor(context, R.color.color_black))
                } else {
                    isEnabled = false
                    setTextColor(ContextCompat.getColor(context, R.color.color_LightGray))
                }
                setBackgroundResource(R.drawable.shape_owner_view)
                setOnClickListener(action)
            }
        }

        /**
         * Sends the "furnitureClickFav" fragment result first. It then decides between add and
         * remove by looking up the chair id, as a string, in the in-memory favourites, and
         * disables the button before sending the request. The outcome arrives at didFavAdded,
         * didFavRemoved, didFavFailWithExceedLimit or didFavFailWithError.
         */
        private fun favouriteAction(item: FurnitureBundle): () -> Unit {

            return {
                try {
                    if (fragment.isAdded) {
                        AppUtils.sendFragmentResult(hostFragment, "furnitureClickFav", bundleOf("status" to true))
                    }
                } catch (e: Exception) {
                }
                val history = favourites?.firstOrNull { it.value == item.search?.chair_id.toString() }
                val isFav = history != null
                // The button stays disabled until a favourite callback, an error or the
                // exceed-limit dialog enables it again, so repeated taps can't send overlapping requests.
                binding.flFav.isEnabled = false
                val chairId = item.search?.chair_id
                if (chairId != null) {
                    val favourite = Favourite(
                        hostFragment.requireContext(),
                        DefaultsKeys().furniture_fav,
                        History.APPLICATION.furniture
                    )
                    favourite.delegate = this@FurnitureViewHolder
                    if (!isFav) {
                        Log.i(vhTag, "Add favourite $chairId")
                        favourite.add(chairId)
                    } else {
                        Log.i(vhTag, "Remove favourite $chairId")
                        favourite.remove(chairId)
                    }
                }
            }
        }

        /**
         * The confirmation text names the change about to be made, and the request sends the
         * negation of the current flag, with null treated as not hidden. For example, null sends
         * hidden = true. The SetHidden callback then reloads the detail into pendingPosition.
         */
        private fun toggleHiddenAction(item: FurnitureBundle): () -> Unit {

            return {
                Log.i(vhTag, "toogleHidden")
                val messageId = if (item.owner?.isHidden ?: false) R.string.owner_hidden_to_unset
                else R.string.owner_hidden_to_set
                val builder = AlertDialog.Builder(hostFragment.requireContext())
                val message = String.format(
                    hostFragment.resources.getString(R.string.common_confirmation).toString(),
                    hostFragment.resources.getString(messageId).lowercase(Locale.getDefault())
                )
                builder.setMessage(message)
                    .setPositiveButton(hostFragment.resources.getString(R.string.common_confirm)) { _, _ ->
                        item.search?.chair_id?.let { chairId ->
                            pendingPosition = bindingAdapterPosition
                            pendingChairId = chairId
                            ownerActionDataModel?.delegate = this@FurnitureViewHolder
                            ownerActionDataModel?.setChairHidden(chairId, !(item.owner?.isHidden ?: false))
                        }
                    }
                    .setNegativeButton(hostFragment.resources.getString(R.string.common_cancel)) { _, _ ->
                    }
                    .setCancelable(false).create().show()
            }
        }

        /**
         * Same flow as toggleHiddenAction for the sold flag, with null treated as not sold.
         */
        private fun toggleSoldAction(item: FurnitureBundle): () -> Unit {

            return {
                val messageId = if (item.owner?.isSold == true) R.string.owner_sold_to_unset
                else R.string.owner_sold_to_set
                val builder = AlertDialog.Builder(hostFragment.requireContext())
                val message = String.format(
                    hostFragment.resources.getString(R.string.common_confirmation).toString(),
                    hostFragment.resources.getString(messageId).lowercase(Locale.getDefault())
                )
                builder.setMessage(message)
                    .setPositiveButton(hostFragment.resources.getString(R.string.common_confirm)) { _, _ ->
                        item.search?.chair_id?.let { chairId ->
                            pendingPosition = bindingAdapterPosition
                            pendingChairId = chairId
                            ownerActionDataModel?.delegate = this@FurnitureViewHolder
                            ownerActionDataModel?.setChairSold(chairId, !(item.owner?.isSold ?: false))
                        }
                    }
                    .setNegativeButton(hostFragment.resources.getString(R.string.common_cancel)) { _, _ ->
                    }
                    .setCancelable(false).create().show()
            }
        }

        /**
         * Looks up the bundle by chair id and refetches its detail with this holder as the
         * delegate. When no bundle matches, nothing is requested.
         */
        fun refreshDetail(chair_id: String) {
            val p: FurnitureBundle? = findItem(chair_id)
            if (p != null) {
                val dm = detailDataModel
                dm?.delegate = this
                detailDataModel?.requestFurnitureDetail(p.search?.detail_url, "1")
            }
        }
    }

    /**
     * A plain wrapper around the supplied footer view. onBindViewHolder never binds it, so its
     * content is whatever the caller put in that view.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
