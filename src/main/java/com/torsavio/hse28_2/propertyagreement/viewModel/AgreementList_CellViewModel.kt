/*
 * Turns one agreement list entry into observable values for a single list cell. At construction,
 * each display value and action flag is copied from the item's searchRender into a fresh
 * MutableLiveData. The button callbacks are stored as nullable lambdas that the class never
 * invokes itself, so whoever binds the cell must observe the LiveData fields and also supply the
 * callbacks. statusList repeats the action flags as name and value pairs in a fixed order.
 */
package com.torsavio.hse28_2.propertyagreement.viewModel

import app.agreement.AgreementListItem
import app.agreement.ContractSubTerm
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

/**
 * Every callback defaults to null, so a caller can pass only the actions its cell layout uses; the
 * class only holds these references and leaves calling them, and any null check, to the binding
 * code.
 */
class AgreementList_CellViewModel(
    val agreementListItem: AgreementListItem,
    context: Context?, // Unused here
    var cellPressed: (() -> Unit)? = null,
    var copy: (() -> Unit)? = null,
    var edit: (() -> Unit)? = null,
    var addRule: (() -> Unit)? = null,
    var landordSign: (() -> Unit)? = null,
    var tentantSign: (() -> Unit)? = null,
    var pdfView: (() -> Unit)? = null,
    var delete: (() -> Unit)? = null,
    var ar2FormDownload: (() -> Unit)? = null,
    var nextTenantRentForm: (() -> Unit)? = null
) : ViewModel() {

    // LiveData fields
    var contractAddress: MutableLiveData<String> = MutableLiveData()
    /**
     * Each MutableLiveData field is replaced by a new instance in init, so anything observing one must
     * subscribe only after construction.
     */
    var contractEnd: MutableLiveData<String> = MutableLiveData()
    var contractId: MutableLiveData<String> = MutableLiveData()
    var contractPrice: MutableLiveData<String> = MutableLiveData()
    var contractStart: MutableLiveData<String> = MutableLiveData()
    var contractStatus: MutableLiveData<String> = MutableLiveData()
    var contractType: MutableLiveData<String> = MutableLiveData()
    /**
     * Kept nullable, so a missing maximum reaches observers as null rather than being turned into
     * 0.
     */
    var contractSubTermsAttachMaxPics: MutableLiveData<Int?> = MutableLiveData()
    /**
     * Derived from the size of the sub-term list instead of being read from searchRender, so it
     * always matches contractSubTerms after init.
     */
    var contractSubTermCount: MutableLiveData<Int> = MutableLiveData()

    /**
     * These flags are Boolean?, so a null from searchRender is passed through as null, and the
     * observer decides whether that counts as hidden or shown.
     */
    var copyStatus: MutableLiveData<Boolean?> = MutableLiveData()
    var editStatus: MutableLiveData<Boolean?> = MutableLiveData()
    var landlordSignStatus: MutableLiveData<Boolean?> = MutableLiveData()
    var newSubTermStatus: MutableLiveData<Boolean?> = MutableLiveData()


    var tenantSignStatus: MutableLiveData<Boolean?> = MutableLiveData()
    var deleteStatus: MutableLiveData<Boolean?> = MutableLiveData()
    var showAr2DownloadFormBtn: MutableLiveData<Boolean?> = MutableLiveData()
    var showNextTenantRentFormBtn: MutableLiveData<Boolean?> = MutableLiveData()
    /**
     * Each pair holds an action key and its visibility flag, in the order set in init; the keys
     * are plain strings that consumers must match exactly.
     */
    var statusList: MutableLiveData<List<Pair<String, Boolean?>>> = MutableLiveData()
    var contractSubTerms: MutableLiveData<List<ContractSubTerm>> = MutableLiveData()
    var downloadAr2FormUrl: MutableLiveData<String?> = MutableLiveData()
    var nextTenantRentFormUrl: MutableLiveData<String?> = MutableLiveData()
    var isFirstTermTenancyAgreement: MutableLiveData<Boolean?> = MutableLiveData()
    var isSecondTermTenancyAgreement: MutableLiveData<Boolean?> = MutableLiveData()

    /**
     * When searchRender is null, every field keeps its initial empty MutableLiveData instance, so observers
     * see no value rather than a default.
     */
    init {
        // Initialize LiveData from agreementListItem.searchRender
        agreementListItem.searchRender?.let { searchRender ->
            // Simple string fields
            val contractAddress = MutableLiveData<String>()
            // LiveData.setValue must run on the main thread, so constructing this view model with
            // a non-null searchRender off the main thread throws.
            contractAddress.setValue(searchRender.contractAddress)
            // The value is set before the new instance replaces the field, so an observer that
            // attaches afterwards receives it at once.
            this.contractAddress = contractAddress

            val contractEnd = MutableLiveData<String>()
            contractEnd.setValue(searchRender.contractEnd)
            this.contractEnd = contractEnd

            val contractId = MutableLiveData<String>()
            contractId.setValue(searchRender.contractId)
            this.contractId = contractId

            // Split contractPrice
            val splitRegex = arrayOf("(")
            // Kotlin's vararg String split treats "(" as a literal delimiter, not a regex. For
            // example, "1,200 (monthly)" gives ["1,200 ", "monthly)"], so the cell shows "1,200 "
            // with its trailing space. A price with no "(" comes back whole as the only element.
            val priceParts = searchRender.contractPrice.split(*splitRegex, ignoreCase = false)
            if (priceParts.size > 0) {
                val splitPrice = MutableLiveData<String>()
                splitPrice.setValue(priceParts[0])
                this.contractPrice = splitPrice
            } else {
                val contractPrice = MutableLiveData<String>()
                contractPrice.setValue(searchRender.contractPrice)
                this.contractPrice = contractPrice
            }

            val contractStart = MutableLiveData<String>()
            contractStart.setValue(searchRender.contractStart)
            this.contractStart = contractStart

            val contractStatus = MutableLiveData<String>()
            contractStatus.setValue(searchRender.contractStatus)
            this.contractStatus = contractStatus

            val contractType = MutableLiveData<String>()
            contractType.setValue(searchRender.contractType)
            this.contractType = contractType

            val attachMaxPics = MutableLiveData<Int?>()
            attachMaxPics.setValue(searchRender.contractSubTermsAttachMaxPics)
            this.contractSubTermsAttachMaxPics = attachMaxPics

            // Boolean fields
            val copyStatus = MutableLiveData<Boolean?>()
            copyStatus.setValue(searchRender.copyStatus)
            this.copyStatus = copyStatus

            val editStatus = MutableLiveData<Boolean?>()
            editStatus.setValue(searchRender.editStatus)
            this.editStatus = editStatus

            val newSubTermStatus = MutableLiveData<Boolean?>()
            newSubTermStatus.setValue(searchRender.newSubTermStatus)
            this.newSubTermStatus = newSubTermStatus

            val landlordSignStatus = MutableLiveData<Boolean?>()
            landlordSignStatus.setValue(searchRender.landlordSignStatus)
            this.landlordSignStatus = landlordSignStatus

            val tenantSignStatus = MutableLiveData<Boolean?>()
            tenantSignStatus.setValue(searchRender.tenantSignStatus)
            this.tenantSignStatus = tenantSignStatus

            val deleteStatus = MutableLiveData<Boolean?>()
            deleteStatus.setValue(searchRender.deleteStatus)
            this.deleteStatus = deleteStatus

            val showAr2DownloadFormBtn = MutableLiveData<Boolean?>()
            showAr2DownloadFormBtn.setValue(searchRender.showAr2DownloadFormBtn)
            this.showAr2DownloadFormBtn = showAr2DownloadFormBtn

            val showNextTenantRentFormBtn = MutableLiveData<Boolean?>()
            showNextTenantRentFormBtn.setValue(searchRender.showNextTenantRentFormBtn)
            this.showNextTenantRentFormBtn = showNextTenantRentFormBtn

            // Tenancy term flags
            val isFirstTermTenancyAgreement = MutableLiveData<Boolean?>()
            // Both term flags are copied independently, and no check ties them together, so both
            // can be true, false or null at once.
            isFirstTermTenancyAgreement.setValue(searchRender.isFirstTermTenancyAgreement)
            this.isFirstTermTenancyAgreement = isFirstTermTenancyAgreement
            val isSecondTermTenancyAgreement = MutableLiveData<Boolean?>()
            isSecondTermTenancyAgreement.setValue(searchRender.isSecondTermTenancyAgreement)
            this.isSecondTermTenancyAgreement = isSecondTermTenancyAgreement



            // List field
            val contractSubTerms = MutableLiveData<List<ContractSubTerm>>()
            // A null sub-term list becomes an empty list, so observers of contractSubTerms never
            // receive null from this path.
            contractSubTerms.setValue(searchRender.contractSubTerms ?: emptyList())
            this.contractSubTerms = contractSubTerms

            val contractSubTermsCount =MutableLiveData<Int>()
            // Uses the same source list as contractSubTerms: null gives 0, and a list of three
            // terms gives 3.
            contractSubTermsCount.setValue(searchRender.contractSubTerms?.size ?:0)
            this.contractSubTermCount = contractSubTermsCount

            // Nullable String fields
            val downloadAr2FormUrl = MutableLiveData<String?>()
            // The URLs are set separately from their show flags, with no link between them, so a
            // flag can be true while its URL is null.
            downloadAr2FormUrl.setValue(searchRender.downloadAr2FormUrl)
            this.downloadAr2FormUrl = downloadAr2FormUrl

            val nextTenantRentFormUrl = MutableLiveData<String?>()
            nextTenantRentFormUrl.setValue(searchRender.nextTenantRentFormUrl)
            this.nextTenantRentFormUrl = nextTenantRentFormUrl

            // Status list
            val statusList = MutableLiveData<List<Pair<String, Boolean?>>>()
            // Built from searchRender directly rather than from the LiveData fields above, so if a
            // field such as copyStatus is later given a new value, this list does not change. The
            // pdfView entry has no matching searchRender field and is fixed at true.
            statusList.setValue(
                listOf(
                    "editStatus" to searchRender.editStatus,
                    "copyStatus" to searchRender.copyStatus,
                    "pdfView" to true, // Always shown
                    "newSubTermStatus" to searchRender.newSubTermStatus,
                    "landlordSignStatus" to searchRender.landlordSignStatus,
                    "tenantSignStatus" to searchRender.tenantSignStatus,
                    "deleteStatus" to searchRender.deleteStatus,
                    "showAr2DownloadFormBtn" to searchRender.showAr2DownloadFormBtn,
                    "showNextTenantRentFormBtn" to searchRender.showNextTenantRentFormBtn
                )
            )
            // Assigned last, after every other field, but it depends on none of them, so the order
            // of these assignments does not affect its contents.
            this.statusList = statusList
        }
    }
}
