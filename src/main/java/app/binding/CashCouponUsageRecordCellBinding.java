/*
 * Holds the views of a cash coupon usage record cell and the view model bound to them, and leaves
 * setViewModel to a subclass that does the binding. The constructor hands the framework values to
 * ViewDataBinding and stores each view once, so the view fields stay fixed while viewModel stays
 * open for the setter.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponUsageRecordCellViewModel;

/**
 * Data binding base for a cash coupon usage record cell, bound to a
 * {@link CashCouponUsageRecordCellViewModel}.
 */
public abstract class CashCouponUsageRecordCellBinding extends ViewDataBinding {

@Bindable
public CashCouponUsageRecordCellViewModel viewModel;
@NonNull
public final LinearLayout rowContainer;
@NonNull
public final RelativeLayout detailLayout;
@NonNull
public final TextView dateText;
@NonNull
public final TextView typeText;
@NonNull
public final TextView amountText;
@NonNull
public final TextView balanceText;
@NonNull
public final TextView remarkText;
@NonNull
public final TextView statusText;
@NonNull
public final TextView codeText;

    // The constructor for receiving ViewDataBinding values
    public CashCouponUsageRecordCellBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            LinearLayout rowContainer,
            RelativeLayout detailLayout,
            TextView dateText,
            TextView typeText,
            TextView amountText,
            TextView balanceText,
            TextView remarkText,
            TextView statusText,
            TextView codeText
      ) {
        // localFieldCount tells ViewDataBinding how many observable sources a subclass may
        // register.
        super(bindingComponent, root, localFieldCount);
        // Arguments are stored in parameter order. Seven of them are TextViews in a row, so a
        // caller that swaps two would still compile but bind the wrong views.
        this.rowContainer = rowContainer;
        this.detailLayout = detailLayout;
        this.dateText = dateText;
        this.typeText = typeText;
        this.amountText = amountText;
        this.balanceText = balanceText;
        this.remarkText = remarkText;
        this.statusText = statusText;
        this.codeText = codeText;
    }

/**
 * The annotation allows null, so subclasses receive a cleared view model through this same call.
 */
public abstract void setViewModel(@Nullable CashCouponUsageRecordCellViewModel viewModel);

}
