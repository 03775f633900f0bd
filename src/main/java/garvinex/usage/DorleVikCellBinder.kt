/*
 * Pushes the string LiveData of one usage-log cell view model into the labels and layouts of a
 * PropertyDetailBinding. bind stores the view model and binding on the instance and attaches one
 * observer per field to the fragment's view lifecycle. It also keeps a closure that detaches those
 * observers, and the next bind runs it first, so a reused binder stops listening to its previous
 * view model. Each observer forwards to a companion function that reads binder.binding when a
 * value is delivered, so every update lands on the binding from the latest bind call. The footer
 * depends on both usagePlan and the view model's type, and type must already be set when usagePlan
 * is delivered.
 */
package garvinex.usage

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.binding.PropertyDetailBinding
import com.torsavio.hse28_2.basic.model.createRoundedDrawable
import hk.com.squarefoot.app.R

class DorleVikCellBinder {
    var viewModel: DorleVikCellViewModel? = null

    var binding: PropertyDetailBinding? = null
    val tag: String = "MemberDorleVikCell"
    /**
     * Captures the observers and the view model from the last bind; it is null until bind first
     * runs, so the first call removes nothing.
     */
    private var clearObservers: (() -> Unit)? = null

    /**
     * Must run while the fragment has a view, because getViewLifecycleOwner throws otherwise. The
     * observers then stop with that view, and values already set are delivered once the view
     * lifecycle is started. A null viewModel registers nothing but still replaces the stored
     * binding.
     */
    fun bind(viewModel: DorleVikCellViewModel?, binding: PropertyDetailBinding?, lifecycleOwner: Fragment) {

        // Runs before the fields are overwritten, so the old closure detaches from the previous
        // view model rather than the new one.
        clearObservers?.invoke()
        this.viewModel = viewModel
        this.binding = binding
        val userIdObserver =
            Observer<String> { garvinexLogUserid -> DorleVikCellBinder.bindUserId(this, garvinexLogUserid) }
        val usernameObserver =
            Observer<String> { garvinexLogUsername ->
                DorleVikCellBinder.bindUsername(
                    this,
                    garvinexLogUsername
                )
            }
        val remarkObserver =
            Observer<String> { garvinexLogRemark -> DorleVikCellBinder.bindRemark(this, garvinexLogRemark) }

        val actionObserver = Observer<String> { action -> DorleVikCellBinder.bindAction(this, action) }
        val referenceIdObserver = Observer<String> { reference ->
            DorleVikCellBinder.bindReferenceId(
                this,
                reference
            )
        }
        val dateObserver = Observer<String> { date -> DorleVikCellBinder.bindDate(this, date) }
        val usagePlanObserver =
            Observer<String> { usageGarvinexPlan ->
                DorleVikCellBinder.bindUsagePlan(
                    this,
                    lifecycleOwner,
                    usageGarvinexPlan
                )
            }
        val remainGarvinexPlanObserver =
            Observer<String> { usageRemainGarvinexPlan ->
                DorleVikCellBinder.bindRemainPlan(
                    this,
                    usageRemainGarvinexPlan
                )
            }


        viewModel?.userId?.observe(lifecycleOwner.getViewLifecycleOwner(), userIdObserver)
        viewModel?.username?.observe(lifecycleOwner.getViewLifecycleOwner(), usernameObserver)
        viewModel?.remark?.observe(lifecycleOwner.getViewLifecycleOwner(), remarkObserver)
        viewModel?.usagePlan?.observe(lifecycleOwner.getViewLifecycleOwner(), usagePlanObserver)
        viewModel?.remainPlan?.observe(lifecycleOwner.getViewLifecycleOwner(), remainGarvinexPlanObserver)
        viewModel?.date?.observe(lifecycleOwner.getViewLifecycleOwner(), dateObserver)
        viewModel?.action?.observe(lifecycleOwner.getViewLifecycleOwner(), actionObserver)
        viewModel?.referenceId?.observe(lifecycleOwner.getViewLifecycleOwner(), referenceIdObserver)
        // Refers to the viewModel parameter, not this.viewModel, so a later bind removes exactly
        // these observers even after the field has been reassigned.
        clearObservers = {
            viewModel?.userId?.removeObserver(userIdObserver)
            viewModel?.username?.removeObserver(usernameObserver)
            viewModel?.remark?.removeObserver(remarkObserver)
            viewModel?.usagePlan?.removeObserver(usagePlanObserver)
            viewModel?.remainPlan?.removeObserver(remainGarvinexPlanObserver)
            viewModel?.date?.removeObserver(dateObserver)
            viewModel?.action?.removeObserver(actionObserver)
            viewModel?.referenceId?.removeObserver(referenceIdObserver)
        }

    }

