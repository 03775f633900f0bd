/*
 * Keeps one agreement list row in step with a cell view model by observing the model's LiveData
 * fields and writing each value into the row's binding. bind first runs the removal lambdas saved
 * by the previous bind, then stores the new model and binding, builds one observer per field and
 * registers each through observeForCell. The TYPE given to bind decides whether the sub-term
 * footer shows and which status entries become buttons. createStatusButton turns each status entry
 * into a styled, padded view whose throttled click calls a lambda on the current view model.
 */
package com.torsavio.hse28_2.propertyagreement.viewModel

import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.createButtonBackground
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.substringBetween
import app.binding.AgreementListCellBinding
import hk.com.squarefoot.app.R

class Agreement_Cell {
    val tag = "Agreement_Cell"
    private var viewModel: AgreementList_CellViewModel? = null
    private var binding: AgreementListCellBinding? = null
    /**
     * Holds one removal lambda per registered observer. bind runs and clears them so a reused cell
     * stops receiving updates from the model it showed before.
     */
    private val activeObservers = mutableListOf<() -> Unit>()

    private fun <T> observeForCell(data: LiveData<T>?, owner: LifecycleOwner, observer: Observer<in T>) {
        // A null LiveData is skipped outright, so it adds no removal lambda either.
        if (data == null) return
        data.observe(owner, observer)
        // The lambda captures this exact LiveData and observer pair, so it removes only what this
        // call added, even after viewModel is replaced.
        activeObservers.add { data.removeObserver(observer) }
    }

    enum class TYPE{
        list, detail, signLandlord, signTentant
    }

