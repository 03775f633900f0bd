/*
 * Handles a throttled click on a payment-scheme radio button. It shows a progress dialog, checks
 * the button, shows only the layout paired with that button, and resets every bonus checkbox to
 * the scheme's defaults. Bonus state lives in the adapter's selectedBonuses and
 * discountPercentages maps, keyed by the bonus id. The scheme choice is then reported through
 * updatePaymentSelection.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import hk.com.squarefoot.app.R
import app.model3.SchemeItem

class PaymentSchemeClickListener(
        val adapter: NewPropertiesDetailAdapter,
        val holder: NewPropertiesDetailAdapter.PaymentOptionHolder,
        val group: RadioGroup,
        val button: RadioButton,
        val scheme: SchemeItem,
        val list: List<Pair<Int, LinearLayout>>,
        val map: Map<String, CheckBox>) : ThrottledClickListener(){
    override fun onThrottledClick(v: View) {

        adapter.viewController.showFragmentProgressDialog(holder.itemView.context.resources.getString(R.string.new_property_detail_price_updating))

        group.check(button.id)
        Log.i(adapter.logTag, "radio:"+ button.id +" percentage:" + scheme.discount)

        for(item in list)
        {
            // Each pair is a radio id and its layout; only the layout whose id equals the clicked
            // button stays visible, and the rest become gone.
            item.second.visibility = (item.first == button.id).booleanToVisibleOrGone()
        }

        // A button with no entry gives null, so every checkbox is unchecked and its entries are
        // removed from both maps.
        val bonusList = holder.bonusIdsByScheme[button.id]
        Log.i(adapter.logTag,"bonusIDs:"+bonusList)
        map.forEach{
            // The checkbox map keys are bonus ids, so key "B1" gives the entry name
            // paymentSchemesBonusB1 in both adapter maps.
            val keyname = "paymentSchemesBonus${it.key}"
            val bonusItem = bonusList?.firstOrNull {item -> item.id == it.key }

            if(bonusItem == null){
                it.value.isChecked = false
                adapter.discountPercentages.remove(keyname)
                adapter.selectedBonuses.remove(keyname)
            }
            else
            {
                // A bonus of this scheme is checked only if it is marked defaultSelected, so
                // choices made under an earlier scheme are not carried over.
                if(bonusItem.defaultSelected)
                {
                    it.value.isChecked = true

                    adapter.selectedBonuses[keyname] = bonusItem.id
                    adapter.discountPercentages[keyname] = bonusItem.discount.toDouble()
                }
                else
                {
                    it.value.isChecked = false
                    adapter.discountPercentages.remove(keyname)
                    adapter.selectedBonuses.remove(keyname)
                }
            }

        }

        // Both bonus maps already reflect the new scheme when this call runs.
        adapter.updatePaymentSelection(true, "paymentSchemes", scheme.id, scheme.discount, scheme.newpropertyId)
    }

}
