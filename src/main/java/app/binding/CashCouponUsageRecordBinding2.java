/*
 * Concrete data binding for the cash coupon usage record screen. It resolves its views by index
 * from the inflated layout, then keeps the RecyclerView in step with the view model's items
 * LiveData. setViewModel, a LiveData change and invalidateAll each set a bit in dirtyFlags and
 * request a rebind. executeBindings later clears the bits, re-registers the LiveData observer and
 * passes the current list to UsageRecordBindings.setUsageRecordItems. Every access to dirtyFlags
 * is made while holding this object's lock.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.binding2.UsageRecordBindings;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

import hk.com.squarefoot.app.R;

public class CashCouponUsageRecordBinding2 extends CashCouponUsageRecordBinding {

    /**
     * Maps layout ids to slots in the bindings array. Slots 0 to 2 are not listed here and are
     * found through their tags instead, so the array holds 11 entries (indices 0 to 10).
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tool_bar_simple, 3);
        sViewsWithIds.put(R.id.rl_cash_coupon_usage_record_fragment_container, 4);
        sViewsWithIds.put(R.id.listTable, 5);
        sViewsWithIds.put(R.id.tv_data_not_found, 6);
        sViewsWithIds.put(R.id.progressBar, 7);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 8);
        sViewsWithIds.put(R.id.btnTop, 9);
        sViewsWithIds.put(R.id.fl_loading, 10);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout llTop;
    @NonNull
    public final android.widget.LinearLayout llBottom;

    public CashCouponUsageRecordBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }
    public CashCouponUsageRecordBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, matching the single LiveData slot 0 used
        // in executeBindings. bindings[3] holds an included toolbar root, so it is wrapped with
        // ToolbarBinding.bind only when present.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[9]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.ProgressBar) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.RelativeLayout) bindings[4]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[8]
            , (bindings[3] != null) ? ToolbarBinding.bind((android.view.View) bindings[3]) : null
            , (android.widget.TextView) bindings[6]
            );
        this.llTop = (android.widget.LinearLayout) bindings[0];
        this.llTop.setTag(null);
        this.llBottom = (android.widget.LinearLayout) bindings[1];
        this.llBottom.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // This runs after the field initializers, so dirtyFlags goes from all ones to 0x4 and the
        // first executeBindings still loads the list.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable BasicViewModel ViewModel) {
        this.vm = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        // Property id 3 is the id setVariable accepts, so a generic setVariable call ends in this
        // same method.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelItemsLive((androidx.lifecycle.MutableLiveData<java.util.List<java.lang.Object>>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModelItemsLive(androidx.lifecycle.MutableLiveData<java.util.List<java.lang.Object>> ViewModelItemsLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags under the lock means a change that arrives mid-bind
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.util.List<java.lang.Object> itemsValuesValue = null;
        java.util.List<java.lang.Object> itemsValues = null;
        androidx.lifecycle.LiveData<java.util.List<java.lang.Object>> itemsLive = null;
        com.torsavio.hse28_2.basic.viewmodel.BasicViewModel viewModel = this.vm;

        // 0x7 covers all three flag bits, so a LiveData update alone (0x1 & 0x7 = 1) reloads the
        // list just as a new view model (0x2) does.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    itemsLive = viewModel.getItemsLive();
                }
                // This is called even when viewModel is null, so slot 0 stops observing the
                // previous view model's LiveData.
                updateLiveDataRegistration(0, itemsLive);
                if (itemsLive != null) {
                    itemsValues = itemsLive.getValue();
                }
                itemsValuesValue = itemsValues;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The list may be null here, when there is no view model, no LiveData or no value yet.
            UsageRecordBindings.setUsageRecordItems(this.recyclerView, itemsValuesValue);
        }
    }
    // dirty flags: 0x1 items live data, 0x2 view model, 0x4 full rebind
    public  long dirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (3 == variableId) {
            setViewModel((BasicViewModel) variable);
            return true;
        }
        return false;
    }
}
