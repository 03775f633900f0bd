/*
 * Feeds the items list from a BasicViewModel into the recycler view through
 * BindingAdapters.setChangelogs, using a dirty-flag word to decide when to rebind. Setting the
 * view model or invalidating sets bits and requests a rebind. A value change on the observed
 * LiveData reaches onFieldChange and sets bit 1. executeBindings takes and clears the flags under
 * the lock, registers the current LiveData as local field 0, reads its value and pushes it to the
 * list. The lock on this guards only mDirtyFlags, so a bit set by an observer is not lost while a
 * pass is running.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.property.listing.BindingAdapters;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

import hk.com.squarefoot.app.R;

import java.util.List;

/**
 * Data binding that feeds the items of a {@link BasicViewModel} to the recycler view.
 */
public class BasicListBindingImpl extends BasicViewModelBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the array that mapBindings fills. Slots 2 to 5 listed
        // here are the ones the second constructor casts to the text, progress bar, swipe layout
        // and button.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_data_not_found, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 4);
        sViewsWithIds.put(R.id.btnTop, 5);
    }

    /**
     * Starts with every bit set, so hasPendingBindings reports true before the first pass. Bit 1
     * marks a LiveData change, bit 2 a new view model and bit 4 a full invalidate.
     */
    public long mDirtyFlags = -1L;
    @Override
    public void setViewModel(@Nullable BasicViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // OR keeps bits that are already pending, so a LiveData change raised just before this
            // call still counts.
            mDirtyFlags |= 2L;
        }
        // Uses the same id 5 that setVariable routes to this setter.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of OR-ing. executeBindings tests all three bits together with mask
            // 7, so any nonzero value leads to the same full rebind.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the items LiveData registered in executeBindings. Changes from
                // any other local field return false and mark nothing.
                return onChangeViewModelItemsLive((MutableLiveData<List<Object>>) object, fieldId);
        }
        return false;
    }

    public final boolean onChangeViewModelItemsLive(MutableLiveData<List<Object>> viewModelItemsLive, int fieldId) {
        // Only field id 0, the change of the whole value, marks the binding dirty.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 1L;
            }
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void executeBindings() {
        LiveData<List<Object>> viewModelItemsLive = null;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the lock means a bit set after this point starts a new pass instead
            // of vanishing.
            mDirtyFlags = 0L;
        }
        BasicViewModel viewModel = this.viewModel;

        long dirtyBits = dirtyFlags & 7L;
        List<Object> viewModelItems = null;
        if (dirtyBits != 0L) {


            if (viewModel != null) {
                // read viewModel.itemsLive
                viewModelItemsLive = viewModel.getItemsLive();
            }
            // Runs even when the view model is null, so the registration for field 0 is replaced
            // with null at that point.
            updateLiveDataRegistration(0, viewModelItemsLive);


            if (viewModelItemsLive != null) {
                // read viewModel.itemsLive.value
                viewModelItems = viewModelItemsLive.getValue();
            }
        }
        // Any of bits 1, 2 or 4 pushes the list. For example, a LiveData change alone gives flags
        // 1, and 1 & 7 = 1. The list is null if the view model or its value is null.
        if ((dirtyFlags & 7L) != 0) {

            BindingAdapters.setChangelogs(this.recyclerView, viewModelItems);
        }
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

    public BasicListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, indices 0 to 5, which the next constructor casts to its views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    public BasicListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] lockAndBindings) {
        // The 1 is the local field count, matching the single LiveData observed as field 0.
        super(bindingComponent, root, 1
            , (Button) lockAndBindings[5]
            , (RelativeLayout) lockAndBindings[0]
            , (ProgressBar) lockAndBindings[3]
            , (RecyclerView) lockAndBindings[1]
            , (SwipeRefreshLayout) lockAndBindings[4]
            , (TextView) lockAndBindings[2]
            );
        this.layoutContainer.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Sets flag 4, so the first pass binds whatever view model is present by then.
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other variable id is declined with false.
        if (5 == variableId) {
            setViewModel((BasicViewModel) variable);
            return true;
        }
        return false;
    }
}
