/*
 * Concrete data binding for a simple list screen, extending BankOffersListBinding. It resolves six
 * views from the inflated layout, then keeps the RecyclerView's contents in step with a view
 * model's items LiveData through ListBindingAdapterKt.bindSimpleData. Its view model uses property
 * id 14. Each change marks dirtyFlags under this object's lock, and executeBindings consumes the
 * flags.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.simplelist.ListBindingAdapterKt;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

import hk.com.squarefoot.app.R;

public class ListTableBinding extends BankOffersListBinding {

    /**
     * Only slots 2 to 5 come from ids. Slots 0 and 1, the list root and the RecyclerView, are
     * found through their tags, giving six entries in all.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_data_not_found, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 4);
        sViewsWithIds.put(R.id.btnTop, 5);
    }

    public ListTableBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    public ListTableBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There is one observed local field, the items LiveData in slot 0. The order of the view
        // arguments is fixed by BankOffersListBinding's constructor.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        this.listTable.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // dirtyFlags starts as all ones from its initializer and is reset here to 0x4. That value
        // still passes the 0x7 test, so the first bind loads the list.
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
        // 14 is the id setVariable checks, so binding the view model by variable id reaches this
        // same method.
        notifyPropertyChanged(14);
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
        // Taking and zeroing the flags under the lock lets a LiveData update that arrives during
        // binding set a new bit and schedule another pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.util.List<java.lang.Object> itemsValuesValue = null;
        java.util.List<java.lang.Object> itemsValues = null;
        androidx.lifecycle.LiveData<java.util.List<java.lang.Object>> itemsLive = null;
        com.torsavio.hse28_2.basic.viewmodel.BasicViewModel viewModel = this.vm;

        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    itemsLive = viewModel.getItemsLive();
                }
                // Re-registering on every pass moves observation to whichever LiveData the current
                // view model returns, or drops it when there is none.
                updateLiveDataRegistration(0, itemsLive);
                if (itemsLive != null) {
                    itemsValues = itemsLive.getValue();
                }
                itemsValuesValue = itemsValues;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // itemsValuesValue is null when the view model, its LiveData or the LiveData's value
            // is missing, and bindSimpleData receives that null.
            ListBindingAdapterKt.bindSimpleData(this.recyclerView, itemsValuesValue);
        }
    }
    // dirty flags: 0x1 items live data, 0x2 view model, 0x4 full rebind
    public  long dirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (14 == variableId) {
            setViewModel((BasicViewModel) variable);
            return true;
        }
        return false;
    }
}
