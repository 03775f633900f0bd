/*
 * Binds a three-part menu for location, size and price; each part has a layout, a label and a
 * divider, and all are handed to SyroLioBindingBase. The layout declares no variables and observes
 * nothing, so its only state is the dirty mask. invalidateAll sets the mask, hasPendingBindings
 * reports it, and executeBindings just clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import hk.com.squarefoot.app.R;

public class SyroLioMenuBinding extends SyroLioBindingBase {

    /**
     * Maps the nine menu views to slots 1 to 9 in groups of three (layout, label, divider) for
     * location, size and price. Slot 0 is the root.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rv_syroLio_main_menu_loc, 1);
        sViewsWithIds.put(R.id.tv_syroLio_menu_loc, 2);
        sViewsWithIds.put(R.id.v_menu_one, 3);
        sViewsWithIds.put(R.id.rv_syroLio_main_menu_size, 4);
        sViewsWithIds.put(R.id.tv_syroLio_menu_size, 5);
        sViewsWithIds.put(R.id.v_menu_two, 6);
        sViewsWithIds.put(R.id.rv_syroLio_main_menu_price, 7);
        sViewsWithIds.put(R.id.tv_syroLio_menu_price, 8);
        sViewsWithIds.put(R.id.v_menu_three, 9);
    }
    public SyroLioMenuBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots cover the root plus the nine id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }
    public SyroLioMenuBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observer slots because nothing is observed. The arguments follow the base's
        // parameter order, grouped by type, so their indexes do not run in sequence; for example,
        // the price layout from slot 7 is the second argument.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[6]
            );
        this.detailsLayout.setTag(null);
        setRootTag(root);
        // Leaves the mask at 0x1, so hasPendingBindings returns true until executeBindings first
        // runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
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

    /**
     * There are no observed fields, so every callback is ignored and none triggers a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // There is nothing to write to the views; clearing the mask under the lock only ends the
        // pending state.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout declares no variables.
        return false;
    }
}
