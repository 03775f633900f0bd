/*
 * Connects one change-log cell's view model to its row binding. `bind` stores both and builds
 * three observers that copy strings into the binding's three text views. It registers them against
 * the fragment's view lifecycle. The state observer also repaints the first text's rounded
 * background from the model's mode. Clicking the row root invokes the model's `cellPressed`
 * callback.
 */
package app.changelog.cell

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.binding.PropertyBindingBase
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R

class ChangeLogCellBinder {

    val cellName = "Invoice_Cell"
    var viewModel: ChangeLogCellViewModel? = null
    var binding: PropertyBindingBase? = null

    /**
     * Call this only while the fragment has a view, because `viewLifecycleOwner` throws otherwise.
     * The observers stop when that view is destroyed.
     */
    fun bind(
        viewModel: ChangeLogCellViewModel?,
        binding: PropertyBindingBase?,
        lifecycleOwner: Fragment
    ) {
        this.viewModel = viewModel
        this.binding = binding

        // The observers read the `binding` field rather than the parameter, so they write to
        // whichever binding the latest `bind` call stored.
        val setOpTitle =
            Observer<String> { value -> this.binding?.thirdText?.setText(value) }
        val setRemark =
            Observer<String> { value -> this.binding?.secondText?.setText(value) }
        val StateChange =
            Observer<String> { value ->
                this.binding?.firstText?.setText(value)

                // Background colour depends on the change mode
                viewModel?.mode?.value?.let {
                    // The mode is read here, not observed, so the colour changes only when
                    // `detailB` emits. For example, mode "PRICE" gives a red fill, and an
                    // unrecognised mode leaves the background as it was. Only the final colour
                    // argument differs between the cases.
                    when (it) {
                        "SHOW" -> {
                            // When the fragment has no context, the `let` yields null and the
                            // background is cleared.
                            this.binding?.firstText?.background = lifecycleOwner.context?.let {context ->
                                AppUtils.createRoundedDrawable(context,   1, 10.0f,R.color.color_DarkGray,
                                    R.color.color_Browze
                                )
                            }
                        }
                        "HIDE" -> { this.binding?.firstText?.background = lifecycleOwner.context?.let {context ->
                            AppUtils.createRoundedDrawable(context,  1, 10.0f,R.color.color_DarkGray,  R.color.color_acticeNormalGary )}
                        }
                        "PRICE" -> { this.binding?.firstText?.background =lifecycleOwner.context?.let {context ->
                            AppUtils.createRoundedDrawable(context,   1, 10.0f,R.color.color_DarkGray,  R.color.color_red ) }
                        }
                        "RENTPRICE" -> {  this.binding?.firstText?.background =lifecycleOwner.context?.let {context ->
                            AppUtils.createRoundedDrawable(context,   1, 10.0f,R.color.color_DarkGray,  R.color.color_hse28green
                            )
                        }

                        }
                        else -> {}
                    }

                }
            }

        this.binding?.root?.setOnClickListener { viewModel?.cellPressed?.invoke() }
        this.viewModel?.logId?.observe(lifecycleOwner.viewLifecycleOwner, setOpTitle)
        this.viewModel?.status?.observe(
            lifecycleOwner.viewLifecycleOwner,
            setRemark
        )
        this.viewModel?.detailB?.observe(lifecycleOwner.viewLifecycleOwner, StateChange)


    }


}
