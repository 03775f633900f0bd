/*
 * Shows one property agreement as a list with three kinds of rows: the agreement card, a header
 * holding the sub-term count, and one row for each sub-term. The rows offer copy, edit, sign,
 * delete, add-term and PDF actions. AgreementActionDataModel does the loading and reports back
 * through the delegate callbacks, which store the agreement and rebuild the rows with buildItems
 * and the adapter's diffing setItems. Without a token, the agreement comes from an
 * "AgreementListAdapter" fragment result or a list fetch. With a token, a sign-view fetch runs,
 * and its passRole narrows the buttons to one party's signing. Leaving through back or the toolbar
 * posts "updateAgreementItem" and pops the back stack, while a confirmed whole-agreement delete
 * posts "deleteAgreementItem" instead.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.baidu.mobstat.StatService
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.createStyledBackground
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.listenFragmentResult
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.sendFragmentResult
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.propertyagreement.model.AgreementActionDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementActionDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormKey
import com.torsavio.hse28_2.propertyagreement.viewModel.AgreementList_CellViewModel
import com.torsavio.hse28_2.propertyagreement.viewModel.Agreement_Cell
import app.agreement.AgreementListItem
import app.agreement.ContractSubTerm
import app.agreement.SearchRender2
import app.agreement.SignPass
import app.binding.AgreementListCellBinding
import app.search.AppNavigation
import reporting.ErrorReporter
import hk.com.squarefoot.app.R
import pdf.PdfViewFragment
import app.swipe.ActionRunner

/**
 * The fragment is also the data model's delegate. The adapter is an inner class, so its holders
 * read role, dataModel, resources and parentFragmentManager straight from this fragment.
 */
class AgreementDetailViewController : ErrorHandlingFragment(), AgreementActionDataModelDelegate

{
    val logTag: String = "AgreementDetailVC"

    // Comes from the "agreement_id" argument in onCreate. It is used by every fetch, the toolbar
    // subtitle and whole-agreement delete.
    var agreementId: String? = null
    // When non-null, loading goes through fetchSignView instead of fetchAgreementList. The
    // returned passRole then decides which buttons each row shows.
    var token: String? = null
    // Echoed back in the update and delete result bundles, so the receiver can find the row this
    // detail was opened from.
    var position: Int? = null

    // Only isSameAgreement uses it, to compare two agreements by their JSON form.
    private val gson: Gson by lazy { createGson() }

    // Built on first access with requireContext, so that access must come after attach.
    // onCreateView is the first place it is touched, when the delegate is assigned.
    private val dataModel: AgreementActionDataModel by lazy { createDataModel() }

    // Reset to false in onViewCreated and set true once the first load path has run. While it is
    // false, refreshAdapter forces a full notifyDataSetChanged before diffing.
    private var dataLoaded: Boolean = false
    // Kept so onDestroyView can unregister the same listener instance that onViewCreated added.
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    // The agreement currently shown. Incoming data is compared against it to skip rebuilding when
    // nothing changed.
    var agreement: SearchRender2? = null

    var recyclerView: RecyclerView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var toolbarBackLayout: RelativeLayout? = null

    private var toolbarTitleView: TextView? = null
    private var toolbarSubTitleView: TextView? = null


    companion object {
        @JvmStatic
        fun newInstance(
            agreement_id: String,
            token: String? = null,
            position: Int? = null
        ): AgreementDetailViewController {
            // Stores token and position only when they are non-null, so onCreate reads a null
            // token when none was passed.
            return AgreementDetailViewController().apply {
                arguments = Bundle().apply {
                    putString("agreement_id", agreement_id)
                    token?.let { putString("token", it) }
                    position?.let { putInt("position", it) }
                }
            }
        }
    }

    private fun createGson(): Gson = Gson()

    private fun createDataModel() =
        AgreementActionDataModel(requireContext())



    // The same exit lambda serves the back-press callback, the toolbar back button, ActionRunner
    // and the back-stack listener.
    private fun createUpdateAction(): () -> Unit = {
        notifyUpdated()
    }



    // Handed to the delete-success alert as its onOK, so the fragment leaves only after the user
    // acknowledges the message.
    fun createDeleteAction(): () -> Unit = {

        notifyDeleted()
    }



    // The isAdded check stops a lambda that runs after detach from reaching parentFragmentManager.
    private fun notifyUpdated() {
        if (isAdded) {
            exitWithUpdated(true, agentId = agreementId, position = position)
        }
    }

    private fun notifyDeleted() {
        if (isAdded) {
            exitWithDeleted(true, agentId = agreementId, position = position)
        }
    }

    // When updated is true, it sends "updateAgreementItem" with status true, this fragment's
    // agreementId field and the given position. It then hides the keyboard and, when dismiss is
    // true (the default), pops the parent back stack. When updated is false, no result is sent,
    // but the keyboard is still hidden and the pop still happens.
    private fun exitWithUpdated(
        updated: Boolean,
        dismiss: Boolean = true,
        agentId: String? = null,
        position: Int? = null
    ) {
        if (!isAdded) return
        val bundle = if (updated) bundleOf(
            "status" to true,
            "agreementID" to agreementId,
            "position" to position
        ) else null
        bundle?.let {
            sendFragmentResult("updateAgreementItem", it)
        }
        hideKeyboardForFragment()
        if (dismiss) {
            parentFragmentManager.popBackStack()
        }
    }

