/*
 * Feeds a RecyclerView with comment rows plus an optional footer row at the end. Each row's holder
 * builds a CommentList_CellViewModel, attaches click lambdas for call, WhatsApp, email, WeChat,
 * report and delete, then binds it through CommentListCellBinder and data binding. A delete goes
 * through a confirmation dialog to one lazily built CommentListAction_DataModel whose delegate is
 * the holder. On success the holder finds the comment in the shared comments list and removes its
 * row. Furniture keys report, delete and lookup by id, and the property applications by
 * comment_id.
 */
package com.torsavio.hse28_2.basic.controller.commentlist

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.binding.CommentListCellBinding

import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.History.APPLICATION
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_DataModel
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_ViewController
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.showCopyDialogDefaults

import hk.com.squarefoot.app.R

class CommentListAdapter(val context: Context, val fragment: Fragment, val application:APPLICATION): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built on first use and shared by every holder; confirmDelete resets its delegate each time,
     * so the result goes to the holder whose dialog was confirmed last.
     */
    private val actionModel: CommentListAction_DataModel by lazy {
        CommentListAction_DataModel(context, application)
    }
    /**
     * Only the last position can be the footer type; every other position uses this value.
     */
    private var itemViewType = 0
    private val footerViewType = 1

    /**
     * Shared by all holders: removeItemAt mutates it in place and setComments replaces it.
     */
    var comments: MutableList<Comment> = ArrayList()

    /**
     * Null means no footer row; getItemCount and getItemViewType both depend on it.
     */
    private var footerView: View? = null

    inner class CommentItemViewHolder(val binding: CommentListCellBinding): RecyclerView.ViewHolder(binding.root), CommentListAction_DataModelDelegate {

        /**
         * The returned id is looked up again rather than trusting the bound position; if no
         * comment matches, nothing is removed.
         */
        override  fun didCommentListActionSubmit(tag: CommentListAction_DataModel.TAG, comment_id: String) {
            Log.i("ActionSubmit", comment_id)
            val targetItem = findItemByCommentId(comment_id)
            if(targetItem != null) {
                val index = indexOfItem(targetItem)
                removeItemAt(index)
            }
        }
        override fun didCommentListActionFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
            Log.i("FailWithError", errorMsg)
        }

        fun bind(item:Comment) {
            val viewmodel = CommentList_CellViewModel(comment=item, context=context, isFurniture = this@CommentListAdapter.application == APPLICATION.furniture)
            // Call and WhatsApp are wired only when a phone exists, while email and WeChat fall
            // back to an empty string.
            item.phone?.let { phone_number ->
                viewmodel.callButtonPressed = makeCallAction(phone_number)
                viewmodel.whatsappButtonPressed = makeWhatsappAction(phone_number)
            }
            viewmodel.emailButtonPressed = makeEmailAction(item.email ?: "")
            viewmodel.wechatButtonPressed = makeWechatAction(item.comment_wechat ?: "")
            // Any other application leaves report and delete unset on the view model.
            when (this@CommentListAdapter.application) {
                APPLICATION.furniture -> {
                    viewmodel.reportButtonPressed = makeReportAction(InputForm_DataModel.APPLICATION.Furniture, item.id)
                    viewmodel.deleteButtonPressed = makeDeleteAction(item.id)
                }
                APPLICATION.propertyBuy, APPLICATION.propertyRent -> {
                    viewmodel.reportButtonPressed = makeReportAction(InputForm_DataModel.APPLICATION.property, item.comment_id)
                    viewmodel.deleteButtonPressed = makeDeleteAction(item.comment_id)
                }
                else -> {}
            }

            // executePendingBindings applies the new view model at once, so a recycled row does
            // not briefly show the previous comment.
            CommentListCellBinder().bind(cellViewModel = viewmodel, cellBinding = binding, fragment = this@CommentListAdapter.fragment)
            binding.viewModel =  viewmodel
            binding.lifecycleOwner = this@CommentListAdapter.fragment.viewLifecycleOwner
            binding.executePendingBindings()
        }

        /**
         * Each make function returns a () -> Unit lambda; the trailing Unit fixes that type
         * whatever the inner call returns.
         */
        fun makeCallAction(phone: String) = {
            requestCallPermission(this@CommentListAdapter, phone)
            Unit
        }

        fun makeWhatsappAction(phone: String) = {
            openWhatsapp(phone, this@CommentListAdapter)
            Unit
        }

        fun makeEmailAction(email: String) = {
            sendEmail(email, this@CommentListAdapter)
            Unit
        }

        fun makeDeleteAction(id: String?) = {
            showDeleteConfirmation(this@CommentListAdapter, id, this)
            Unit
        }

        fun makeReportAction(application: InputForm_DataModel.APPLICATION, commentID: String?) = {
            openComplaintForm(commentID, application, this@CommentListAdapter)
            Unit
        }

        fun makeWechatAction(wechatID: String) = {
            showWechatDialog(this@CommentListAdapter, wechatID)
            Unit
        }

        /**
         * Must match the key chosen in bind: id for furniture, comment_id for property, otherwise
         * no match.
         */
        fun findItemByCommentId(comment_id: String?): Comment? {
            return when (this@CommentListAdapter.application) {
                APPLICATION.furniture -> this@CommentListAdapter.comments.find { it.id == comment_id }
                APPLICATION.propertyRent, APPLICATION.propertyBuy -> this@CommentListAdapter.comments.find { it.comment_id == comment_id }
                else -> null
            }
        }
        fun indexOfItem(item: Comment): Int {
            return this@CommentListAdapter.comments.indexOf(item)
        }
        /**
         * Later rows are rebound after the removal. For example, removing index 1 from 5 comments
         * leaves 4 and refreshes positions 1 to 4.
         */
        fun removeItemAt(index: Int) {
            this@CommentListAdapter.comments.removeAt(index)
            this@CommentListAdapter.notifyItemRemoved(index)
            this@CommentListAdapter.notifyItemRangeChanged(index, this@CommentListAdapter.comments.size)
        }
        /**
         * Throws ClassCastException unless the host fragment is a CommentListFragment, which
         * handles the permission and the call.
         */
        private fun requestCallPermission(adapter: CommentListAdapter, phone: String) {
            (adapter.fragment as CommentListFragment).requestLoadPermission(Manifest.permission.CALL_PHONE, phone)
        }

        private fun openWhatsapp(phone: String, adapter: CommentListAdapter) {
            // The number is appended directly after 852, and a text=hello parameter is added when
            // the intent is built.
            val url = "https://api.whatsapp.com/send?phone=852$phone"
            adapter.fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$url&text=hello")))
        }

        private fun sendEmail(email: String, adapter: CommentListAdapter) {
            val emailIntent = Intent(Intent.ACTION_SEND).apply {
                data = Uri.parse("mailto:")
                type = "text/plain"
                putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            }
            // Any failure to start the chooser is shown to the user as a long toast instead of
            // crashing.
            try {
                adapter.fragment.startActivity(Intent.createChooser(emailIntent, "Choose Email Client..."))
            } catch (e:Exception) {
                Toast.makeText(adapter.fragment.context,e.message, Toast.LENGTH_LONG).show()
            }
        }

        private fun showDeleteConfirmation(adapter: CommentListAdapter, id: String?, holder: CommentItemViewHolder) {
            // The lowercased delete word fills the confirmation template, and that result fills
            // the non-recoverable template.
            val text = adapter.context.getString(R.string.common_confirmation).toString()
            val text2 = String.format(text,  adapter.context.resources.getString(R.string.commentList_delete).lowercase())
            val newString = String.format(adapter.context.getString(R.string.common_non_recoverable).toString(), text2)
            AlertDialog.Builder(adapter.context)
                .setMessage(newString)
                .setPositiveButton(adapter.context.getString(R.string.common_confirm)) { dialog, which ->  confirmDelete(id, adapter, holder, dialog, which)}
                .setNegativeButton(adapter.context.getString(R.string.common_cancel)){ dialog, which ->  ignoreDialogClick(dialog, which) }
                .setCancelable(false)
                .create()
                .show()
        }
        /**
         * A null id just closes the dialog without any request.
         */
        private fun confirmDelete(id: String?, adapter: CommentListAdapter, holder: CommentItemViewHolder, dialog: DialogInterface, which:Int) {
            if (id != null) {
                adapter.actionModel.apply {
                    delegate = holder
                    deleteComment(id)
                }
            }
        }
        private fun ignoreDialogClick(dialog: DialogInterface, which: Int) {}

        /**
         * The form uses the comment id as its adid, or an empty string when null, and replaces the
         * check_msg_fragment_container through the parent fragment manager.
         */
        private fun openComplaintForm(commentID: String?, application: InputForm_DataModel.APPLICATION, adapter: CommentListAdapter) {
            println("comment $commentID")
            val inputFormViewController = InputForm_ViewController().apply {
                action = InputForm_DataModel.ACTION.MessageComplaint
                this.application = application
                adid = commentID ?: ""
                title = DefaultsKeys().furnitureMenu_NotesForDetail?.commentComplaintFormTitle
            }
            replaceFragment(
                R.id.check_msg_fragment_container,
                inputFormViewController,
                adapter.fragment.parentFragmentManager
            )
        }

        /**
         * The WeChat id is passed as the first value of the pair with an empty second value.
         */
        private fun showWechatDialog(adapter: CommentListAdapter, weChatID: String) {

            adapter.fragment.requireActivity().showCopyDialogDefaults(Pair(weChatID, ""))
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The footer adds one row, so 3 comments with a footer give 4 rows.
     */
    override fun getItemCount(): Int {
        return if(footerView == null)  comments.size else comments.size + 1
    }

    /**
     * With 3 comments and a footer, position 3 is footerViewType and positions 0 to 2 are
     * itemViewType; without a footer, position 2 stays an item.
     */
    override fun getItemViewType(position: Int): Int {
        return when(position) {
            this.itemCount - 1 -> {
                if(footerView == null)  itemViewType else footerViewType
            } else -> {
                itemViewType
            }
        }
    }

    /**
     * footerView is set before notifying, so itemCount-1 already points at the footer row, whether
     * it is updated or newly inserted.
     */
    fun setFooterView(footer: View) {
        val hadFooter = footerView != null
        footerView = footer
        if(hadFooter) notifyItemChanged(itemCount-1) else notifyItemInserted(itemCount-1)
    }

    /**
     * The cast keeps the same list object, so later deletions also change the caller's list; every
     * row is then rebound.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("setCommentsFn") fun setComments(newData: List<Any?>) {
        comments = newData as MutableList<Comment>
        notifyDataSetChanged()
    }

    /**
     * Footer rows need no binding. An exception thrown while binding a comment is printed and
     * leaves the row unchanged.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            itemViewType -> {
                if (holder is CommentItemViewHolder) {

                    try {
                        holder.bind(comments[position])
                    } catch (e: Exception) {
                        println("$e\njava.lang.Object cannot be cast to property")
                    }
                }
            } footerViewType -> {

            } else -> {

            }

        }
    }

    /**
     * The footer type is returned only when footerView is set, so the non-null assertion relies on
     * that.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            itemViewType -> {
                val inflater = LayoutInflater.from(parent.context)
                val binding = DataBindingUtil.inflate<CommentListCellBinding>(inflater, R.layout.comment_list_row, parent, false)
                CommentItemViewHolder(binding)
            }
            else -> FooterViewHolder(footerView!!)
        }
    }

}