    fun bind(viewModel: AgreementList_CellViewModel?, binding: AgreementListCellBinding?, lifecycleOwner: Fragment, type: TYPE) {
        // Old observers must be removed before new ones are registered; otherwise both models
        // would write into the same binding.
        activeObservers.forEach { it() }
        activeObservers.clear()
        this.viewModel = viewModel
        this.binding = binding

        val contractIdObserver = Observer<String> { contractId ->
            val formattedContractType = viewModel?.contractType?.value?.replace(":", "-")?.substringBetween()
            // The observers write through this.binding, not the bind parameter, so they always
            // target the binding the cell currently holds.
            this.binding?.tvDate?.text = lifecycleOwner.resources.getString(R.string.agreement_id_with_type, contractId, formattedContractType)
        }

        val contractAddressObserver = Observer<String> { contractAddress ->
            this.binding?.tvSubtitle?.text = contractAddress
        }

        val contractPriceObserver = Observer<String> { contractPrice ->
            this.binding?.tvArea?.text = contractPrice
        }

        val contractStatusObserver = Observer<String> { contractStatus ->
            this.binding?.tvAgent?.text = contractStatus
        }

        val contractStartObserver = Observer<String> { contractStart ->
            this.binding?.tvStatus?.text = contractStart
        }

        val contractEndObserver = Observer<String> { contractEnd ->
            this.binding?.tvPrice?.text = contractEnd
        }

        val contractSubTermsObserver = Observer<List<Any>> { contractSubTerms ->
        }

        val contractSubTermCountObserver = Observer<Int> { contractSubTermCount ->
            when(type) {
                // In list mode a positive count shows the footer and puts the count in tvNote (3
                // gives "3") with a ripple background. Zero or less hides the container but keeps
                // its space, removes the footer, and clears the background.
                TYPE.list -> {
                    if (contractSubTermCount > 0) {
                        this.binding?.lytFooter?.visibility = View.VISIBLE
                        this.binding?.rlContainer?.visibility = View.VISIBLE
                        this.binding?.tvNote?.text = contractSubTermCount.toString()
                        val outValue = TypedValue()
                        // With resolveRefs set to true, outValue.resourceId receives the drawable
                        // that the theme's selectableItemBackground points to.
                        this.binding?.root?.context?.theme?.resolveAttribute(
                            android.R.attr.selectableItemBackground,
                            outValue,
                            true
                        )
                        this.binding?.root?.setBackgroundResource(outValue.resourceId)
                    } else {
                        this.binding?.rlContainer?.visibility = View.INVISIBLE
                        this.binding?.lytFooter?.visibility = View.GONE
                        this.binding?.root?.setBackground(null)
                    }
                }
                // Detail and sign modes always hide the footer and remove the background, whatever
                // the count.
                TYPE.detail, TYPE.signLandlord, TYPE.signTentant -> {
                    this.binding?.rlContainer?.visibility = View.INVISIBLE
                    this.binding?.lytFooter?.visibility = View.GONE
                    this.binding?.root?.setBackground(null)
                }
            }
        }

        // Each emission rebuilds the whole button row, so the flexbox ends up with exactly one
        // child per filtered entry and nothing is kept from earlier emissions.
        val statusListObserver = Observer<List<Pair<String, Boolean?>>> { statusList ->

            // 清除舊的子視圖
            this.binding?.flexboxLayout?.removeAllViews()

            // 根據 type 設置過濾條件
            val filteredStatusList = when (type) {
                // Detail drops only the add-sub-term entry. The sign modes keep just their own
                // sign key and pdfView. For example, [editStatus, landlordSignStatus, pdfView]
                // gives two entries under signLandlord and one under signTentant.
                TYPE.detail -> statusList.filter { it.first != "newSubTermStatus" }
                TYPE.signLandlord -> statusList.filter { it.first == "landlordSignStatus" || it.first == "pdfView" }
                TYPE.signTentant -> statusList.filter { it.first == "tenantSignStatus" || it.first == "pdfView" }
                else -> statusList // 默认为显示所有状态
            }

            // 根據過濾後的列表動態添加按鈕
            filteredStatusList.forEach { (buttonType, status) ->
                val button = createStatusButton(buttonType, status, lifecycleOwner)
                // As written, createStatusButton always returns a view, so each filtered entry is
                // added. Entries marked hidden are still added, but with GONE visibility.
                if (button != null) {
                    this.binding?.flexboxLayout?.addView(button)
                }
            }
        }

        // The row click captures the model passed to this bind, and each bind installs a fresh
        // listener.
        binding?.root?.setOnClickListener(CellClickListener(viewModel))

        // Observers are tied to the fragment's view lifecycle, so they stop when its view is
        // destroyed. viewLifecycleOwner throws if the fragment has no view yet, so bind must run
        // after the view exists. Earlier observers from a previous bind are removed at the start of bind.
        observeForCell(viewModel?.contractId, lifecycleOwner.viewLifecycleOwner, contractIdObserver)
        observeForCell(viewModel?.contractAddress, lifecycleOwner.viewLifecycleOwner, contractAddressObserver)
        observeForCell(viewModel?.contractPrice, lifecycleOwner.viewLifecycleOwner, contractPriceObserver)
        observeForCell(viewModel?.contractStatus, lifecycleOwner.viewLifecycleOwner, contractStatusObserver)
        observeForCell(viewModel?.contractStart, lifecycleOwner.viewLifecycleOwner, contractStartObserver)
        observeForCell(viewModel?.contractEnd, lifecycleOwner.viewLifecycleOwner, contractEndObserver)
        observeForCell(viewModel?.contractSubTerms, lifecycleOwner.viewLifecycleOwner, contractSubTermsObserver)
        observeForCell(viewModel?.contractSubTermCount, lifecycleOwner.viewLifecycleOwner, contractSubTermCountObserver)
        observeForCell(viewModel?.statusList, lifecycleOwner.viewLifecycleOwner, statusListObserver)
    }

