/*
 * Maps a usage-record cell layout into binding slots and hands the views to
 * CashCouponUsageRecordCellBinding, but binds no data to them. Slot 0 is the root layout, and
 * slots 1 to 9 come from the id table. setViewModel() only stores the view model, onFieldChange()
 * observes nothing, and executeBindings() just clears the dirty flags, so any view content is set
 * outside this class.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponUsageRecordCellViewModel;

import hk.com.squarefoot.app.R;

public class PaymentBonusGroupValueItem extends CashCouponUsageRecordCellBinding {

    @NonNull
    public final LinearLayout rootLayout;

    public PaymentBonusGroupValueItem(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root plus the nine ids listed in sViewsWithIds, with no included layouts.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds)); }

    public PaymentBonusGroupValueItem(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0, which matches onFieldChange() always returning false.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[7]
                , (RelativeLayout) bindings[8]
                , (TextView) bindings[9]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[2]
                , (TextView) bindings[1]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
        );
        // Slot 0 is the root. Its tag is cleared once mapping is done, and setRootTag() links this
        // binding to the view.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Only stores the view model. There is no invalidation or rebind request, so setting it
     * changes no view.
     */
    @Override
    public void setViewModel(@Nullable CashCouponUsageRecordCellViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable id 3 is the only one accepted. It goes through setViewModel(), so it also
        // triggers no rebind.
        if (3 == variableId) {
            setViewModel((CashCouponUsageRecordCellViewModel) variable);
            return true;
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 only makes hasPendingBindings() report true. executeBindings() clears it without writing to any
            // view.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Slot numbers here are the array indexes read in the constructor. For example,
     * ll_detail_order_items is slot 7, the first view passed to the base constructor, and
     * tv_detail_cash_coupon_debug is slot 9, the third.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_detail_invoice_no, 1);
        sViewsWithIds.put(R.id.tv_detail_invoice_date, 2);
        sViewsWithIds.put(R.id.tv_detail_user_id, 3);
        sViewsWithIds.put(R.id.tv_detail_total_price_include_cash_coupon, 4);
        sViewsWithIds.put(R.id.tv_detail_cash_coupon_total_used_ratio, 5);
        sViewsWithIds.put(R.id.tv_detail_detail_paid_price, 6);
        sViewsWithIds.put(R.id.ll_detail_order_items, 7);
        sViewsWithIds.put(R.id.rl_usage_record_pdf, 8);
        sViewsWithIds.put(R.id.tv_detail_cash_coupon_debug, 9);
    }
}
