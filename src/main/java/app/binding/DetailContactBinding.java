/*
 * Binds the detail-contact list layout to a BasicViewModel and keeps its RecyclerView in step with
 * the model's items LiveData. The constructor maps the layout into an 11-slot array, hands most
 * views to ListLayoutBinding and triggers a full rebind. Changes are tracked as bits in
 * dirtyFlags. invalidateAll sets bit 0x4, and onItemsChanged sets bit 0x1 when the observed
 * LiveData reports. executeBindings takes and clears those bits under the lock, then re-reads the
 * items and passes them to ItemRecyclerBinder.setItems. setVariable is the entry point that swaps
 * in a new view model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

import hk.com.squarefoot.app.R;

import bindingadapters.ItemRecyclerBinder;

import java.util.List;

public class DetailContactBinding extends ListLayoutBinding{

    /**
     * Maps view ids to slots in the bindings array that mapBindings fills. Slots 0 to 3 are not
     * listed here, yet the constructor still reads them.
     */
    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    /**
     * Starts with every bit set, and the constructor then replaces that with 0x4 through
     * invalidateAll. A nonzero value means a rebind is pending.
     */
    public long dirtyFlags = -1L;
    @NonNull
    public final LinearLayout contactLayout;
    @Nullable
    public final ToolbarBinding toolbarBinding;

    static {
        viewIdMap.put(R.id.tv_data_not_found, 4);
        viewIdMap.put(R.id.swipeRefreshLayout, 5);
        viewIdMap.put(R.id.fl_loading, 6);
        viewIdMap.put(R.id.ll_detail_contact, 7);
        viewIdMap.put(R.id.btnTop, 8);
        viewIdMap.put(R.id.btnToLastTran, 9);
        viewIdMap.put(R.id.trans_data_detail_fragment_container, 10);
    }

    public DetailContactBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the size of the bindings array, one more than the highest slot, 10, used in
        // viewIdMap.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, viewIdMap));
    }

    public DetailContactBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 means one observable slot, slot 0, which later holds the items LiveData. The array
        // indices must line up with the slots in viewIdMap.
        super(bindingComponent, root, 1
                , (Button) bindings[9]
                , (Button) bindings[8]
                , (FrameLayout) bindings[6]
                , (RelativeLayout) bindings[0]
                , (LinearLayout) bindings[7]
                , (RecyclerView) bindings[2]
                , (SwipeRefreshLayout) bindings[5]
                , (RelativeLayout) bindings[10]
                , (TextView) bindings[4]);

        // toolbarLayout and listView come from the superclass. Their tags are cleared once the
        // views have been mapped.
        this.toolbarLayout.setTag(null);
        this.contactLayout = (LinearLayout) bindings[1];
        this.contactLayout.setTag(null);
        // The toolbar is optional: slot 3 may be null, and then toolbarBinding stays null.
        this.toolbarBinding = bindings[3] != null ? ToolbarBinding.bind((View) bindings[3]) : null;
        this.listView.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Overwrites the flags instead of adding to them. Bit 0x4 alone is enough to pass the
            // 0x7 check in executeBindings.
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
    public boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the items LiveData registered in executeBindings. Returning true makes
                // ViewDataBinding schedule a rebind.
                return onItemsChanged((MutableLiveData<List<Object>>) variable, fieldId);
        }
        return false;
    }

    public final boolean onItemsChanged(MutableLiveData<List<Object>> ViewModel_items, int fieldId) {
        // Only fieldId 0 marks the binding dirty. Other ids return false, and no rebind follows.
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
        // The flags are read and cleared together under the lock, so a change that arrives during
        // binding sets fresh bits for the next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        List<Object> ViewModelItemsGetValue = null;
        BasicViewModel viewModel = this.mViewModel;
        LiveData<List<Object>> ViewModelItems = null;

        // Any of the low three bits triggers the refresh. Example: a new list arrives,
        // onItemsChanged sets 0x1, and 0x1 & 0x7 is nonzero, so the items are re-read.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read ViewModel.items
                    ViewModelItems = viewModel.getItemsLive();
                }
                // Registers even a null LiveData, which keeps slot 0 in step with the current view
                // model, whether it was replaced or removed.
                updateLiveDataRegistration(0, ViewModelItems);

                if (ViewModelItems != null) {
                    // read ViewModel.items.getValue()
                    ViewModelItemsGetValue = ViewModelItems.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // A missing view model or LiveData reaches setItems as a null list.
            ItemRecyclerBinder.setItems(this.listView, ViewModelItemsGetValue);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 10 is handled. It stores the model and forces a full rebind, and any
        // other id returns false.
        if (10 == variableId) {
            this.mViewModel = (BasicViewModel) variable;
            invalidateAll();
            return true;
        }
        return false;
    }
}