    companion object {
        fun bindUserId(binder: DorleVikCellBinder, garvinexLogUserid: String) {
            val binding = binder.binding
            binding?.detailLabel11?.setText(garvinexLogUserid)
        }

        fun bindUsername(binder: DorleVikCellBinder, garvinexLogUsername: String) {
            val binding = binder.binding
            binding?.detailLabel12?.setText(garvinexLogUsername)

        }

        fun bindRemark(binder: DorleVikCellBinder, garvinexLogRemark: String) {
            val binding = binder.binding
            // Whitespace-only text counts as empty: a remark of "  " trims to length 0, so
            // contentLayout is hidden while the raw text is still written to detailLabel6.
            if (garvinexLogRemark.trim().length > 0) {
                binding?.detailLabel6?.setText(garvinexLogRemark)
                binding?.contentLayout?.setVisibility(LinearLayout.VISIBLE)
            } else {
                binding?.detailLabel6?.setText(garvinexLogRemark)
                binding?.contentLayout?.setVisibility(LinearLayout.GONE)
            }

        }

        fun bindAction(binder: DorleVikCellBinder, action: String) {
            val binding = binder.binding
            binding?.detailLabel1?.setText(action)
        }

        fun bindReferenceId(binder: DorleVikCellBinder, referenceId: String) {
            val binding = binder.binding
            // Both "0" and the empty string hide labels 3, 4 and 5. Any other value, such as
            // "1234", shows all three and puts the value in detailLabel3. Hiding does not clear
            // detailLabel3, so it keeps its previous text.
            if(referenceId=="0"){
                binding?.detailLabel3?.setVisibility(LinearLayout.GONE)
                binding?.detailLabel5?.setVisibility(LinearLayout.GONE)
                binding?.detailLabel4?.setVisibility(LinearLayout.GONE)
            } else if (referenceId.length > 0) {
                binding?.detailLabel3?.setVisibility(LinearLayout.VISIBLE)
                binding?.detailLabel4?.setVisibility(LinearLayout.VISIBLE)
                binding?.detailLabel5?.setVisibility(LinearLayout.VISIBLE)
               binding?.detailLabel3?.setText(referenceId)
            } else {
                binding?.detailLabel3?.setVisibility(LinearLayout.GONE)
                binding?.detailLabel5?.setVisibility(LinearLayout.GONE)
                binding?.detailLabel4?.setVisibility(LinearLayout.GONE)
            }
        }

        fun bindDate(binder: DorleVikCellBinder, date: String) {
            val binding = binder.binding
            binding?.detailLabel2?.setText(date)
        }

        /**
         * The colour comes from the view model's current type rather than from the observed value.
         * Type itself is not observed, so a later change to type does not repaint the footer until
         * usagePlan changes too.
         */
        fun bindUsagePlan(binder: DorleVikCellBinder, fragment: Fragment, usageGarvinexPlan: String) {
            val viewModel = binder.viewModel
            val binding = binder.binding
            when(viewModel?.type?.value){
              // Types that add to the balance are shown in green, the rest in red
              "REFILL","TRANSFERADD","DIRECTADD"->{
                  binding?.detailLabel7?.setText(usageGarvinexPlan)
                  // When the fragment has no context, the let yields null and setBackground(null)
                  // removes the background instead of applying the green drawable; the red branch
                  // below behaves the same way.
                  binding?.footerLayout?.setBackground(fragment.getContext()?.let {
                      createRoundedDrawable(
                          it, 1, 10f,
                          R.color.color_Lighthse28green, R.color.color_hse28green
                      )
                  })
                  binding?.footerLayout?.setVisibility(LinearLayout.VISIBLE)
              }
              "DIRECTREDUCE","TRANSFERREDUCE","USEPACKAGE"->{
                  binding?.detailLabel7?.setText(usageGarvinexPlan)
                  binding?.footerLayout?.setBackground(fragment.getContext()?.let {
                      createRoundedDrawable(
                          it, 1, 10f,
                          R.color.color_LightRed, R.color.color_red
                      )
                  })
                  binding?.footerLayout?.setVisibility(LinearLayout.VISIBLE)
              }
              else->{
                  // An unknown, empty or null type hides the footer without touching detailLabel7,
                  // so the label keeps any earlier text.
                  binding?.footerLayout?.setVisibility(LinearLayout.GONE)
              }
            }

        }

        fun bindRemainPlan(binder: DorleVikCellBinder, usageRemainGarvinexPlan: String) {
            val binding = binder.binding
            binding?.detailLabel10?.setText(usageRemainGarvinexPlan)
        }
    }

}
