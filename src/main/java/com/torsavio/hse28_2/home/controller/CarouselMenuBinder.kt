/*
 * Binds each page of an image carousel to a row of menu buttons. The page position picks a list
 * from menuItems, and each item in it is inflated into a cell with a fixed width, a coloured icon
 * background, a name, an icon and a click handler. onCreateViewHolder inflates the page layout and
 * onBindViewHolder fills it. Any exception while filling a page hides that whole page.
 */
package com.torsavio.hse28_2.home.controller

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.binding.HomeCommonToolsSliderBinding
import app.menu3.MainMenuItem
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class CarouselMenuBinder(private val menuItems:Map<Int, List<MainMenuItem>>, private val controller:HomeViewController, private val itemWidth:Int):
    CarouselListener {
    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
        (binding as HomeCommonToolsSliderBinding).root.visibility = View.VISIBLE
        // data
        try {
            // Positions that are missing from the map are not filled.
            menuItems[position]?.let { menuList ->
                // ui
                binding.commonToolsLayout.removeAllViews()
                menuList.forEach { item ->
                    val layoutView = controller.getInflater().inflate(R.layout.main_menu_item, null)
                    layoutView.findViewById<FrameLayout>(R.id.fl_cell)
                        .layoutParams = LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutView.findViewById<FrameLayout>(R.id.fl_icon)
                        .background = controller.createIconBackground(item.color!!, 60f)
                    layoutView.findViewById<TextView>(R.id.tv_name).text = item.name
                    // The size is set in points rather than sp, so it does not follow the user's
                    // font scale.
                    layoutView.findViewById<TextView>(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_PT, 8f)
                    layoutView.findViewById<ImageView>(R.id.img_icon).setImageResource(item.icon!!)
                    layoutView.setOnClickListener(CarouselItemClickListener(item))
                    binding.commonToolsLayout.addView(layoutView)
                }
            }
        } catch(e: Exception) {
            binding.root.visibility = View.GONE
        }
    }

    override fun onClick(position: Int, itemView: CarouselItem) {
        super.onClick(position, itemView)
    }

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): ViewBinding? {
        return HomeCommonToolsSliderBinding.inflate(layoutInflater, parent, false)
    }

    override fun onLongClick(position: Int, itemView: CarouselItem) {
        super.onLongClick(position, itemView)
    }
}
