/*
 * Abstract data-binding base for a coupon log cell. It holds two linear layouts, six text views
 * and the bindable view model, and leaves applying the model to a concrete subclass through
 * setViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponLogCellViewModel;

public abstract class CashCouponLogCellBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final LinearLayout footerLayout;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final TextView amountText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView remarkText;
    @NonNull
    public final TextView balanceText;
    @NonNull
    public final TextView referenceText;

    @Bindable
    public CashCouponLogCellViewModel mViewModel;

    /**
     * The first three arguments go straight to ViewDataBinding; the eight views are stored as
     * passed and, being final, stay the same for the binding's lifetime.
     */
    public CashCouponLogCellBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout contentLayout, LinearLayout footerLayout, TextView dateText, TextView amountText, TextView statusText, TextView remarkText, TextView balanceText, TextView referenceText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.dateText = dateText;
        this.amountText = amountText;
        this.statusText = statusText;
        this.remarkText = remarkText;
        this.balanceText = balanceText;
        this.referenceText = referenceText;
    }

    /**
     * Accepts null, as the annotation allows, so a cell can be unbound from its model.
     */
    public abstract void setViewModel(@Nullable CashCouponLogCellViewModel viewModel);
}
