package app.property.listing

import android.view.View
import android.widget.AdapterView
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.member.ViewController.ProvideApprovalViewController
import com.torsavio.hse28_2.property.model.Property.TrustBase
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref

class PropertyItemActions {


    // Gson type token for a list of string pairs
    class PairListTypeToken : TypeToken<List<Pair<String, String>>>()

    class SearchItemBinder{
        class SearchPointerClickListener(val render: SearchRender, val binder: SearchItemBinder) : ThrottledClickListener(){
            override fun onThrottledClick(v: View) {
                // A pointer is used only when its targetUrl is non-empty; a null pointer or null
                // URL counts as length 0 and falls back to the detail page.
                if ((render?.searchAppPointer?.targetUrl?.length ?: 0) > 0)
                    binder?.navigateToAppPointer(render?.searchAppPointer)?.invoke()
                else
                    binder?.navigateToDetail(render?.detail)?.invoke()
            }
        }

        class SearchPointerClickListener2(val render: SearchRender, val binder: SearchItemBinder) : ThrottledClickListener(){
            override fun onThrottledClick(v: View) {
                if ((render?.searchAppPointer?.targetUrl?.length ?: 0) > 0)
                    binder?.navigateToAppPointer(render?.searchAppPointer)?.invoke()
                else
                    binder?.navigateToDetail(render?.detail)?.invoke()
            }
        }

        class ApprovalDocClickListener(val base: TrustBase, val render: SearchRender, val actions: PropertyItemActions, val binder: SearchItemBinder) : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Does nothing when the trust base has no approval document URL; a missing ad id
                // is passed as an empty string.
                base?.approvalDocUrl?.let { docURL ->
                    val controller = ProvideApprovalViewController.newInstance(docURL, render.detail?.owner?.adId ?: "")
                    controller.attachBinder(binder)
                    // Shown through the host fragment's parent manager, so it replaces the
                    // PropertyDetail container rather than nesting inside the cell.
                    AppUtils.showFragment(R.id.PropertyDetail, controller, actions.fragment.parentFragmentManager, controller.logTag)
                }
            }
        }

        /**
         * Holds a Ref so the action can be swapped after the listener is attached; a null element
         * makes the click do nothing.
         */
        class CellPressedClickListener(val pressed: Ref.ObjectRef<(() -> Unit)?>) : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                pressed.element?.invoke()
            }
        }

        /**
         * Position indexes straight into items, so the adapter must list the same items in the
         * same order or this throws or picks the wrong id.
         */
        class SelectionChangeListener(val selected: Ref.ObjectRef<String?>, val items: List<CategoryItem2>) : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                selected.element = items[position].id
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

}
