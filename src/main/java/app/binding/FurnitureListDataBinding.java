/*
 * Binds a swipe-to-refresh list screen to a BasicViewModel. setVariable stores the model and
 * invalidates the binding. executeBindings then reads the model's items LiveData, registers it as
 * observed field 0, and hands its current list to bindPropertyItems for the RecyclerView. A later
 * change to that LiveData reaches onFieldChange, which sets bit 0x1 so the next pass pushes the
 * new list.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

import app.property.listing.BindingAdapters2Kt;
import hk.com.squarefoot.app.R;

import java.util.List;

public class FurnitureListDataBinding extends SwipeRecyclerBinding {
    @Nullable
    public static final SparseIntArray sIdsMap = new SparseIntArray();

    // Bit 0x1: items changed; 0x4: rebind everything.
    public long mDirtyFlags = -1L;

    static {
        sIdsMap.put(R.id.tv_data_not_found, 2);
        sIdsMap.put(R.id.swipeRefreshLayout, 3);
        sIdsMap.put(R.id.btnTop, 4);
        sIdsMap.put(R.id.btnSort, 5);
    }

    public FurnitureListDataBinding(@Nullable DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 6, null, sIdsMap));
    }

    public FurnitureListDataBinding(DataBindingComponent component, View view, Object[] monitors) {
        // The 1 is the number of observed LiveData fields, which matches local field id 0 in
        // onFieldChange.
        super(component, view, 1
              , (Button) monitors[5]
              , (Button) monitors[4]
              , (RelativeLayout) monitors[0]
              , (RecyclerView) monitors[1]
              , (SwipeRefreshLayout) monitors[3]
              , (TextView) monitors[2]
            );
        this.emptyLayout.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(view);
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the items LiveData registered in executeBindings. Any other id
                // is not observed.
                return onChangeModelItems((androidx.lifecycle.MutableLiveData<List<Object>>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeModelItems(androidx.lifecycle.MutableLiveData<List<Object>> ModelItems, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveData<List<Object>> ModelItems = null;
        List<Object> RecyclerViewViewModelItems = null;
        com.torsavio.hse28_2.basic.viewmodel.BasicViewModel ViewModel = mViewModel;

        // Mask 0x7 covers both the item bit and the full-rebind bit, so either a changed list or a
        // new view model reruns this block.
        if ((dirtyFlags & 0x7L) != 0) {



                if (ViewModel != null) {
                    // read ViewModel.items
                    ModelItems = ViewModel.getItemsLive();
                }
                // Registration runs even when ModelItems is null. That drops any earlier LiveData
                // from slot 0, so a previous model's list stops triggering rebinds.
                updateLiveDataRegistration(0, ModelItems);


            if (ModelItems != null) {
                // read ViewModel.items.getValue()
                RecyclerViewViewModelItems = ModelItems.getValue();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Receives null when there is no model or the LiveData has no value yet.
            BindingAdapters2Kt.bindPropertyItems(this.recyclerView, RecyclerViewViewModelItems);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 9 is the viewModel variable. Invalidating everything makes the next executeBindings
        // re-read items from the new model.
        if (9 == variableId) {
            this.mViewModel = (BasicViewModel) variable;
            invalidateAll();
            return true;
        }
        return false;
    }
}
