/*
 * Binds a list screen and feeds the view model's itemsLive list into the RecyclerView through
 * CommentListBindings.bindComments. Setting the model, invalidating, or a change to the observed
 * LiveData sets bits in mDirtyFlags and requests a rebind. executeBindings takes and clears those
 * bits under the lock, re-registers the LiveData observer and pushes its current value. Local
 * field 0 is that LiveData, and both onFieldChange and updateLiveDataRegistration refer to it.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavio.hse28_2.basic.controller.commentlist.CommentListBindings;
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

import hk.com.squarefoot.app.R;

import java.util.List;

public class CheckMsgTableBindingImpl extends BasicViewBinding {

    /**
     * Maps layout ids to slots 2 to 6 of the array built by mapBindings; slots 0 and 1 are the
     * root and the RecyclerView, whose tags the constructor clears.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    @NonNull
    public final LinearLayout mboundView0;
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 4.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_check_msg_table_view, 2);
        sViewsWithIds.put(R.id.check_msg_fragment_container, 3);
        sViewsWithIds.put(R.id.listTable, 4);
        sViewsWithIds.put(R.id.tv_data_not_found, 5);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 6);
    }

    public CheckMsgTableBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    public CheckMsgTableBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Declares one local field, the items LiveData at id 0; a null slot 2 leaves the toolbar
        // binding null instead of failing.
        super(bindingComponent, root, 1
                , (RelativeLayout) bindings[3]
                , (RelativeLayout) bindings[4]
                , (RecyclerView) bindings[1]
                , (SwipeRefreshLayout) bindings[6]
                , bindings[2] != null ? ToolbarBinding.bind((android.view.View) bindings[2]) : null
                , (TextView) bindings[5]
        );
        mboundView0 = (LinearLayout) bindings[0];
        mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable BasicViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags = mDirtyFlags | 2;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so pending bits are replaced by the all-bindings bit;
            // executeBindings masks with 0x7, so 4 alone still triggers the full pass.
            mDirtyFlags = 4;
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onItemsChanged((androidx.lifecycle.MutableLiveData<List<Object>>) object, fieldId);
        }
        return false;
    }

    public final boolean onItemsChanged(androidx.lifecycle.MutableLiveData<List<Object>> ItemsLive, int fieldId) {
        // Only field id 0, a change of the LiveData's value, marks the items dirty; other ids
        // return false and cause no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Clearing under the same lock means a change that arrives during this pass sets fresh
            // bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<List<Object>> viewModelItemsLiveItems = null;
        java.util.List<java.lang.Object> viewModelItemsLiveItemsGet = null;
        final BasicViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x7L) != 0) {

            // read viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // read viewModel.itemsLive
            viewModelItemsLiveItems = null;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelItemsLiveItems = viewModel.getItemsLive();
            }

            // Runs on every pass so the observer follows whichever LiveData the current view model
            // returns; with a null model the LiveData passed here is null.
            updateLiveDataRegistration(0, viewModelItemsLiveItems);


            if (viewModelItemsLiveItems != null) {
                viewModelItemsLiveItemsGet = viewModelItemsLiveItems.getValue();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The list is null when the model, its LiveData or the LiveData's value is null, and
            // bindComments then receives that null.
            CommentListBindings.bindComments(this.recyclerView, viewModelItemsLiveItemsGet);
        }
    }
    // dirty flag mapping
    // flag 0 (0x1L): viewModel.itemsLive
    // flag 1 (0x2L): viewModel
    // flag 2 (0x4L): all bindings

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable id 12 is the id setViewModel reports through notifyPropertyChanged; any other
        // id returns false.
        if (12 == variableId) {
            setViewModel((BasicViewModel) variable);
            return true;
        }
        return false;
    }
}
