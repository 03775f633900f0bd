/*
 * Feeds the view model's items LiveData into the RecyclerView rvList. A caller sets the view model
 * through setViewModel or setVariable; each change sets bits in dirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits, re-registers the LiveData observer and passes
 * the current list to EstateRecyclerBinder.bindNews. When the LiveData emits, onFieldChange routes
 * the event to onItemsChanged, which sets its own bit so the next pass rebinds.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

import hk.com.squarefoot.app.R;

import java.util.List;

public class BasicListBinding extends BasicListFragmentBinding2  {

    /**
     * Maps layout ids to slots 2 to 5 of the bindings array. Slots 0 and 1, read as listTable and
     * rvList, are not listed here.
     */
    @Nullable
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.tv_data_not_found, 2);
        viewIds.put(R.id.progressBar, 3);
        viewIds.put(R.id.swipeRefreshLayout, 4);
        viewIds.put(R.id.btnTop, 5);
    }

    /**
     * Bits are 0x1 for an items LiveData change, 0x2 for a replaced view model and 0x4 for full
     * invalidation. Starting at -1 sets every bit, so hasPendingBindings is true before the first
     * pass.
     */
    public long dirtyFlags = -1L;

    public BasicListBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, matching indices 0 to 5 read by the other constructor.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIds));
    }

    public BasicListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 gives the base class one observed field: the LiveData registered at local id 0 in
        // executeBindings.
        super(bindingComponent, root, 1
                , (android.widget.Button) bindings[5]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.ProgressBar) bindings[3]
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
                , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
                , (android.widget.TextView) bindings[2]
        );
        this.listTable.setTag(null);
        this.rvList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public void setViewModel(@Nullable BasicViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Set under the lock because executeBindings reads and clears dirtyFlags under the
            // same lock.
            dirtyFlags |= 0x2L;
        }
        // 8 is the same id that setVariable accepts for the view model.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BasicViewModel viewModel = this.mViewModel;
        java.util.List<java.lang.Object> viewModelItems = null;

        // Any of the three bits triggers a full rebind. For example, setViewModel leaves 0x2, and
        // 0x2 & 0x7 is nonzero.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.lifecycle.LiveData<List<Object>> viewModelItemsLive = null;
            if (viewModel != null) {
                // read viewModel.items
                viewModelItemsLive = viewModel.getItemsLive();
            }
            // Moves the id-0 observer to the current LiveData. With a null view model this passes
            // null, and bindNews then receives a null list.
            updateLiveDataRegistration(0, viewModelItemsLive);


            if (viewModelItemsLive != null) {
                // read viewModel.items.getValue()
                viewModelItems = viewModelItemsLive.getValue();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            com.torsavio.hse28_2.news.Controller.EstateRecyclerBinder.bindNews(this.rvList, viewModelItems);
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
            // Assigns rather than ORs, replacing any pending bits with 0x4, which the 0x7 mask
            // still treats as a reason to rebind.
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
            // fieldId 0 is the only change type handled. Other ids return false and leave
            // dirtyFlags unchanged.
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
        if (8 == variableId) {
            setViewModel((BasicViewModel) variable);
            return true;
        }
        return false;
    }
}
