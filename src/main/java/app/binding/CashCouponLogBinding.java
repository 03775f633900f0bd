/*
 * Binds a cash coupon log cell to a CashCouponLogCellViewModel by copying two LiveData<String>
 * values into two text views. Setting the view model, a change in either LiveData, or
 * invalidateAll each sets a bit in mDirtyFlags and asks for a rebind. executeBindings then takes
 * those bits, reads only the values whose bits are set and writes them to the views. setVariable
 * passes the view model in under variable id 13.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponLogCellViewModel;

import hk.com.squarefoot.app.R;

public class CashCouponLogBinding extends CashCouponLogCellBinding  {

    /**
     * Maps layout ids to slots 3 to 8 of the bindings array; slot 0 is the root and slots 1 and 2
     * are the two expression-bound text views, which are not listed here.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ll_usage, 3);
        sViewsWithIds.put(R.id.tv_usage, 4);
        sViewsWithIds.put(R.id.ll_transfer, 5);
        sViewsWithIds.put(R.id.tv_transfer, 6);
        sViewsWithIds.put(R.id.tv_remark, 7);
        sViewsWithIds.put(R.id.tv_transfer_cash_coupon, 8);
    }
    @NonNull
    public final android.widget.LinearLayout rootLayout;

    public CashCouponLogBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 9 is the slot count (indices 0 to 8) and must cover every index the next constructor
        // reads.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    public CashCouponLogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observed local fields, matching ids 0 and 1 in onFieldChange; each
        // cast must match the view type in that slot or construction throws ClassCastException.
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.balanceText.setTag(null);
        this.referenceText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    // Invalidate all binding expressions and request a re-render.
    public void invalidateAll() {
        synchronized(this) {
            // A plain assignment is enough, because bit 0x8 is in both masks that executeBindings
            // tests.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable CashCouponLogCellViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is in both 0xd and 0xe, so a new view model refreshes both texts.
            mDirtyFlags |= 0x4L;
        }
        // Uses the same variable id, 13, that setVariable accepts.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUsageActionDesc((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeUsageTime((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeUsageActionDesc(MutableLiveData<String> UsageActionDesc, int fieldId) {
        // fieldId 0 means the LiveData value changed; returning true lets the base class schedule
        // a rebind, and returning false ignores the change.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeUsageTime(MutableLiveData<String> UsageTime, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives during this pass
            // sets new bits for the next pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String usageActionDescGet = null;
        androidx.lifecycle.LiveData<String> usageActionDesc = null;
        com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponLogCellViewModel viewModel = this.mViewModel;
        androidx.lifecycle.LiveData<String> usageTime = null;
        java.lang.String usageTimeGet = null;

        // 0xd is 0x1 | 0x4 | 0x8. For example, when only UsageTime changed the flags are 0x2, so
        // 0x2 & 0xd is 0 and this block is skipped, while 0x2 & 0xe is nonzero and only the time
        // block runs.
        if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    // read viewModel.UsageActionDesc
                    usageActionDesc = viewModel.getUsageActionDesc();
                }
                // Points the slot 0 observer at the current LiveData; with no view model it gets
                // null, which drops the old registration, and the text receives null.
                updateLiveDataRegistration(0, usageActionDesc);

                if (usageActionDesc != null) {
                    // read viewModel.UsageActionDesc.get()
                    usageActionDescGet = usageActionDesc.getValue();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.UsageTime
                    usageTime = viewModel.getUsageTime();
                }
                updateLiveDataRegistration(1, usageTime);

                if (usageTime != null) {
                    // read viewModel.UsageTime.get()
                    usageTimeGet = usageTime.getValue();
                }
        }
        // The views are written only after both reads, under the same masks that guarded those
        // reads.
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.balanceText, usageActionDescGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.referenceText, usageTimeGet);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.UsageActionDesc
        flag 1 (0x2L): viewModel.UsageTime
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, meaning this binding has no such variable.
        if (13 == variableId) {
            setViewModel((CashCouponLogCellViewModel) variable);
            return true;
        }
        return false;
    }
}
