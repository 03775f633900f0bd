package simplecell

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.binding.SimpleCellBinding
import com.bumptech.glide.Glide
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.simple.viewmodel.SimpleCellViewModel
import hk.com.squarefoot.app.R

/**
 * Binds one simple cell: cover picture and favourite state through observers on the fragment's
 * view lifecycle, the cell and favourite taps to the view model's actions. Title and description
 * are set by the binding's own expressions.
 */
class CellBinder {
    var viewModel: SimpleCellViewModel? = null
    var binding: SimpleCellBinding? = null

    fun bind(viewModel: SimpleCellViewModel?, binding: SimpleCellBinding?, lifecycleOwner: Fragment) {
        this.viewModel = viewModel
        this.binding = binding

        binding?.container?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: android.view.View) {
                this@CellBinder.viewModel?.cellPressed?.invoke()
            }
        })
        binding?.toggleButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: android.view.View) {
                this@CellBinder.viewModel?.favouriteBtnPressed?.invoke()
            }
        })

        viewModel?.coverPic?.observe(lifecycleOwner.viewLifecycleOwner, Observer { url ->
            this.binding?.imageView?.let {
                Glide.with(it.context)
                    .load(url.getImageUrlWithCookies())
                    .placeholder(R.drawable.image_loading_photo)
                    .error(R.drawable.image_loading_photo)
                    .dontAnimate()
                    .into(it)
            }
        })
        viewModel?.isFavourite?.observe(lifecycleOwner.viewLifecycleOwner, Observer { fav ->
            this.binding?.toggleButton?.isChecked = fav == true
        })
    }
}
