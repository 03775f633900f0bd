/*
 * Pushes the view model's items LiveData into rvList through ItemRecyclerBinder.setItems. A
 * variable change or a LiveData emission sets bits in dirtyFlags. executeBindings takes and clears
 * those bits, re-observes the LiveData and passes its current value. Unlike BasicListBinding, the
 * view model arrives only through setVariable with id 11, which stores it and invalidates
 * everything instead of setting a single bit.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

import hk.com.squarefoot.app.R;

import java.util.List;

import bindingadapters.ItemRecyclerBinder;

public class FrameListBinding extends BasicRecyclerBinding {

    @Nullable
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        // Slots 2 to 5. Slot 0 (rootFrame) and slot 1 (rvList) are not listed here.
        viewIds.put(R.id.tv_data_not_found, 2);
        viewIds.put(R.id.swipeRefreshLayout, 3);
        viewIds.put(R.id.fl_loading, 4);
        viewIds.put(R.id.btnTop, 5);
    }

    @NonNull
    public final android.widget.FrameLayout rootFrame;

    /**
     * onItemsChanged sets 0x1 and invalidateAll sets 0x4. Starting at -1 keeps hasPendingBindings
     * true until the first pass.
     */
    public long dirtyFlags = -1L;

    public FrameListBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIds));
    }

    public FrameListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field: the items LiveData at local id 0.
        super(bindingComponent, root, 1
                , (android.widget.Button) bindings[5]
                , (android.widget.FrameLayout) bindings[4]
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
                , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3]
                , (android.widget.TextView) bindings[2]
        );
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.rvList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Because the flags are taken and cleared under the lock, a change marked after this
            // point sets fresh bits and causes another pass rather than being lost.
            this.dirtyFlags = 0;
        }
        BasicViewModel viewModel = this.mViewModel;
        java.util.List<java.lang.Object> viewModelItems = null;

        if ((dirtyFlags & 0x7L) != 0) {
            androidx.lifecycle.LiveData<List<Object>> viewModelItemsLive = null;
            if (viewModel != null) {
                // read viewModel.items
                viewModelItemsLive = viewModel.getItemsLive();
            }
            // Registering again on every pass moves the observer when the view model or its
            // LiveData object changes. A null argument leaves no LiveData observed.
            updateLiveDataRegistration(0, viewModelItemsLive);


            if (viewModelItemsLive != null) {
                // read viewModel.items.getValue()
                viewModelItems = viewModelItemsLive.getValue();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // viewModelItems is null when the view model, its LiveData or the current value is
            // null, and it is passed on as null.
            ItemRecyclerBinder.setItems(this.rvList, viewModelItems);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onItemsChanged((androidx.lifecycle.MutableLiveData<List<Object>>) object, fieldId);
            }
        }
        return false;
    }

    public final boolean onItemsChanged(androidx.lifecycle.MutableLiveData<List<Object>> ViewModelItems, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (11 == variableId) {
            this.mViewModel = (BasicViewModel) variable;
            // invalidateAll overwrites dirtyFlags with 0x4 and requests a rebind, so the next pass
            // reads the new view model.
            invalidateAll();
            return true;
        }
        return false;
    }
}
