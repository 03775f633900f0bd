package agreementtable

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.agreement.AgreementListItem
import app.agreement.ContractSubTerm
import app.agreement.SignPass
import app.binding.ContractListRowBinding
import app.contract.Contract
import app.menu2.BaseItemAdapter
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.createButtonBackground
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.member.listingAuthorization.controller.LAFormViewController
import com.torsavio.hse28_2.propertyagreement.controller.AgreementSignFormViewController
import com.torsavio.hse28_2.propertyagreement.model.AgreementActionDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementActionDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormKey
import hk.com.squarefoot.app.R
import pdf.PdfViewFragment

/**
 * The member's listing authorisations (enquiry sign), one row each, then the footer when set. A
 * row offers the actions its flags allow: edit, copy, the PDF, the landlord's and the agent's
 * signature, delete. With token data (a signing link) only the linked party's signature and the
 * PDF are offered. Positions passed to [updateItem] are one-based row numbers.
 */
class ContactSpinnerAdapter(private val fragment: Fragment) : BaseItemAdapter(), AgreementActionDataModelDelegate {
    private val itemType = 0
    private val footerType = 1
    private var items: MutableList<Contract> = mutableListOf()
    private var footerView: View? = null
    private var tokenData: Map<String, String>? = null
    private var deletingId: String? = null

    private val actionDataModel by lazy { AgreementActionDataModel(fragment.requireContext()).also { it.delegate = this } }

    override fun onItemsChanged(items: List<Any>) {
        this.items = items.filterIsInstance<Contract>().toMutableList()
        notifyDataSetChanged()
    }

    fun addFooterView(view: View) {
        footerView = view
        notifyItemChanged(itemCount - 1)
    }

    /** The signing party of a token link (pass_role, pass_agreement_id, ...). */
    fun setTokenData(data: Map<String, String>?) {
        tokenData = data
        notifyDataSetChanged()
    }

    fun updateItem(contract: Contract?, position: Int?) {
        val index = (position ?: return) - 1
        if (contract == null || index !in items.indices) return
        items[index] = contract
        notifyItemChanged(index)
    }

