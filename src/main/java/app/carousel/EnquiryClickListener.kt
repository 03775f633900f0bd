/*
 * Handles a throttled click by building an enquiry input form for a service apartment. The form is
 * filled from the apartment detail, its room types, the enquiry header text, the title and the
 * chosen price range's detailId. The form then replaces the content of
 * syroLio_detail_fragment_container through the controller's parentFragmentManager.
 */
package app.carousel

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_DataModel
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_ViewController
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.serviceaptment.model.syrolio.ApartmentDetail
import com.torsavio.hse28_2.serviceaptment.model.syrolio.RoomTypePriceRange
import hk.com.squarefoot.app.R

class EnquiryClickListener(
    private val fragment: ListingFragment,
    private val detail: ApartmentDetail,
    private val title: String,
    private val priceRange: RoomTypePriceRange,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val inputForm = InputForm_ViewController()
        inputForm.action = InputForm_DataModel.ACTION.EnquiryServiceApartme
        inputForm.application = InputForm_DataModel.APPLICATION.SyroLio
        // A missing id or name is passed on as an empty string rather than null.
        inputForm.adId = detail.id ?: ""
        inputForm.title = detail.detailName ?: ""
        if ((fragment.selectedStayDay?.length ?: 0) > 0) {
            inputForm.filterKey = fragment.selectedStayDay
        }
        inputForm.customLabelText = detail.enquiryForm?.headerStr
        inputForm.syroLioRoomTypes = detail.roomTypeItems
        inputForm.filterKey = title
        inputForm.preselectedValue = priceRange.detailId
        // This listener replaces the container's content in the parent fragment manager; the media
        // listeners instead call showFragment on the child manager.
        replaceFragment(
            R.id.syroLio_detail_fragment_container,
            inputForm,
            fragment.controller.parentFragmentManager,
        )
    }
}
