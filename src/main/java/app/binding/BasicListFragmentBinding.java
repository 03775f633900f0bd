/*
 * Binds a list screen to a BasicViewModel: it observes the items LiveData the model exposes and
 * pushes each current list into the RecyclerView through TransferItemsBindings.setTransferItems.
 * Its state is a bit mask of dirty flags, guarded by synchronizing on the binding. setViewModel,
 * invalidateAll and the LiveData callback set bits and request a rebind; executeBindings takes and
 * clears the mask, re-reads the view model and applies the list. The toolbar, loading,
 * empty-state, top-button and container views are resolved once in the constructor and handed to
 * ListBindingBase.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

import hk.com.squarefoot.app.R;

import java.util.List;

import app.binding2.TransferItemsBindings;

public class BasicListFragmentBinding extends ListBindingBase {

    /**
     * Maps layout ids to slots in the bindings array. Slots 0 to 2 (outer frame, inner layout,
     * list) have no entry here; the constructor clears their tags after lookup.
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
        sViewsWithIds.put(R.id.fl_cash_coupon_transfer_fragment_container, 10);
    }
    // views
    @NonNull
    public final android.widget.FrameLayout flRoot;
    @NonNull
    public final android.widget.LinearLayout llRoot;

    /**
     * Local field 0 is the items LiveData registered in executeBindings. Returning true tells
     * ViewDataBinding the change needs a rebind; false means the callback is ignored.
     */
    @Override
    public boolean onFieldChange(final int mLocalFieldId, final Object object, final int fieldId) {
        switch (mLocalFieldId) {
            case 0 :
                return onItemsChanged((androidx.lifecycle.MutableLiveData<List<Object>>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, the whole-value change a LiveData reports, sets flag 0x1. Any other field id
     * leaves the flags untouched and returns false.
     */
    public final boolean onItemsChanged(androidx.lifecycle.MutableLiveData<List<Object>> ViewModelItemsLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    public BasicListFragmentBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 11-slot array because 10 is the highest slot in sViewsWithIds. This
        // constructor then delegates to the one below, so the array is built only once.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }
    public BasicListFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 as the local field count because only the items LiveData is observed. The
        // toolbar slot is wrapped in ToolbarBinding only when the view exists; otherwise the base
        // receives null.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[8]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.ProgressBar) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[7]
            , bindings[3] != null ? ToolbarBinding.bind((android.view.View) bindings[3]) : null
            , (android.widget.TextView) bindings[5]
            );
        this.flRoot = (android.widget.FrameLayout) bindings[0];
        this.flRoot.setTag(null);
        this.llRoot = (android.widget.LinearLayout) bindings[1];
        this.llRoot.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Leaves only flag 0x4 set. That flag passes the 0x7 mask in executeBindings, so the first
        // pass reads the view model and fills the list.
        invalidateAll();
    }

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
    public void setViewModel(@Nullable BasicViewModel ViewModel) {
        // Flag 0x2 makes the next pass call getItemsLive again. Id 2 in notifyPropertyChanged is
        // the same id that setVariable maps to the view model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and resets the mask under the lock, so a flag set by another change after this
        // point starts another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List<java.lang.Object> itemsValue = null;
        androidx.lifecycle.LiveData<java.util.List<java.lang.Object>> ViewModelItemsLiveData = null;
        BasicViewModel viewModel = this.mViewModel;

        // Any of the three flags triggers a re-read. After setViewModel the mask holds 0x2; since
        // 0x2 & 0x7 is nonzero, the new model's LiveData is observed and its list applied.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.itemsLive
                    ViewModelItemsLiveData = viewModel.getItemsLive();
                }
                // Re-registering slot 0 on every pass moves observation to the current LiveData.
                // With a null view model the slot is registered with null, observation of the old
                // LiveData stops, and a null list goes to setTransferItems.
                updateLiveDataRegistration(0, ViewModelItemsLiveData);

                if (ViewModelItemsLiveData != null) {
                    // read the current value of viewModel.itemsLive
                    itemsValue = ViewModelItemsLiveData.getValue();
                }
        }
        // Uses the same mask as the read above, so the list is pushed on every pass that read it,
        // even if its value did not change.
        if ((dirtyFlags & 0x7L) != 0) {
            TransferItemsBindings.setTransferItems(this.recyclerView, itemsValue);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.itemsLive
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 2, the view model, is accepted; any other id returns false so the
        // caller knows this layout has no such variable.
        if (2 == variableId) {
            setViewModel((BasicViewModel) variable);
            return true;
        }
        return false;
    }
}