    // Follows the same steps as exitWithUpdated but posts under "deleteAgreementItem". The id it
    // sends comes from the agentId parameter, which notifyDeleted fills from the agreementId
    // field.
    private fun exitWithDeleted(
        deleted: Boolean,
        dismiss: Boolean = true,
        agentId: String? = null,
        position: Int? = null
    ) {
        if (!isAdded) return
        val bundle = if (deleted) bundleOf(
            "status" to true,
            "agreementID" to agentId,
            "position" to position
        ) else null
        bundle?.let {
            sendFragmentResult("deleteAgreementItem", it)
        }
        hideKeyboardForFragment()
        if (dismiss) {
            parentFragmentManager.popBackStack()
        }
    }

    // Reads the arguments before any view exists, so agreementId and token are set by the time
    // onViewCreated picks a loading path.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            agreementId = it.getString("agreement_id")
            token = it.getString("token")
            // getInt returns 0 when no position was stored, so in that case position becomes 0
            // rather than null.
            position = it.getInt("position")
        }

        // The callback is tied to this fragment's lifecycle and is enabled, so while the fragment
        // is started a back press sends the update result and pops, instead of the default back
        // handling.
        activity?.onBackPressedDispatcher?.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val action = createUpdateAction()
                    action()
                }
            }
        )
    }

    // Displays the rows built by buildItems. It also acts as the sign form's delegate when a term
    // is signed from one of its rows.
    inner class AgreementDetailAdapter(private val fragmentManager: FragmentManager) :
        RecyclerView.Adapter<AgreementDetailAdapter.BaseViewHolder<*>>(), AgreementSignFormViewControllerDelegate {

        
        private val logTag = "AgreementDetailAdapter"

        /**
         * Each entry pairs a view type (a TAG ordinal) with that row's model. Example: [(0,
         * AgreementListItem), (1, Pair(id, "2")), (2, term), (2, term)].
         */
        private var items = mutableListOf<Pair<Int, Any>>()
        /**
         * The old list is copied before the swap so DiffUtil can compare old against new. Items
         * change identity only when the view type at a position changes; equal pairs are treated
         * as unchanged content.
         */
        fun setItems(newItems: List<Pair<Int, Any>>) {
            val oldItems = items.toList()
            items = newItems.toMutableList()
            // Rows count as the same item when they share a view type.
            val diffCallback = object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = oldItems.size
                override fun getNewListSize(): Int = newItems.size
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return oldItems[oldItemPosition].first == newItems[newItemPosition].first
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return oldItems[oldItemPosition] == newItems[newItemPosition]
                }
            }
            // The diff is computed on the calling thread, which is the main thread for the
            // delegate callbacks that call this.
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            // items already holds the new list at this point, so if dispatching fails the adapter
            // still serves the new data; the error is only logged.
            try {
                diffResult.dispatchUpdatesTo(this)
            } catch (e: Exception) {
                Log.i(logTag, "dispatchUpdatesTo error}")
            }

        }
        /**
         * Null in list mode. It is set to "LANDLORD" or "TENANT" by didRequestDataWithToken and
         * decides the cell type, whether the header's add button shows, and which term buttons
         * appear.
         */
        var role: String? = null
        override fun getItemViewType(position: Int): Int {
            return items[position].first

        }

        /**
         * Term sign forms opened from term rows get this adapter as their delegate. Here the
         * callback only logs.
         */
        override fun didAgreementSignForm() {
            Log.i(logTag, "---didAgreementSignForm---")
        }

        /**
         * Maps view-type ints back to holders: 0 (Content) inflates the data-bound agreement cell,
         * 1 (AddRule) the header bar, and 2 (Rule) a term row. Any other value throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> =
            when (viewType) {
                TAG.Content.ordinal -> {
                    val binding = DataBindingUtil.inflate<AgreementListCellBinding>(
                        LayoutInflater.from(parent.context),
                        R.layout.agreement_list_row,
                        parent,
                        false
                    )
                    CellViewHolder(binding)
                }

                TAG.AddRule.ordinal -> {
                    val context = parent.context
                    val itemView = LayoutInflater.from(context)
                        .inflate(R.layout.list_header_bar, parent, false)
                    HeaderViewHolder(itemView)
                }

                TAG.Rule.ordinal -> {
                    val context = parent.context
                    val itemView = LayoutInflater.from(context)
                        .inflate(R.layout.agreement_detail_term, parent, false)
                    TermViewHolder(itemView)
                }

                else -> {
                    throw IllegalArgumentException("Invalid view type")
                }
            }

        override fun getItemCount(): Int = items.size

        /**
         * The casts hold because buildItems pairs each TAG ordinal with one model class, and
         * onCreateViewHolder picks the holder from that same ordinal.
         */
        override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
            val model = items[position].second
            when (holder) {
                is CellViewHolder -> holder.bind(model as AgreementListItem)
                is HeaderViewHolder -> holder.bind(model as Pair<String, String>)
                is TermViewHolder -> holder.bind(model as ContractSubTerm)
                else -> throw IllegalArgumentException()
            }
        }


        inner class CellViewHolder(val binding: AgreementListCellBinding) :
            BaseViewHolder<AgreementListItem>(binding.root) {
            /**
             * One Agreement_Cell per holder, reused on every rebind of that holder.
             */
            private val cell = Agreement_Cell()
            fun bind(model: AgreementListItem) {
                val viewModel =
                    AgreementList_CellViewModel(model, requireContext())
                // The role decides the cell's layout: a landlord-sign or tenant-sign cell in
                // sign-view mode, and a detail cell otherwise.
                val cellType = when (role) {
                    "LANDLORD" -> Agreement_Cell.TYPE.signLandlord
                    "TENANT" -> Agreement_Cell.TYPE.signTentant
                    else -> Agreement_Cell.TYPE.detail
                }
                cell.bind(
                    viewModel = viewModel,
                    binding = binding,
                    lifecycleOwner = this@AgreementDetailViewController,
                    type = cellType
                )
                // The action lambdas are attached to the new view model before it is assigned to
                // the binding. executePendingBindings then applies everything at once instead of
                // on the next frame.
                viewModel.copy = createCopyAction(viewModel)
                viewModel.edit = createEditAction(viewModel)
                viewModel.pdfView = createPdfViewAction(viewModel)
                viewModel.tentantSign = createTenantSignAction(viewModel)
                viewModel.landordSign = createLandlordSignAction(viewModel)
                // Delete is wired only when the agreement has a contractId; otherwise the view
                // model's delete stays unset.
                model.searchRender?.contractId?.let {
                    viewModel.delete = createDeleteConfirmAction(it)
                }
                binding.viewModel = viewModel
                // Using the view's lifecycle owner ties the binding's observations to this
                // fragment's view, not to the fragment object itself.
                binding.lifecycleOwner = this@AgreementDetailViewController.viewLifecycleOwner
                binding.executePendingBindings()
            }

            /**
             * Opens AgreementFormViewController in "copy" mode over the detail container,
             * registered under the form's formTag. An empty id is passed when contractId has no
             * value.
             */
            private fun createCopyAction(viewModel: AgreementList_CellViewModel): () -> Unit =
                {
                    val id = viewModel.contractId?.value ?: ""
                    val form = AgreementFormViewController.newInstance("copy", id)
                    showFragment(
                        R.id.AgreementDetail_fragment_container,
                        form,
                        this@AgreementDetailViewController.parentFragmentManager,
                        form.formTag
                    )
                }

            /**
             * Shows a non-cancelable confirmation whose message nests the delete wording inside
             * the non-recoverable warning. Confirming deletes by the fragment's agreementId field.
             * On success, didAgreementActionSubmit receives TAG.Delete and shows the success alert
             * that exits.
             */
            private fun createDeleteConfirmAction(agreementId: String): () -> Unit = {
                run {
                    AlertDialog.Builder(this@AgreementDetailViewController.requireContext())
                        .setMessage(
                            String.format(
                                resources.getString(R.string.common_non_recoverable),
                                String.format(
                                    resources.getString(R.string.common_confirmation),
                                    resources.getString(R.string.owner_delete)
                                )
                            )
                        )
                        .setPositiveButton(
                            this@AgreementDetailViewController.context?.getString(R.string.common_confirm)
                        ) { dialog, which ->
                            this@AgreementDetailViewController.agreementId?.let { agreementIdOf ->
                                dataModel.deleteAgreement(
                                    agreementIdOf
                                )
                            }
                        }
                        .setNegativeButton(
                            resources.getString(R.string.common_cancel)
                        ) { dialog, which -> }
                        .setCancelable(false)
                        .create()
                        .show()
                }
            }

            /**
             * Same as copy, but in "edit" mode, and it also passes this holder's current adapter
             * position.
             */
            private fun createEditAction(viewModel: AgreementList_CellViewModel): () -> Unit =
                {
                    val id = viewModel.contractId?.value ?: ""
                    val form = AgreementFormViewController.newInstance("edit", id, bindingAdapterPosition)
                    showFragment(
                        R.id.AgreementDetail_fragment_container,
                        form,
                        this@AgreementDetailViewController.parentFragmentManager,
                        form.formTag
                    )
                }

            /**
             * Opens the agreement-level sign form for the landlord, passing "0" as the term id and
             * the AGREEMENT tag. Nothing happens when contractId or its value is null.
             */
            private fun createLandlordSignAction(viewModel: AgreementList_CellViewModel): () -> Unit =
                {
                    viewModel?.contractId?.let {
                        val id = it.value
                        if (id != null) {
                            val form = AgreementSignFormViewController.newInstance(
                                "LANDLORD",
                                id,
                                "0",
                                AgreementFormKey.SIGNFORMTYPE.AGREEMENT.tag,
                                true,
                                0
                            )
                            showFragment(
                                R.id.AgreementDetail_fragment_container,
                                form,
                                this@AgreementDetailViewController.parentFragmentManager,
                                form.logTag
                            )
                        }
                    }
                }

            /**
             * Opens the agreement PDF in PdfViewFragment with a title and file name built from the
             * contract id. Nothing opens when contractId's value is null.
             */
            private fun createPdfViewAction(viewModel: AgreementList_CellViewModel): () -> Unit =
                {

                    viewModel?.contractId?.let {
                        val id = it.value
                        if (id != null) {
                            // The URL is the configured form_action with a query appended; for
                            // example, "X" and id 42 give
                            // "X?action=downloadagreement&agreement_id=42". If property_agreement
                            // or apiUrls is missing, the chain yields null.
                            val apiurl = AppConfig.settings.optJSONObject("property_agreement")
                                ?.optJSONObject("apiUrls")?.optString(
                                "form_action"
                            )
                                ?.plus("?action=downloadagreement&agreement_id=${id}")

                            if (apiurl != null) {
                                var pdfview = PdfViewFragment.newInstance(
                                    url = apiurl, title = resources.getString(
                                        R.string.agreement_id
                                    ) +": ${id}", filename = "${resources.getString(
                                        R.string.member_agreement)}_$id"
                                )
                                showFragment(
                                    R.id.AgreementDetail_fragment_container,
                                    pdfview,
                                    this@AgreementDetailViewController.parentFragmentManager,
                                    pdfview.logTag
                                )
                            }
                        }
                    }
                }

            /**
             * The tenant counterpart of createLandlordSignAction, with the same arguments apart
             * from the role string.
             */
            private fun createTenantSignAction(viewModel: AgreementList_CellViewModel): () -> Unit =
                {
                    viewModel?.contractId?.let {
                        val id = it.value
                        if (id != null) {
                            val form = AgreementSignFormViewController.newInstance(
                                "TENANT",
                                id,
                                "0",
                                AgreementFormKey.SIGNFORMTYPE.AGREEMENT.tag,
                                true,
                                0
                            )
                            showFragment(
                                R.id.AgreementDetail_fragment_container,
                                form,
                                this@AgreementDetailViewController.parentFragmentManager,
                                form.logTag
                            )
                        }
                    }
                }
        }


        /**
         * A common base type so onCreateViewHolder can return any row holder and onBindViewHolder
         * can branch on its class.
         */
        abstract inner class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * The header row between the agreement card and its terms. It shows the term count and, in
         * list mode only, an add-term button.
         */
        inner class HeaderViewHolder(itemView: View) : BaseViewHolder<Pair<String, String>>(itemView) {
            private val rootView = itemView
            val content: LinearLayout = itemView.findViewById(R.id.ll_content)
            val titleView = itemView.findViewById<TextView>(R.id.tv_title)
            val button = itemView.findViewById<TextView>(R.id.tv_button)

            /**
             * pair.first is the contract id and pair.second the term count as text. For example,
             * ("C1", "3") fills the title template with "3".
             */
            fun bind(pair: Pair<String, String>) {
                content.setBackgroundColor(rootView.context.getColor(R.color.color_cornsilk))
                titleView.text =
                    rootView.context.getString(R.string.agreement_detail_term, pair.second)
                titleView.typeface = Typeface.DEFAULT_BOLD
                // The add button exists only outside sign-view mode. With a role set, it is hidden
                // with GONE, so it takes no space.
                if (role == null) {


                    val blackColor = R.color.color_black
                    button.text = rootView.context.getText(R.string.agreement_term_add)
                    applyTextViewStyleDefaults(
                        button, rootView.context,
                        blackColor,
                        blackColor, R.drawable.xbox_cross, radius = 12,
                        padding = 1,
                        leftPadding = false, rightPadding = false, iconColor = false
                    )


                    button.background =
                        rootView.context.createStyledBackground(
                            R.color.color_superLightGray, R.color.color_white, blackColor, 2
                        )

                    // The click replaces the detail container with the sub-term form in "add" mode
                    // for this contract. Any exception from the transaction is reported to
                    // ErrorReporter rather than thrown.
                    button.setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            try {
                                replaceFragment(
                                    R.id.AgreementDetail_fragment_container,
                                    AgreementSubTermFormViewController.newInstance(
                                        param1 = "add",
                                        param2 = pair.first,
                                        param3 = "", isDetail = true
                                    ),
                                    this@AgreementDetailViewController.parentFragmentManager,
                                )
                            } catch (e: Exception) {
                                ErrorReporter.getInstance().report(e)
                            }
                        }
                    })

                } else {
                    button.visibility = View.GONE
                }
            }
        }


        /**
         * A sub-term row showing id, date, status and content, plus a wrap of action buttons that
         * depends on role.
         */
        inner class TermViewHolder(itemView: View) : BaseViewHolder<ContractSubTerm>(itemView) {
            private val rootView = itemView
            private val dateView = itemView.findViewById<TextView>(R.id.tv_term_date)
            private val contentView = itemView.findViewById<TextView>(R.id.tv_term_content)
            private val statusView = itemView.findViewById<TextView>(R.id.tv_term_status)
            private val idView = itemView.findViewById<TextView>(R.id.tv_term_id)
            private val buttonColumn = itemView.findViewById<FlexboxLayout>(R.id.fl_button)


            fun bind(subTerm: ContractSubTerm) {
                idView.text =
                    rootView.context.getString(R.string.agreement_term_id, subTerm.termId)
                dateView.text = subTerm.termDate
                statusView.text = subTerm.statusDesc
                // Joins the specific terms with " // "; for example, ["A", "B"] shows "A // B". A
                // null list leaves the text null.
                contentView.text = subTerm?.specificTerms?.joinToString(" // ")


                // Each pair is a button type and whether it is enabled. In sign-view mode only the
                // caller's own sign button appears, enabled while its flag is "0". In list mode,
                // edit and delete follow editStatus, and both sign buttons appear, each enabled
                // only while its flag is "0".
                val buttonTypes = when (role) {
                    "LANDLORD" -> listOf(Pair("termSignedA", subTerm?.termSignedA == "0"))
                    "TENANT" -> listOf(Pair("termSignedB", subTerm?.termSignedB == "0"))
                    else -> listOf(
                        Pair("edit", subTerm?.editStatus ?: false),
                        Pair("delete", subTerm?.editStatus ?: false),
                        Pair("termSignedA", subTerm?.termSignedA == "0"),
                        Pair("termSignedB", subTerm?.termSignedB == "0")
                    )
                }
                // Holders are recycled, so buttons from a previous bind must be cleared before new
                // ones are added.
                buttonColumn.removeAllViews()
                buttonTypes.forEach { (str, stat) ->
                    val ctx = rootView.context ?: return@forEach
                    val btn = createButton(subTerm, str, stat, ctx)
                    if (btn != null) {
                        buttonColumn.addView(btn)
                    }
                }

            }

            /**
             * Builds one pill-shaped button: a padded RelativeLayout wrapping a TextView. The text
             * and click listener are chosen by buttonType, and the style and enabled state by
             * status.
             */
            fun createButton(
                subTerm: ContractSubTerm,
                buttonType: String,
                status: Boolean?,
                context: Context
            ): RelativeLayout? {

                val blackColor = R.color.color_black
                val borderColor = 3
                val backgroundColor = R.color.color_light_light_grey

                val disableBackgroundColor = R.color.color_lightgray
                val disableBoderColor = R.color.color_Gray
                var buttonText: String? = null
                var buttonClickListener: View.OnClickListener? = null
                // A buttonType matching no branch leaves the text and listener null, and the
                // button is still created.
                when (buttonType) {
                    "edit" -> {
                        buttonText = context.getString(R.string.owner_edit)
                        buttonClickListener = object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                // The sub-term is sent under "setContract" first. Then the
                                // container is replaced with the edit form for this term's
                                // agreement and term ids.
                                sendFragmentResult("setContract", bundleOf("ContractSubTerm" to subTerm))

                                replaceFragment(
                                    R.id.AgreementDetail_fragment_container,
                                    AgreementSubTermFormViewController.newInstance(
                                        param1 = "edit",
                                        param2 = subTerm.termAgreementId,
                                        param3 = subTerm.termId, isDetail = true
                                    ),
                                    this@AgreementDetailViewController.parentFragmentManager,
                                )


                            }
                        }
                    }
                    "delete" -> {

                        buttonText = context.getString(R.string.owner_delete)
                        // Asks for confirmation in a non-cancelable dialog before deleteSubTerm.
                        // Success comes back as TAG.DeleteSubTerm, which refetches the agreement
                        // and shows a success alert.
                        buttonClickListener = object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                AlertDialog.Builder(context)
                                    .setMessage(
                                        String.format(
                                            context.getString(R.string.common_non_recoverable),
                                            String.format(
                                                context.getString(R.string.common_confirmation),
                                                context.getString(R.string.owner_delete)
                                            )
                                        )
                                    )
                                    .setPositiveButton(
                                        context.getString(R.string.common_confirm)
                                    ) { _dialog, _which ->
                                        dataModel.deleteSubTerm(subTerm.termId)

                                    }
                                    .setNegativeButton(
                                        context.getString(R.string.common_cancel)
                                    ) { _dialog, _which -> }
                                    .setCancelable(false)
                                    .create()
                                    .show()
                            }
                        }
                    }

                    "pdfView" -> {
                        buttonClickListener = object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                this@AgreementDetailViewController.agreementId?.let { id ->
                                    val apiurl = AppConfig.settings.optJSONObject("property_agreement")
                                        ?.optJSONObject("apiUrls")?.optString("form_action")
                                        ?.plus("?action=downloadagreement&agreement_id=${id}")

                                    if (apiurl != null) {
                                        val pdfview = PdfViewFragment.newInstance(
                                            url = apiurl,
                                            title = resources.getString(R.string.agreement_id) + ": ${id}",
                                            filename = "${resources.getString(R.string.member_agreement)}_$id"
                                        )
                                        showFragment(
                                            R.id.AgreementDetail_fragment_container,
                                            pdfview,
                                            this@AgreementDetailViewController.parentFragmentManager,
                                            pdfview.logTag
                                        )
                                    }
                                }
                            }
                        }
                        buttonText = "\u67e5\u770b\u5408\u7d04"
                    }

                    "termSignedA" -> {
                        // Opens the term-level sign form for the landlord. The term's agreement id
                        // is passed as the token and the term id as the id, with the TERM tag.
                        buttonText = context.getString(
                            R.string.agreement_sign,
                            context.getString(R.string.agreement_landlord)
                        )
                        buttonClickListener = object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {

                                // Both ids are required; the click does nothing if either is null
                                // or empty.
                                val id = subTerm?.termId
                                if (id.isNullOrEmpty()) {
                                    return
                                }

                                val token = subTerm?.termAgreementId

                                if (token.isNullOrEmpty()) {
                                    return
                                }
                                val form = AgreementSignFormViewController.newInstance(
                                    "LANDLORD",
                                    token,
                                    id,
                                    AgreementFormKey.SIGNFORMTYPE.TERM.tag,
                                    true,
                                    0
                                )
                                // The adapter becomes the form's delegate, so didAgreementSignForm
                                // is called back when signing finishes.
                                form.delegate = this@AgreementDetailAdapter
                                showFragment(
                                    R.id.AgreementDetail_fragment_container,
                                    form,
                                    this@AgreementDetailViewController.parentFragmentManager,
                                    form.logTag
                                )
                            }
                        }
                    }

                    "termSignedB" -> {
                        buttonText = context.getString(
                            R.string.agreement_sign,
                            context.getString(R.string.agreement_tenant)
                        )
                        // The tenant counterpart of termSignedA, with the same null-or-empty guard
                        // on both ids.
                        buttonClickListener = object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                val id = subTerm?.termId
                                val token = subTerm?.termAgreementId

                                if (id.isNullOrEmpty() || token.isNullOrEmpty())
                                    return
                                val form = AgreementSignFormViewController.newInstance(
                                    "TENANT",
                                    token,
                                    id,
                                    AgreementFormKey.SIGNFORMTYPE.TERM.tag, true, 0
                                )
                                form.delegate = this@AgreementDetailAdapter
                                showFragment(
                                    R.id.AgreementDetail_fragment_container,
                                    form,
                                    this@AgreementDetailViewController.parentFragmentManager,
                                    form.logTag
                                )
                            }
                        }
                    }


                }
                val buttonView = TextView(context)
                buttonView.text = buttonText
                val button2 = RelativeLayout(context)
                // LinearLayout params with centered gravity, so each button sits centered in its
                // slot.
                button2.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
                button2.setPadding(
                    dpToPx(10, context),
                    dpToPx(5, context),
                    dpToPx(10, context),
                    dpToPx(5, context)
                )
                // A null status counts as false, so such a button is drawn and set up as disabled.
                if (status ?: false) {

                    applyTextViewStyleDefaults(
                        buttonView, context,
                        blackColor,
                        blackColor, null, radius = 14,
                        padding = 1
                    )

                    button2.background =
                        context.createStyledBackground(
                            backgroundColor, R.color.color_superLightGray, R.color.color_DarkGray,
                            borderColor
                        )
                    // Enabled buttons get the dark-bordered light style.
                    button2.isEnabled = true
                } else {

                    applyTextViewStyleDefaults(
                        buttonView, context,
                        disableBackgroundColor,
                        disableBackgroundColor, null, radius = 14,
                        padding = 1
                    )

                    button2.background =
                        context.createStyledBackground(
                            disableBoderColor, disableBoderColor, disableBackgroundColor,
                            borderColor
                        )
                    // The grey style signals the disabled state. Being disabled also keeps the
                    // view from performing the click even though the listener is still attached
                    // below.
                    button2.isEnabled = false
                }

                button2.addView(buttonView)
                button2.setOnClickListener(buttonClickListener)
                return button2
            }

        }


    }

    // Each row can change size while the list itself does not, which is why fixed size is set.
    // Removing the item animator stops DiffUtil change notifications from cross-fading rebound
    // rows.
    private fun setupRecyclerView() {

        recyclerView =
            requireView().findViewById(R.id.rv_agreement_detail)

        recyclerView?.apply {
            layoutManager =
                LinearLayoutManager(requireContext())
            setHasFixedSize(true)


            adapter = AgreementDetailAdapter(parentFragmentManager)
            this.itemAnimator = null

        }

    }

    // Must run after the view exists, since every lookup goes through requireView. It also runs
    // before any data callback can reach recyclerView.
    private fun setupViews() {
        Log.i(logTag, "---initView---")
        setupRecyclerView()

        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefresh_agreement_detail)
        swipeRefreshLayout?.apply {
            setColorSchemeResources(R.color.color_green)
            // The refresh uses the same rule as refreshAgreement: sign view when both agreementId
            // and token are set, the agreement list when only agreementId is set. The spinner is
            // turned off in the delegate callbacks that deliver data.
            setOnRefreshListener {
                if (isRefreshing) {
                    if (agreementId != null && token != null) {
                        dataModel.fetchSignView(agreementId!!, token!!)
                    } else if (agreementId != null)
                        dataModel.fetchAgreementList(agreementId!!)
                }
            }
        }

        toolbarBackLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        toolbarTitleView = requireView().findViewById(R.id.tv_tool_bar_title)
        toolbarSubTitleView = requireView().findViewById(R.id.tv_tool_bar_sub_title)
        toolbarSubTitleView?.visibility = View.VISIBLE
        toolbarTitleView?.text = resources.getString(R.string.agreement_detail)
        // The subtitle shows the agreement id from the arguments; for example, id 42 shows the
        // agreement-id label followed by ": 42".
        toolbarSubTitleView?.text = "${resources.getString(R.string.agreement_id)}: $agreementId"
        toolbarBackLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // The toolbar back button exits exactly like the system back press: it sends the
                // update result and pops.
                createUpdateAction()?.invoke()
            }
        })

        Log.i(logTag, "---initView done---")

    }

    // Before the first load finishes, a full notifyDataSetChanged runs ahead of the diff. The cast
    // assumes setupRecyclerView has already installed an AgreementDetailAdapter.
    private fun refreshAdapter() {

        if (!dataLoaded) {
            recyclerView?.adapter?.notifyDataSetChanged()
        }

        (recyclerView?.adapter as AgreementDetailAdapter).setItems(buildItems(agreement))
    }


    // Assigning the delegate here creates dataModel once a context is available. It also ensures
    // callbacks from fetches started in onViewCreated reach this fragment.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        dataModel.delegate = this
        return inflater.inflate(
            R.layout.fragment_agreement_detail_view_controller,
            container,
            false
        )
    }


    override fun onDestroy() {
        // Runs the project's removeFragmentById helper with this fragment's container id before
        // the base class finishes destroying it.
        removeFragmentById(id = this.id)
        super.onDestroy()


    }

    // The listener is unregistered so a destroyed view no longer triggers reloads on back-stack
    // changes. Clearing the adapter releases the holders bound to this view.
    override fun onDestroyView() {
        super.onDestroyView()
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        recyclerView?.adapter = null
    }

    // Ends the analytics page that onResume started under the same logTag, and only when the
    // "baiduAnalytics" preference is true.
    override fun onPause() {
        super.onPause()
        if (isAdded && (prefs.AppPreferences.getBoolean(
                "baiduAnalytics",
                false
            ) ?: false)
        ) {
            StatService.onPageEnd(requireContext(), logTag);
        }
    }

    // Logs a screen view on every resume. When "baiduAnalytics" is on, it also starts a page under
    // logTag that onPause ends.
    override fun onResume() {
        super.onResume()
        logFragmentScreenView("${logTag}_onResume")
        if (isAdded && (prefs.AppPreferences.getBoolean(
                "baiduAnalytics",
                false
            ) ?: false)
        ) {
            StatService.onPageStart(requireContext(), logTag);
        }
    }

    // The order matters. Views are set up first. Then the update action is run and the back-stack
    // listener is registered. Then the loading path is chosen by token, and finally the
    // "didSubmit" listener is added.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(logTag)
        setupViews()

        // The update action is handed to ActionRunner as soon as the view is created.
        ActionRunner().run(createUpdateAction())
        // Runs the update action again once this fragment is back on top of the back stack.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (isAdded) {
                // stateCode holds the back-stack depth recorded right after registration. For
                // example, at depth 3 a form pushed on top makes it 4, and popping that form back
                // to 3 runs the update action again.
                if (parentFragmentManager.backStackEntryCount == stateCode)
                    ActionRunner().run(createUpdateAction())
            }
        }.also { parentFragmentManager.addOnBackStackChangedListener(it) }
        stateCode = parentFragmentManager.backStackEntryCount
        // Marks that no agreement has been shown yet for this view, so the first refreshAdapter
        // rebuilds the list fully.
        dataLoaded = false
        // Gives the error handling a retry that reloads by the current mode. didFailWithError
        // swaps it for a redirect when a navigation target comes with the error.
        retryAction = createRefreshAction()

        // In list mode, the agreement is expected as a "searchRender" parcelable under the
        // "AgreementListAdapter" result. If the bundle lacks it, the agreement is fetched by id
        // instead; if present, it is shown at once.
        if (token == null) {
            listenFragmentResult("AgreementListAdapter") { key, bundle ->
                Log.i(logTag, "fromContacts done $key")
                agreement = bundle.getParcelable("searchRender")
                if (agreement == null) {
                    agreementId?.let { dataModel.fetchAgreementList(it) }
                    dataLoaded = true
                } else {
                    refreshAdapter()
                    dataLoaded = true
                }

            }
        } else {
            // In sign-view mode, the sign view is fetched right away. dataLoaded is set at once,
            // without waiting for the response.
            if (agreementId != null && token != null) {
                dataModel.fetchSignView(agreementId!!, token!!)
            }
            dataLoaded = true
        }

        // A form reporting status true under "didSubmit" causes a reload, so edits, added terms
        // and signatures show up in the rows.
        listenFragmentResult("didSubmit") { key, bundle ->
            if (bundle.getBoolean("status")) {
                val action = createRefreshAction()
                action?.invoke()
            }
        }




    }



    // Skips the rebuild when the incoming searchRender serializes the same as the current one.
    // Otherwise it stores the new agreement and diffs the rows. The refresh spinner is stopped in
    // either case, and also when the item or its searchRender is null.
    override fun didRequestDataWithId(agreement: AgreementListItem?) {
        if (agreement?.searchRender?.let { isSameAgreement(this.agreement, it) } == true) {
            Log.i(logTag, "---No need update - identical---")
        } else {
            agreement?.searchRender?.let {
                this.agreement = it
                (recyclerView?.adapter as AgreementDetailAdapter).setItems(buildItems(this.agreement))
                Log.i(logTag, "---Updated---")
            }
        }
        swipeRefreshLayout?.isRefreshing = false
    }

    // Both null counts as equal. Otherwise the two are compared by Gson JSON, so if only one is
    // null its "null" text cannot match the other's object JSON.
    fun isSameAgreement(first: SearchRender2?, second: SearchRender2?): Boolean {
        if (first == null && second == null) {
            return true
        }
        val json1 = gson.toJson(first)
        val json2 = gson.toJson(second)
        return json1 == json2
    }

    // Does nothing here; term rows come from the agreement's contractSubTerms in buildItems.
    override fun didRequestSubTermWithId(subTerm: List<ContractSubTerm>?) {

    }

    // Handles the sign-view response. The title gets a landlord or tenant suffix from passRole,
    // and the adapter's role is set before setItems, so rows bound by the diff already see the new
    // role. Identical data leaves the title and role unchanged, and the spinner is stopped either
    // way.
    override fun didRequestDataWithToken(agreement: AgreementListItem?, signPass: SignPass?) {
        if (agreement?.searchRender?.let { isSameAgreement(this.agreement, it) } == true) {
            Log.i(logTag, "---No need update - identical---")
        } else {
            agreement?.searchRender?.let {
                this.agreement = it


                toolbarTitleView?.text = when (signPass?.passRole) {
                    "LANDLORD" -> resources.getString(R.string.agreement_detail) + " [" +
                            resources.getString(R.string.agreement_landlord) + "]"

                    "TENANT" -> resources.getString(R.string.agreement_detail) + " [" + resources.getString(
                        R.string.agreement_tenant
                    ) + "]"

                    else -> resources.getString(R.string.agreement_detail)
                }
                (recyclerView?.adapter as AgreementDetailAdapter).role = signPass?.passRole

                (recyclerView?.adapter as AgreementDetailAdapter).setItems(buildItems(this.agreement))


                Log.i(logTag, "---Updated---")
            }
        }
        swipeRefreshLayout?.isRefreshing = false

    }

    // Ignored once the fragment is detached. Otherwise it closes open dialogs, swaps the retry for
    // a redirect when redirectTo is given, and shows errorMsg with errorCode.
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: AgreementActionDataModel.TAG?
    ) {
        if (!isAdded) return
        dismissFragmentDialogs()
        if (redirectTo != null) {
            retryAction = createRedirectAction(redirectTo)
        }
        showError(errorMsg, errorCode = errorCode)
    }

    // Wraps refreshAgreement so it can serve as retryAction and as the "didSubmit" reload.
    private fun createRefreshAction(): () -> Unit = {
        refreshAgreement()
    }

    private fun createRedirectAction(redirectTo: AppNavigation): () -> Unit = {
        redirectTo(redirectTo)
    }

    // Hides the keyboard and lets the AppNavigation target navigate within the detail container,
    // passing this fragment along. It does nothing when the fragment is detached.
    private fun redirectTo(redirectTo: AppNavigation) {
        if (isAdded) {
            hideKeyboardForFragment()
            redirectTo.navigateToPage(
                R.id.AgreementDetail_fragment_container,
                parentFragmentManager,
                fragment = this
            )
        }
    }
    // List mode refetches by agreementId. Sign-view mode refetches the sign view only while both
    // agreementId and token are set.
    private fun refreshAgreement() {
        if (token == null) {
            agreementId?.let { dataModel.fetchAgreementList(it) }
        } else {
            if (agreementId != null && token != null) {
                dataModel.fetchSignView(agreementId!!, token!!)
            }
        }
    }
    // The ordinals double as RecyclerView view types (Content 0, AddRule 1, Rule 2). buildItems
    // and onCreateViewHolder both read ordinal, so they stay consistent if the entries are
    // reordered.
    enum class TAG{
        Content,
        AddRule,
        Rule,
    }

    // A null root gives an empty list. Otherwise the list is the card, a header of (contractId,
    // term count as text), then one Rule row per sub-term. For example, two sub-terms give four
    // rows, with the header holding "2".
    private fun buildItems(root:SearchRender2?):MutableList<Pair<Int, Any>> {
        val items = mutableListOf<Pair<Int, Any>>()
        if (root !=null)
        items.add(Pair(TAG.Content.ordinal, AgreementListItem(searchRender = root )))
        if (root !=null)
        items.add(Pair(TAG.AddRule.ordinal,Pair(root?.contractId,(root?.contractSubTerms?.size ?: 0).toString() )))
        if (root !=null)
        root?.contractSubTerms?.forEach { it ->
            items.add(Pair(TAG.Rule.ordinal,it))
        }
        return items
    }


    // Only the two delete outcomes are handled. A sub-term delete refetches the agreement and
    // shows a success alert that stays on this screen. An agreement delete shows the same alert,
    // whose OK posts "deleteAgreementItem" and pops. Other tags are ignored.
    override fun didAgreementActionSubmit(
        tag: AgreementActionDataModel.TAG,
        agreementId: String,
        termId: String,
        msg: String?
    ) {
        when (tag) {
            AgreementActionDataModel.TAG.DeleteSubTerm -> {
                this.agreementId?.let { agreementIdOf ->
                    dataModel.fetchAgreementList(agreementIdOf)
                }
                showAlertDialog(
                    context,
                    String.format(
                        requireContext().getString(R.string.common_success),
                        requireContext().getString(R.string.owner_delete)
                    ),
                    okText = this@AgreementDetailViewController?.context?.getString(R.string.common_confirm)
                )
            }
            AgreementActionDataModel.TAG.Delete -> {

                showAlertDialog(
                    context,
                    String.format(
                        requireContext().getString(R.string.common_success),
                        requireContext().getString(R.string.owner_delete)
                    ),
                    okText = this@AgreementDetailViewController?.context?.getString(R.string.common_confirm),
                    onOK = createDeleteAction()
                )
            }

            else -> {}
        }

    }


}
