/*
 * Shows FilterItem suggestions in a PopupWindow placed against an anchor view and reports the
 * user's pick to a delegate. showPopup closes any earlier window and stores the items and anchor.
 * It then has createPopupWindow inflate the layout and build the list's adapter through
 * createAdapter, which also sets the list height, before the content is measured and shown below
 * or above the anchor. A tapped item with a key goes to selectItem and a keyless one to
 * handleManualInput, and both notify the delegate and dismiss. Activity, context and screen size
 * are read once at construction, so the fragment must be attached then or createPopupWindow throws
 * on the null activity.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.filter.ui.FilterAdapter
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.viewmodel.RecyclerviewCallbacks
import hk.com.squarefoot.app.R

class AutoTextPopupController constructor(viewController: Fragment?) {

    var activity : Activity? = null
    var context : Context? = null
    var hostView : View? = null
    var fragment : Fragment? = viewController
    var delegate : AutoTextPopup_ViewControllerDelegate? = null
    var recyclerView: RecyclerView? = null
    var allOptionResId = R.string.menu_all_option

    /**
     * Key of the last selected item; each new adapter receives it as its keyword.
     */
    var selectedTitle: String? = null
    var optionNames: List<String> = ArrayList()
    var selectedNames: List<String> = ArrayList()
    var filterItems: List<FilterItem>? = null
    var selectedItem: FilterItem? = null
    var screenSize : Pair<Int, Int>? = null
    private var popupWindow: PopupWindow? = null
    private var popupOffset: IntArray? = null
    private var anchorView : View? = null
    var keyword : String = ""


    init {
        activity = viewController?.activity
        context = viewController?.context
        hostView = viewController?.view
        // Stays null without a context, and the width and height reads below then fall back to 0.
        screenSize = context?.let { getScreenSize(it) }
        }

    /**
     * Returns [x, y]: y is the anchor's bottom when the measured content fits below it, else the
     * anchor's top minus the content height. Example: screen height 2000, anchor top 1500 and
     * anchor height 100 leave 400 px, so content 600 gets y = 900 and content 300 gets y = 1600.
     */
    private fun calculatePopupOffset(anchorView : View, contentView : View): IntArray {
        val offset = IntArray(2)
        val anchorLoc = IntArray(2)
        anchorView.getLocationOnScreen(anchorLoc)
        val anchorHeight = anchorView.height
        val screenHeight = screenSize?.first ?: 0
        val screenWidth = screenSize?.second ?: 0

        // UNSPECIFIED lets the content report its natural size, and the list inside already has
        // the fixed height from createAdapter.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        val contentHeight = contentView.measuredHeight
        val contentWidth = contentView.measuredWidth
        // If there isn't enough room below the anchor view, put the popup above it.
        if (screenHeight - anchorLoc[1] - anchorHeight < contentHeight) {
             offset[0] = screenWidth - contentWidth // horizontal
             offset[1] = (anchorLoc[1] - contentHeight) // vertical
        } else {
            //Not overlap anchorView, just place it below
            offset[0] = (screenWidth - contentWidth)// horizontal
            offset[1] = (anchorLoc[1] + anchorHeight)// vertical
        }
        return offset
    }

    /**
     * Dismiss the menu popup.
     */
    /** Whether the popup shows now. */
    fun isShowing(): Boolean = popupWindow?.isShowing == true

    /**
     * Drops the reference even if the window was already hidden, so the next showPopup builds a
     * fresh one; with no window it does nothing.
     */
    fun dismissPopup() {
        popupWindow?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            popupWindow = null
        }
    }

    /**
     * Screen width less 25 px, e.g. 1080 gives 1055.
     */
    fun getPopupWidth(): Int {
        val screenWidth = screenSize?.second ?: 0
        return screenWidth - 25
    }

    fun handleManualInput() {
        delegate?.didManualInput()
        dismissPopup()
    }

    /**
     * Unlike isShowing, this is null rather than false when no window exists.
     */
    val isPopupShowing: Boolean?
        get() = popupWindow?.isShowing

    /**
     * Also resizes recyclerView, so createPopupWindow must assign it first.
     */
    fun createAdapter(menuView: View, filterItem: List<FilterItem>?, context: Context): FilterAdapter {
        val filterAdapter = FilterAdapter(context)
        selectedTitle?.let { filterAdapter.keyword = it }
        filterAdapter.setFilters(filterItem)

        val para = recyclerView?.layoutParams
        // More than 4 items caps the list at 500 px; otherwise it is 120 px per item, e.g. 3 items
        // give 360 and an empty list gives 0. A null list leaves the height untouched.
        filterItem?.size?.let {
            if (it > 4) {
                para?.height = 500
            } else {
                // Info : Each item in autotext drop down menu has fixed height(120)
                para?.height = it * 120
            }
        }
        recyclerView?.layoutParams = para


        filterAdapter.callbacks = object : RecyclerviewCallbacks<FilterItem> {
            override fun onItemClick(view: View, position: Int, item: FilterItem, itemSize: Int, selectedParentItem: View?) {
                // A suggestion with a key names a match; the keyless one stands for typing freely.
                if (!item.key.isNullOrEmpty()) {
                    selectItem(item)
                } else {
                    handleManualInput()
                }
            }
        }

        // multiple menu
        val llMinMax: LinearLayout = menuView.findViewById<View>(R.id.ll_menu_min_max) as LinearLayout
        // The shared layout's min-max and multiple-confirm sections are hidden, leaving only the
        // list to show and be measured.
        llMinMax.setVisibility(View.GONE)
        val llMultiple: LinearLayout = menuView.findViewById<View>(R.id.ll_menu_multiple_confirm) as LinearLayout
        llMultiple.setVisibility(View.GONE)
        return filterAdapter
    }

    /**
     * Needs non-null activity and context, and sets recyclerView before createAdapter reads it.
     */
    fun createPopupWindow(): PopupWindow {
        val menuView = (activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.popup_menu, null)
        recyclerView = menuView.findViewById<RecyclerView>(R.id.catMenu)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))

        recyclerView?.adapter = createAdapter(menuView!!, filterItems, context!!)
        // Items are matched to selectedItem by equals so the previous pick scrolls into view.
        filterItems?.let { items ->
            recyclerView?.scrollToPosition(items.indexOfFirst { it == selectedItem })
        }

        return PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun showPopup(showAsView: View?, filterItemList: List<FilterItem>?) {
        // There is at most one popup window
        dismissPopup()

        filterItems = filterItemList
        anchorView = showAsView
        popupWindow = createPopupWindow()

        // Non-focusable so the window does not take input focus from the view beneath, and typing
        // there can continue.
        popupWindow!!.isOutsideTouchable = true

        popupWindow!!.isFocusable = false
        // If needed, drawable implementation
        context?.let {
           val drawable = ResourcesCompat.getDrawable(
               it.resources,
               R.drawable.tag_label_shape,
               null
           )
           popupWindow!!.setBackgroundDrawable(drawable)
        }

        if (context != null) {
            popupWindow!!.width = getPopupWidth()
        }

        // The popup's own content, with its list's height and hidden sections set, is measured
        // for placement.
        popupOffset = calculatePopupOffset(anchorView!!, popupWindow!!.contentView)
        popupWindow?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // With TOP and CENTER_HORIZONTAL the window is centred across the screen, so x is 0 and y
        // is the distance from the top; the anchor view supplies the window token.
        popupWindow!!.showAtLocation(anchorView, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, popupOffset!![1])
    }

    /**
     * A null item clears the selection and reports a null key.
     */
    fun selectItem(selectedfilterItem: FilterItem?) {
        selectedItem = selectedfilterItem
        selectedTitle = selectedfilterItem?.key
        delegate?.didSelectFilter(selectedfilterItem?.key)
        dismissPopup()
    }

}
