package com.torsavio.hse28_2.propertyagreement.viewModel

import app.agreement.AgreementListItem
import app.agreement.ContractSubTerm
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData as r_2

/**
 * Cell state for one agreement row, copied once from agreementListItem.searchRender at
 * construction; the action lambdas are optional and may be assigned later.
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
    var contractAddress: r_2<String> = r_2()
    /**
     * Each r_2 field is replaced by a new instance in init, so anything observing one must
     * subscribe only after construction.
     */
    var contractEnd: r_2<String> = r_2()
    var contractId: r_2<String> = r_2()
    var contractPrice: r_2<String> = r_2()
    var contractStart: r_2<String> = r_2()
    var contractStatus: r_2<String> = r_2()
    var contractType: r_2<String> = r_2()
    var contractSubTermsAttachMaxPics: r_2<Int?> = r_2()
    var contractSubTermCount: r_2<Int> = r_2()

    var copyStatus: r_2<Boolean?> = r_2()
    var editStatus: r_2<Boolean?> = r_2()
    var landlordSignStatus: r_2<Boolean?> = r_2()
    var newSubTermStatus: r_2<Boolean?> = r_2()


    var tenantSignStatus: r_2<Boolean?> = r_2()
    var deleteStatus: r_2<Boolean?> = r_2()
    var showAr2DownloadFormBtn: r_2<Boolean?> = r_2()
    var showNextTenantRentFormBtn: r_2<Boolean?> = r_2()
    var statusList: r_2<List<Pair<String, Boolean?>>> = r_2()
    var contractSubTerms: r_2<List<ContractSubTerm>> = r_2()
    var downloadAr2FormUrl: r_2<String?> = r_2()
    var nextTenantRentFormUrl: r_2<String?> = r_2()
    var isFirstTermTenancyAgreement: r_2<Boolean?> = r_2()
    var isSecondTermTenancyAgreement: r_2<Boolean?> = r_2()

    /**
     * When searchRender is null, every field keeps its initial empty r_2 instance, so observers
     * see no value rather than a default.
     */
    init {
        // Initialize LiveData from agreementListItem.searchRender
        agreementListItem.searchRender?.let { searchRender ->
            // Simple string fields
            val contractAddress = r_2<String>()
            contractAddress.setValue(searchRender.contractAddress)
            this.contractAddress = contractAddress

            val contractEnd = r_2<String>()
            contractEnd.setValue(searchRender.contractEnd)
            this.contractEnd = contractEnd

            val contractId = r_2<String>()
            contractId.setValue(searchRender.contractId)
            this.contractId = contractId

            // Split contractPrice
            val splitRegex = arrayOf("(")
            // The price is split on the literal "(" character, not a regex pattern. For "8000
            // (incl. mgmt)" the shown price becomes "8000 " with the trailing space kept.
            val priceParts = searchRender.contractPrice.split(*splitRegex, ignoreCase = false)
            // split always returns at least one element, even for an empty string or text with no
            // "(", so this branch is always taken and the else branch is never reached.
            if (priceParts.size > 0) {
                val splitPrice = r_2<String>()
                splitPrice.setValue(priceParts[0])
                this.contractPrice = splitPrice
            } else {
                val contractPrice = r_2<String>()
                contractPrice.setValue(searchRender.contractPrice)
                this.contractPrice = contractPrice
            }

            val contractStart = r_2<String>()
            contractStart.setValue(searchRender.contractStart)
            this.contractStart = contractStart

            val contractStatus = r_2<String>()
            contractStatus.setValue(searchRender.contractStatus)
            this.contractStatus = contractStatus

            val contractType = r_2<String>()
            contractType.setValue(searchRender.contractType)
            this.contractType = contractType

            val attachMaxPics = r_2<Int?>()
            attachMaxPics.setValue(searchRender.contractSubTermsAttachMaxPics)
            this.contractSubTermsAttachMaxPics = attachMaxPics

            // Boolean fields
            val copyStatus = r_2<Boolean?>()
            copyStatus.setValue(searchRender.copyStatus)
            this.copyStatus = copyStatus

            val editStatus = r_2<Boolean?>()
            editStatus.setValue(searchRender.editStatus)
            this.editStatus = editStatus

            val newSubTermStatus = r_2<Boolean?>()
            newSubTermStatus.setValue(searchRender.newSubTermStatus)
            this.newSubTermStatus = newSubTermStatus

            val landlordSignStatus = r_2<Boolean?>()
            landlordSignStatus.setValue(searchRender.landlordSignStatus)
            this.landlordSignStatus = landlordSignStatus

            val tenantSignStatus = r_2<Boolean?>()
            tenantSignStatus.setValue(searchRender.tenantSignStatus)
            this.tenantSignStatus = tenantSignStatus

            val deleteStatus = r_2<Boolean?>()
            deleteStatus.setValue(searchRender.deleteStatus)
            this.deleteStatus = deleteStatus

            val showAr2DownloadFormBtn = r_2<Boolean?>()
            showAr2DownloadFormBtn.setValue(searchRender.showAr2DownloadFormBtn)
            this.showAr2DownloadFormBtn = showAr2DownloadFormBtn

            val showNextTenantRentFormBtn = r_2<Boolean?>()
            showNextTenantRentFormBtn.setValue(searchRender.showNextTenantRentFormBtn)
            this.showNextTenantRentFormBtn = showNextTenantRentFormBtn

            // Tenancy term flags
            val isFirstTermTenancyAgreement = r_2<Boolean?>()
            // Both tenancy term flags are copied as given, so both may be null, and nothing here
            // stops them from being true at the same time.
            isFirstTermTenancyAgreement.setValue(searchRender.isFirstTermTenancyAgreement)
            this.isFirstTermTenancyAgreement = isFirstTermTenancyAgreement
            val isSecondTermTenancyAgreement = r_2<Boolean?>()
            isSecondTermTenancyAgreement.setValue(searchRender.isSecondTermTenancyAgreement)
            this.isSecondTermTenancyAgreement = isSecondTermTenancyAgreement



            // List field
            val contractSubTerms = r_2<List<ContractSubTerm>>()
            // A null sub-term list is stored as an empty list, so observers of contractSubTerms
            // never receive null from this path.
            contractSubTerms.setValue(searchRender.contractSubTerms ?: emptyList())
            this.contractSubTerms = contractSubTerms

            val contractSubTermsCount =r_2<Int>()
            // The count is derived separately from the same source. A null list gives 0 and three
            // sub-terms give 3, which stays equal to the size of the list stored above.
            contractSubTermsCount.setValue(searchRender.contractSubTerms?.size ?:0)
            this.contractSubTermCount = contractSubTermsCount

            // Nullable String fields
            val downloadAr2FormUrl = r_2<String?>()
            downloadAr2FormUrl.setValue(searchRender.downloadAr2FormUrl)
            this.downloadAr2FormUrl = downloadAr2FormUrl

            val nextTenantRentFormUrl = r_2<String?>()
            nextTenantRentFormUrl.setValue(searchRender.nextTenantRentFormUrl)
            this.nextTenantRentFormUrl = nextTenantRentFormUrl

            // Status list
            val statusList = r_2<List<Pair<String, Boolean?>>>()
            // The order of this list sets the order of the status entries. Keys are plain strings
            // that consumers must match exactly, so renaming one here breaks the lookup.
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
            this.statusList = statusList
        }
    }
}
