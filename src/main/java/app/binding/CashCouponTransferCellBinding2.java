/*
 * Connects a data-binding cell layout to its nine child views and a
 * CashCouponTransferCellViewModel slot. The static table gives each view ID a slot in the array
 * that mapBindings fills, with slot 0 for the root, and the constructor hands slots 1 to 9 to the
 * superclass. One dirtyFlags word, guarded by synchronized(this), ties invalidateAll,
 * hasPendingBindings and executeBindings together: invalidating sets a bit and requests a rebind,
 * and executing clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponTransferCellViewModel;

import hk.com.squarefoot.app.R;

public class CashCouponTransferCellBinding2 extends CashCouponTransferCellBinding {

    /**
     * Slot numbers here must match the casts in the three-argument constructor. For example,
     * rl_transfer_coupon fills slot 9, which is cast to RelativeLayout and passed before slot 8.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.img_contact_Avatar, 1);
        sViewsWithIds.put(R.id.tv_contact_user_id_big4, 2);
        sViewsWithIds.put(R.id.tv_contact_displayName, 3);
        sViewsWithIds.put(R.id.tv_contact_displayEAAPersonalLicence, 4);
        sViewsWithIds.put(R.id.tv_contact_phone, 5);
        sViewsWithIds.put(R.id.tv_contact_exsit_coupon, 6);
        sViewsWithIds.put(R.id.tv_contact_usage_ratio, 7);
        sViewsWithIds.put(R.id.rl_usage_ratio_edit, 8);
        sViewsWithIds.put(R.id.rl_transfer_coupon, 9);
    }

    // views
    @NonNull
    public final LinearLayout root;

    /**
     * Starts with every bit set, but the constructor's call to invalidateAll replaces it with 0x2.
     */
    public long dirtyFlags = -1L;

    public CashCouponTransferCellBinding2(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 10 slots: slot 0 for the root plus the nine indices in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    public CashCouponTransferCellBinding2(DataBindingComponent bindingComponent, View root,
                                          Object[] bindings) {
        // The 0 is the count of observed local fields, which matches onFieldChange ignoring every
        // field.
        super(bindingComponent, root, 0,
                (android.widget.ImageView)bindings[1]
                , (android.widget.RelativeLayout)bindings[9]
                , (android.widget.RelativeLayout)bindings[8]
                , (android.widget.TextView)bindings[4]
                , (android.widget.TextView)bindings[3]
                , (android.widget.TextView)bindings[6]
                , (android.widget.TextView)bindings[5]
                , (android.widget.TextView)bindings[7]
                , (android.widget.TextView)bindings[2]
        );
        this.root = (android.widget.LinearLayout) bindings[0];
        // Clears any tag left on the root; setRootTag then stores this binding on the view so it
        // can be found from the view later.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any bits set earlier are replaced by 0x2.
                dirtyFlags = 0x2L;
        }
        // Called after the lock is released, so scheduling the rebind does not hold this monitor.
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clears every bit, so hasPendingBindings returns false until the next invalidateAll.
            dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Right after construction the flags are 0x2, so this returns true.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable CashCouponTransferCellViewModel ViewModel) {
        // Stores the model in the inherited field without changing dirtyFlags or requesting a
        // rebind.
        this.cashCouponTransferCellViewModel = ViewModel;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 2 is handled, and a value of another type throws ClassCastException
        // here. Any other id returns false to show the variable was not consumed.
        if (2 == variableId) {
            setViewModel((CashCouponTransferCellViewModel) variable);
            return true;
        }
        return false;
    }
}
