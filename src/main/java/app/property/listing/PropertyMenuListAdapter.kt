/*
 * RecyclerView adapter that lays out MenuItem entries as fixed-width tabs and styles each label by
 * its selection state. After layout it hands the tab's views to an optional FilterMenuController,
 * which wires up the tab's behaviour. The base width is fixed once at construction from the screen
 * size. Each bound width is then adjusted from the current item count and the entry's name.
 * menuItems is assigned directly by callers, and the adapter sends no change notification when
 * that happens.
 */
package app.property.listing

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.getScreenSize
import hk.com.squarefoot.app.R

/**
 * The constructor parameters are copied into the nullable properties below during init.
 */
class PropertyMenuListAdapter(
    context: Context,
    popupVC: FilterMenuController?
) :
    RecyclerView.Adapter<PropertyMenuListAdapter.MenuBaseViewHolder<*>>() {
    var context: Context? = null
    var menuItems: List<MenuItem> = listOf()
    private var popupVC: FilterMenuController? = null
    private var menuItemWidth: Int = 0

    /**
     * Spreads 21 pixels over the gaps between items using integer division; for example, 4 items
     * give 21 / 3 = 7. This needs at least two items, because with one item the division is by
     * zero and throws.
     */
    val itemSpacing: Int
        get() = 21 / (itemCount - 1)


    init
    {
        this.context = context
        this.popupVC = popupVC
        // A quarter of the second value from getScreenSize(); for example, 1080 gives 270.
        this.menuItemWidth = context.getScreenSize().second / 4
    }

    override fun onBindViewHolder(holder: MenuBaseViewHolder<*>, position: Int) {
        if (holder is MenuItemViewHolder) {
            holder.bind(menuItems[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.menu_item, parent, false)
        return MenuItemViewHolder(view)
    }

    override fun getItemCount(): Int { return menuItems.size }

    /**
     * The adapter is declared over this base type, but onBindViewHolder binds only
     * MenuItemViewHolder instances.
     */
    abstract class MenuBaseViewHolder<T>(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    inner class MenuItemViewHolder(view: View) :
        MenuBaseViewHolder<MenuItem>(view) {
        val rootView: View
        val categoryText: TextView
        val underline: View
        val itemLayout: LinearLayout


        fun bind(item: MenuItem) {

            val colorBlack = R.color.color_black
            val colorSelected = R.color.color_selected

            itemLayout.apply {
                var layoutParams = layoutParams
                // The entry whose name equals the location string grows by 21, and every other
                // entry shrinks by itemSpacing. With base 270 and 4 items, that entry is 291 and
                // the other three are 263 each, which sums back to 4 × 270 = 1080.
                if (item.name == this@MenuItemViewHolder.rootView.context.getString(R.string.property_menu_loc)) {
                    layoutParams.width = menuItemWidth + 21
                } else {
                    layoutParams.width = menuItemWidth - itemSpacing
                }
                // Reassigning layoutParams makes the view request a new layout, which applies the
                // changed width.
                this.layoutParams = layoutParams
            }

            categoryText.text = item.name


            // Both branches use the same icon and text size and differ only in text and icon
            // colour.
            if (item.isSelect) {
                categoryText.applyTextViewStyleDefaults(rootView.context, colorSelected, colorSelected, item.icon, 14, 1)
                categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PT,7f)
            } else {
                categoryText.applyTextViewStyleDefaults(rootView.context, colorBlack, colorBlack, item.icon, 14, 1)
                categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PT,7f)
            }

            // Passes the holder's current adapter position, which is valid only while the holder
            // is bound.
            popupVC?.setupMenuItem(sourceItemView = itemLayout, itemKey = item.key, textRefreshItem = itemLayout, morePopup = item.morePopup, underLineView = underline, position = bindingAdapterPosition)
        }

        /**
         * Child views are looked up once per holder and then reused on every bind.
         */
        init {
            rootView = view
            categoryText = view.findViewById(R.id.tv_menu_cat) as TextView
            underline = view.findViewById(R.id.v_menu_under_line)
            itemLayout = view.findViewById(R.id.tv_menu_item_layout)
        }
    }

}
