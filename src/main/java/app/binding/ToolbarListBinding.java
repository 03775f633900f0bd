/*
 * Binds a list screen to a view model by passing the current value of its items LiveData to
 * LogItemsBindings.setLogItems together with one bound view. mDirtyFlags holds three bits: 0x1 for
 * a change in the items LiveData, 0x2 for a new view model and 0x4 for a full refresh.
 * onFieldChange, setVm and invalidateAll set bits and request a rebind. executeBindings copies and
 * clears the mask under the lock, and because both of its checks use 0x7, any set bit rereads the
 * items and passes them on.
 */
package app.binding;

import app.binding2.LogItemsBindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

import hk.com.squarefoot.app.R;

import java.util.List;

public class ToolbarListBinding extends CashCouponViewControllerBinding {

    /**
     * Slots 3 to 10 are found by view id; slots 0, 1 and 2 are left for the tagged root, inner
     * layout and list.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tool_bar_simple, 3);
        sViewsWithIds.put(R.id.listTable, 4);
        sViewsWithIds.put(R.id.tv_data_not_found, 5);
        sViewsWithIds.put(R.id.progressBar, 6);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 7);
        sViewsWithIds.put(R.id.btnTop, 8);
        sViewsWithIds.put(R.id.fl_loading, 9);
        sViewsWithIds.put(R.id.fl_cash_coupon_purchaser_fragment_container, 10);
    }
    @NonNull
    public final FrameLayout mboundView0;
    @NonNull
    public final LinearLayout mboundView1;

    public ToolbarListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Scans the root's view tree into an 11-slot array, indices 0 to 10, before the array
        // constructor casts each slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }
    public ToolbarListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the single observed value, the items LiveData. Slot 3 holds an included toolbar
        // that is wrapped through ToolbarBinding.bind, and it becomes null when the slot is empty.
        super(bindingComponent, root, 1
            , (Button) bindings[8]
            , (FrameLayout) bindings[10]
            , (FrameLayout) bindings[9]
            , (RelativeLayout) bindings[4]
            , (ProgressBar) bindings[6]
            , (RecyclerView) bindings[2]
            , (SwipeRefreshLayout) bindings[7]
            , bindings[3] != null ? ToolbarBinding.bind((View) bindings[3]) : null
            , (TextView) bindings[5]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        // Clears the tags on the root, the inner layout and the view that later receives the
        // items; setRootTag then ties the root to this binding.
        this.mboundView1.setTag(null);
        this.productMessageContractRequest.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the mask with the full-refresh bit only, which 0x7 in executeBindings always
     * matches.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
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
    public boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // Local field 0 is the items LiveData registered in executeBindings. Any other id returns
        // false and marks nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelItemsLive((androidx.lifecycle.MutableLiveData<List<Object>>) variable, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 sets bit 0x1 and returns true so a rebind follows; any other field id is
     * ignored.
     */
    public final boolean onChangeViewModelItemsLive(androidx.lifecycle.MutableLiveData<List<Object>> ViewModelItemsLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setVm(@Nullable BasicViewModel ViewModel) {
        this.mVm = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        // Copying and zeroing the mask inside one lock means a change arriving during this pass
        // gets its own later pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<List<Object>> viewModelItemsLive = null;
        List<Object> viewModelItemsLiveGet = null;
        BasicViewModel viewModel = mVm;

        // Any of the three bits passes this mask. A null model or a null LiveData leaves the items
        // null.
        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.itemsLive
                    viewModelItemsLive = viewModel.getItemsLive();
                }
                // Registers even when the LiveData is null, which replaces or drops the observer
                // on a previous model's list.
                updateLiveDataRegistration(0, viewModelItemsLive);


                if (viewModelItemsLive != null) {
                    // read viewModel.itemsLive.get()
                    viewModelItemsLiveGet = viewModelItemsLive.getValue();
                }
        }
        // Same mask as above, so setLogItems runs on every pass that had any bit set, including
        // passes where the items are null.
        if ((dirtyFlags & 0x7L) != 0) {

            LogItemsBindings.setLogItems(this.productMessageContractRequest, viewModelItemsLiveGet);
        }
    }
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.itemsLive
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable id 4 is the view model, matching the property id announced by setVm; any other
        // id returns false.
        if (4 == variableId) {
            setVm((BasicViewModel) variable);
            return true;
        }
        return false;
    }
}
