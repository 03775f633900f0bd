package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponUsageRecordCellViewModel;

import hk.com.squarefoot.app.R;

/**
 * Data binding for a cash coupon usage record row. The row has no binding expressions:
 * CashCouponUsageRecordCellBinder writes its texts, so this class only finds the views and holds
 * the view model.
 */
public class CashCouponUsageRecordCellBinding2 extends CashCouponUsageRecordCellBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_order_items, 1);
        sViewsWithIds.put(R.id.rl_invoice_preview, 2);
        sViewsWithIds.put(R.id.tv_debug, 3);
        sViewsWithIds.put(R.id.tv_cash_coupon_used, 4);
        sViewsWithIds.put(R.id.tv_paid_price, 5);
        sViewsWithIds.put(R.id.tv_invoice_date, 6);
        sViewsWithIds.put(R.id.tv_invoice_no, 7);
        sViewsWithIds.put(R.id.tv_total_amount, 8);
        sViewsWithIds.put(R.id.tv_user_id, 9);
    }
    // 0x1: view model set, 0x2: full rebind requested
    public long mDirtyFlags = -1L;
    @NonNull
    public final LinearLayout rootLayout;

    public CashCouponUsageRecordCellBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }
    public CashCouponUsageRecordCellBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (RelativeLayout) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void setViewModel(@Nullable CashCouponUsageRecordCellViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (3 == variableId) {
            setViewModel((CashCouponUsageRecordCellViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
