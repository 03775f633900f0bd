package app.binding

import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import app.report.TransactionDataListItem
import com.google.gson.Gson
import com.mikepenz.iconics.Iconics
import com.torsavio.hse28_2.DataBinderMapperImpl
import com.torsavio.hse28_2.transactiondata.viewmodel.TransDataListCellViewModel
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TransDataListCellBindingTest {

    @Test
    fun rowShowsValuesOfItsViewModel() {
        val app = RuntimeEnvironment.getApplication()
        Iconics.init(app) // the row has IconicsTextViews; the app gets this from Iconics' content provider
        val inflater = LayoutInflater.from(app)
        val binding = DataBindingUtil.inflate<TransDataListCellBinding>(inflater, R.layout.trans_data_list_row, null, false)
        val item = Gson().fromJson("""{"price":"6,800,000","sq_price":"12,345","area":"550"}""", TransactionDataListItem::class.java)
        val keys = DataBinderMapperImpl.InnerBrLookup.KEYS
        val brViewModel = keys.keyAt((0 until keys.size()).first { keys.valueAt(it) == "TransDataListCellViewModel" })
        binding.setVariable(brViewModel, TransDataListCellViewModel(item))
        binding.executePendingBindings()
        assertEquals("6,800,000", binding.remarkText.text.toString())
        assertEquals("@12,345", binding.iconText.text.toString())
        assertEquals("550", binding.statusText.text.toString())
    }
}