    /**
     * Builds one button from a status key and its flag. The key picks the label, the click action
     * and whether the button is hidden. The flag picks normal and enabled styling, or grey and
     * disabled styling.
     */
    private fun createStatusButton(buttonType: String?, status: Boolean?, lifecycleOwner: Fragment): RelativeLayout? {
        val borderWidthDp = 3
        val textColor = R.color.color_black
        val bgColor = R.color.color_light_light_grey

        val greyBgColor = R.color.color_Gray
        val greyTextColor = R.color.color_lightgray
        val greyBorderColor = R.color.color_lightgray

        var buttonText: String? = null
        // Each button type sets its label, its click action and whether it is hidden
        var clickListener: ThrottledClickListener? = null
        // Edit, delete, copy and the two sign keys are never hidden. pdfView, newSubTermStatus and
        // the two form keys are hidden unless status is true, and null counts as false. For
        // example, ("pdfView", null) gives invisible = true. Unmatched keys are shown with no
        // label and no listener.
        val invisible = when (buttonType) {
            "editStatus" -> {
                buttonText = lifecycleOwner.context?.getString(R.string.owner_edit)
                clickListener = object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        // The listener reads the viewModel field at click time, so it calls the
                        // model from the latest bind, not necessarily the one current when this
                        // button was built.
                        viewModel?.edit?.invoke()
                    }
                }
                false
            }
            "deleteStatus" -> {
                // requireContext throws if the fragment is detached, while the context?.getString
                // form used by some other keys leaves the label null instead.
                buttonText = lifecycleOwner.requireContext().getString(R.string.owner_delete)
                clickListener = object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        viewModel?.delete?.invoke()
                    }
                }
                false
            }
            "copyStatus" -> {
                buttonText = lifecycleOwner.context?.getString(R.string.owner_copy)
                clickListener = object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        viewModel?.copy?.invoke()
                        Log.i(tag, "copyStatus")
                    }
                }
                false
            }
            "pdfView" -> {
                buttonText = lifecycleOwner.context?.getString(R.string.agreement_detail_view)
                clickListener = object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        viewModel?.pdfView?.invoke()
                    }
                }
                !(status ?: false)
            }
            "newSubTermStatus" -> {
                buttonText = lifecycleOwner.requireContext().getString(R.string.agreement_term_add)
                clickListener = object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        viewModel?.addRule?.invoke()
                    }
                }
                !(status ?: false)
            }
            "showAr2DownloadFormBtn" -> {
                buttonText = lifecycleOwner.requireContext().getString(R.string.agreement_ar2form_view)
                clickListener = object : ThrottledClickListener(){
                    override fun onThrottledClick(v: View) {
                        viewModel?.ar2FormDownload?.invoke()
                    }
                }
                !(status ?: false)
            }
            "showNextTenantRentFormBtn" -> {
                buttonText = lifecycleOwner.requireContext().getString(R.string.agreement_ar2form_copy)
                clickListener = object : ThrottledClickListener(){
                    override fun onThrottledClick(v: View) {
                        viewModel?.nextTenantRentForm?.invoke()
                    }
                }
                !(status ?: false)
            }
            "landlordSignStatus" -> {
                // The landlord label is formatted into agreement_sign as its argument. The tenant
                // branch does the same with the tenant string.
                buttonText = lifecycleOwner.requireContext().getString(R.string.agreement_sign,lifecycleOwner.requireContext().getString(R.string.agreement_landlord))
                clickListener = object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        viewModel?.landordSign?.invoke()
                    }
                }
                false
            }
            "tenantSignStatus" -> {
                buttonText = lifecycleOwner.requireContext().getString(R.string.agreement_sign,lifecycleOwner.requireContext().getString(R.string.agreement_tenant))
                clickListener = object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        viewModel?.tentantSign?.invoke()
                    }
                }
                false
            }
            else -> false
        }

        // Create a new TextView and set its text
        val textView = TextView(lifecycleOwner.context)
        textView.text = buttonText

        // Create layout params wrap content
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        val newView = RelativeLayout(lifecycleOwner.requireContext())
        newView.layoutParams = layoutParams
        newView.setPadding(10.dpToPx(lifecycleOwner.requireContext()), 5.dpToPx(lifecycleOwner.requireContext()), 10.dpToPx(lifecycleOwner.requireContext()), 5.dpToPx(lifecycleOwner.requireContext())) // 10dp horizontal, 5dp vertical padding

        // A true status gives the default colours and an enabled view. false or null gives grey
        // colours and a disabled view. A disabled view does not pass taps on to its click
        // listener, so the action only fires when status is true.
        if(status?:false) {
            textView.applyTextViewStyleDefaults(lifecycleOwner.requireContext(), textColor, textColor, null, 14, 1)
            newView.background = lifecycleOwner.requireContext().createButtonBackground(bgColor, R.color.color_superLightGray, R.color.color_DarkGray,borderWidthDp)
            newView.isEnabled = true
        } else {
            textView.applyTextViewStyleDefaults(lifecycleOwner.requireContext(), greyTextColor, greyTextColor, null, 14, 1)
            newView.background = lifecycleOwner.requireContext().createButtonBackground(greyBgColor, greyBgColor, greyBorderColor,borderWidthDp)
            newView.isEnabled = false
        }
        // Applied after styling. GONE removes the button from the flexbox layout entirely instead
        // of leaving an empty gap.
        if (invisible) newView.visibility = View.GONE

        // Add the TextView to the new view
        newView.addView(textView)

        // Apply the click listener
        newView.setOnClickListener (
            clickListener
        )

        return newView
    }

    /**
     * Holds the model given at construction, so a row keeps calling cellPressed on that model
     * until bind replaces the listener.
     */
    class CellClickListener(private val viewModel: AgreementList_CellViewModel?): ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            viewModel?.cellPressed?.invoke()
        }
    }

}
