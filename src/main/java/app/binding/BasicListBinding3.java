/*
 * Binds a list screen to a view model: the constructor maps the layout's views into slots for the
 * base class, and executeBindings pushes the current value of the view model's items LiveData into
 * the recycler view. invalidateAll, setViewModel and an items change each set a bit in mDirtyFlags
 * under a lock. executeBindings takes and clears those bits, re-registers the LiveData observer in
 * slot 0, and rebinds when any bit was set.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BasicListBinding3 extends BasicListBinding2 {

    /**
     * Gives each view ID its index in the array from mapBindings; indexes 0 and 1, cast to the
     * root container and the recycler view in the constructor, have no entry here.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(hk.com.squarefoot.app.R.id.tv_data_not_found, 2);
        sViewsWithIds.put(hk.com.squarefoot.app.R.id.progressBar, 3);
        sViewsWithIds.put(hk.com.squarefoot.app.R.id.swipeRefreshLayout, 4);
        sViewsWithIds.put(hk.com.squarefoot.app.R.id.btnTop, 5);
    }
    // 0x1: view model items changed, 0x2: view model set, 0x4: full rebind requested
    public long mDirtyFlags = -1L;

    public BasicListBinding3(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    public BasicListBinding3(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields, matching the single slot 0 used for the items
        // LiveData.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        this.listContainer.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing; executeBindings treats the three bits alike, so
                // replacing other pending bits changes nothing.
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
    public void setViewModel(@Nullable com.torsavio.hse28_2.basic.viewmodel.BasicViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // 1 is the viewModel variable ID, the same one setVariable accepts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onItemsChanged((androidx.lifecycle.MutableLiveData<java.util.List<java.lang.Object>>) object, fieldId);
        }
        return false;
    }
    public final boolean onItemsChanged(androidx.lifecycle.MutableLiveData<java.util.List<java.lang.Object>> ViewModelItems, int fieldId) {
        // Only fieldId 0, a new value for the whole LiveData, marks the list dirty; returning true
        // asks for a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing in one locked step means a change that lands mid-bind sets a fresh
        // bit and schedules another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData ViewModelItemsGetValue = null;
        com.torsavio.hse28_2.basic.viewmodel.BasicViewModel viewModel = this.mViewModel;
        java.util.List<java.lang.Object> ViewModelItemsGet = null;

        // Example: setViewModel leaves 0x2, and 0x2 & 0x7 = 2, so the items are read again; a
        // later LiveData update sets 0x1 and takes the same path.
        if ((dirtyFlags & 0x7L) != 0) {


            if (viewModel != null) {
                // read viewModel.items
                ViewModelItemsGetValue = viewModel.getItemsLive();
            }
            // Re-registering on each pass makes slot 0 follow the current view model's LiveData;
            // with no view model, null is passed and the old observer is dropped.
            updateLiveDataRegistration(0, ViewModelItemsGetValue);


            if (ViewModelItemsGetValue != null) {
                // read viewModel.items.getValue()
                ViewModelItemsGet = (java.util.List<java.lang.Object>) ViewModelItemsGetValue.getValue();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Receives null when there is no view model or the LiveData holds no value.
            app.property.listing.BindingAdapters2Kt.bindPropertyItems(this.recyclerView, ViewModelItemsGet);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (1 == variableId) {
            setViewModel((com.torsavio.hse28_2.basic.viewmodel.BasicViewModel) variable);
            return true;
        }
        return false;
    }
}