    fun removeItem(index: Int) {
        if (index !in items.indices) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun getItemCount(): Int = items.size + if (footerView == null) 0 else 1

    override fun getItemViewType(position: Int): Int =
        if (footerView != null && position == itemCount - 1) footerType else itemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == footerType) FooterViewHolder(footerView!!)
        else RowViewHolder(ContractListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RowViewHolder) holder.bind(items[position], position + 1)
    }

    inner class RowViewHolder(private val binding: ContractListRowBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(contract: Contract, rowNumber: Int) {
            val render = contract.searchRender ?: return
            val context = binding.root.context
            binding.tvContractId.text = context.getString(R.string.agreement_id_with_type, render.contractId,
                render.contractType.replace(":", "-").substringBetween())
            binding.tvContractAddress.text = render.contractAddress
            binding.tvContractPrice.text = render.contractPrice
            binding.tvPrice.visibility = if (render.contractPrice.isNullOrEmpty()) View.GONE else View.VISIBLE
            binding.tvContractPrice.visibility = binding.tvPrice.visibility
            binding.tvContractPriceRent.text = render.contractRent
            binding.tvPriceRent.visibility = if (render.contractRent.isNullOrEmpty()) View.GONE else View.VISIBLE
            binding.tvContractPriceRent.visibility = binding.tvPriceRent.visibility
            binding.tvContractStart.text = render.contractStart
            binding.tvContractEnd.text = render.contractEnd
            binding.tvContractStatus.text = render.contractStatus
            binding.rlToSubTerm.visibility = View.GONE

            val role = tokenData?.get("pass_role")
            val buttons = when (role) {
                "LANDLORD" -> listOf("landlordSign" to render.landlordSignStatus, "pdfView" to true)
                "AGENT" -> listOf("agentSign" to render.agentSignStatus, "pdfView" to true)
                else -> listOf(
                    "edit" to render.editStatus, "copy" to render.copyStatus, "pdfView" to true,
                    "landlordSign" to render.landlordSignStatus, "agentSign" to render.agentSignStatus,
                    "delete" to render.deleteStatus
                )
            }
            binding.flButton.removeAllViews()
            buttons.forEach { (type, status) -> binding.flButton.addView(createButton(type, status, render.contractId, rowNumber)) }
        }

        private fun createButton(type: String, status: Boolean, contractId: String, rowNumber: Int): View {
            val context = binding.root.context
            val text = when (type) {
                "edit" -> context.getString(R.string.owner_edit)
                "copy" -> context.getString(R.string.owner_copy)
                "pdfView" -> context.getString(R.string.agreement_detail_view)
                "landlordSign" -> context.getString(R.string.agreement_sign, context.getString(R.string.agreement_landlord))
                "agentSign" -> context.getString(R.string.agreement_sign, context.getString(R.string.agreement_agent))
                else -> context.getString(R.string.owner_delete)
            }
            val textView = TextView(context)
            textView.text = text
            val button = RelativeLayout(context)
            button.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.CENTER; setMargins(4.dpToPx(context), 4.dpToPx(context), 4.dpToPx(context), 4.dpToPx(context)) }
            button.setPadding(10.dpToPx(context), 5.dpToPx(context), 10.dpToPx(context), 5.dpToPx(context))
            // A disabled button is drawn grey and takes no taps.
            if (status) {
                textView.applyTextViewStyleDefaults(context, R.color.color_black, R.color.color_black, null, 14, 1)
                button.background = context.createButtonBackground(R.color.color_light_light_grey, R.color.color_superLightGray, R.color.color_DarkGray, 3)
            } else {
                textView.applyTextViewStyleDefaults(context, R.color.color_lightgray, R.color.color_lightgray, null, 14, 1)
                button.background = context.createButtonBackground(R.color.color_Gray, R.color.color_Gray, R.color.color_lightgray, 3)
            }
            button.isEnabled = status
            button.addView(textView)
            button.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    onButton(type, contractId, rowNumber)
                }
            })
            return button
        }
    }

    private fun onButton(type: String, contractId: String, rowNumber: Int) {
        if (!fragment.isAdded) return
        val manager = fragment.parentFragmentManager
        when (type) {
            "edit", "copy" -> {
                // The form of the authorisation, filled from it: an edit changes it, a copy makes a new one.
                val form = LAFormViewController.newInstance(if (type == "edit") "edit_enquiry_sign" else "copy_enquiry_sign", contractId, rowNumber)
                showFragment(R.id.laContainer, form, manager, form.logTag)
            }
            "landlordSign", "agentSign" -> {
                val form = AgreementSignFormViewController.newInstance(
                    if (type == "landlordSign") "LANDLORD" else "AGENT", contractId, "0",
                    AgreementFormKey.SIGNFORMTYPE.AGREEMENTLA.tag, false, rowNumber)
                showFragment(R.id.laContainer, form, manager, form.logTag)
            }
            "pdfView" -> {
                val url = AppConfig.settings.optJSONObject("property_agreement")?.optJSONObject("apiUrls")
                    ?.optString("form_action")?.plus("?action=downloadagreement_enquiry_sign&agreement_id=$contractId") ?: return
                val context = fragment.requireContext()
                val pdf = PdfViewFragment.newInstance(url = url,
                    title = context.getString(R.string.agreement_id) + ": $contractId",
                    filename = "${context.getString(R.string.listing_authorization_form)}_$contractId")
                showFragment(R.id.laContainer, pdf, manager, pdf.logTag)
            }
            "delete" -> {
                val context = fragment.requireContext()
                AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.common_non_recoverable,
                        context.getString(R.string.common_confirmation, context.getString(R.string.owner_delete))))
                    .setPositiveButton(context.getString(R.string.common_confirm)) { _, _ ->
                        deletingId = contractId
                        actionDataModel.deleteAgreement(contractId)
                    }
                    .setNegativeButton(context.getString(R.string.common_cancel)) { _, _ -> }
                    .setCancelable(false)
                    .create()
                    .show()
            }
        }
    }

    override fun didAgreementActionSubmit(tag: AgreementActionDataModel.TAG, agreementId: String, termId: String, msg: String?) {
        if (tag != AgreementActionDataModel.TAG.Delete) return
        val index = items.indexOfFirst { it.searchRender?.contractId == deletingId }
        deletingId = null
        removeItem(index)
    }

    override fun didRequestDataWithId(agreement: AgreementListItem?) {}
    override fun didRequestDataWithToken(agreement: AgreementListItem?, signPass: SignPass?) {}
    override fun didRequestSubTermWithId(subTerm: List<ContractSubTerm>?) {}

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?,
                                  dismissVCOnCancel: Boolean?, tag: AgreementActionDataModel.TAG?) {
        deletingId = null
        if (fragment.isAdded) AlertDialog.Builder(fragment.requireContext()).setMessage(errorMsg)
            .setPositiveButton(fragment.getString(R.string.common_confirm)) { _, _ -> }.show()
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
