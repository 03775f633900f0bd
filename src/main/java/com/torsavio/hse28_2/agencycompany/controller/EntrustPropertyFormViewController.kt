package com.torsavio.hse28_2.agencycompany.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.email
import com.thejuki.kformmaster.helper.form
import com.thejuki.kformmaster.helper.phone
import com.thejuki.kformmaster.helper.text
import com.thejuki.kformmaster.helper.textArea
import com.thejuki.kformmaster.helper.textView
import com.thejuki.kformmaster.model.BaseFormElement
import com.torsavio.hse28_2.agencycompany.model.EntrustPropertyFormDataModel
import com.torsavio.hse28_2.agencycompany.model.EntrustPropertyFormDataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem
import hk.com.squarefoot.app.R

/**
 * The entrust-property form for the agency companies passed in: the owner's contact details and
 * a message, sent with the companies' plan ids through [EntrustPropertyFormDataModel.submitForm].
 */
class EntrustPropertyFormViewController : Fragment(), EntrustPropertyFormDataModelDelegate {
    val fragmentTag = "EntrustPropertyFormVC"
    var delegate: EntrustPropertyFormViewControllerDelegate? = null
    private var items: List<CategoryItem> = emptyList()
    private var formBuilder: FormBuildHelper? = null
    private val dataModel by lazy { EntrustPropertyFormDataModel(requireContext()).also { it.delegate = this } }

    companion object {
        fun newInstance(items: List<CategoryItem>) = EntrustPropertyFormViewController().apply {
            arguments = Bundle().apply { putParcelableArrayList("items", ArrayList(items)) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_entrust_property_form_view_controller, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("DEPRECATION")
        items = arguments?.getParcelableArrayList<CategoryItem>("items").orEmpty()
        view.findViewById<TextView>(R.id.tv_tool_bar_title).text = getString(R.string.agency_company_entrust)
        view.findViewById<View>(R.id.rl_tool_bar_back).setOnClickListener { parentFragmentManager.popBackStack() }
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_form)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        formBuilder = form(recyclerView) {
            textView { title = getString(R.string.agency_company); formValue = items.joinToString(", ") { it.title } }
            text(1) { title = getString(R.string.member_form_name); formRequired = true }
            phone(2) { title = getString(R.string.member_form_mobile_phone); formRequired = true }
            email(3) { title = getString(R.string.member_profile_email) }
            textArea(4) { title = getString(R.string.form_remarks) }
            button { formValue = getString(R.string.common_submit); valueObservers.add { _, _ -> submit() } }
        }
    }

    private fun submit() {
        val form = formBuilder ?: return
        if (form.elements.any { !it.isValid }) {
            AppUtils.showMessageDialog(this, requireContext(), message = getString(R.string.form_invalid_msg))
            return
        }
        dataModel.submitForm(listOf(
            "plan_ids" to items.mapNotNull { it.id }.joinToString(","),
            "name" to form.getFormElement<BaseFormElement<*>>(1).valueAsString,
            "phone" to form.getFormElement<BaseFormElement<*>>(2).valueAsString,
            "email" to form.getFormElement<BaseFormElement<*>>(3).valueAsString,
            "message" to form.getFormElement<BaseFormElement<*>>(4).valueAsString))
    }

    override fun didSubmit(msg: String) {
        if (!isAdded) return
        AppUtils.showMessageDialog(this, requireContext(), message = msg)
        delegate?.didEntrustPropertyForm()
        parentFragmentManager.popBackStack()
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (isAdded) AppUtils.showMessageDialog(this, requireContext(), message = errorMsg)
    }
}
