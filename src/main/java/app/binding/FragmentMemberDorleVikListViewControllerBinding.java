/*
 * Binds a member list screen whose recycler view shows the list held in the view model's items
 * LiveData. Setters and LiveData callbacks set bits in dirtyFlags under this object's lock and
 * request a rebind. executeBindings then takes and clears the bits, re-subscribes to the LiveData
 * and pushes its current value to DorleVikBindingAdapter.bindDorleVik.
 */
package app.binding;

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

import app.usage.DorleVikBindingAdapter;

public class FragmentMemberDorleVikListViewControllerBinding extends BasicViewModelBinding2 {
    @Nullable
    public static final SparseIntArray viewsWithIds;
    
    @NonNull
    public final FrameLayout rootFrame;
    
    @NonNull
    public final LinearLayout contentLayout;
    
    /**
     * Bit 0x1 marks a list change, 0x2 a new view model and 0x4 a full invalidation; the -1 set in
     * the constructor is replaced by invalidateAll before any binding runs.
     */
    public long dirtyFlags;
    
    public FragmentMemberDorleVikListViewControllerBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Collects nine views into the bindings array: indexes 3 to 8 by the IDs in viewsWithIds,
        // and the others by their binding tags.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, (SparseIntArray)FragmentMemberDorleVikListViewControllerBinding.viewsWithIds));
    }
    
    public FragmentMemberDorleVikListViewControllerBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Index 3 is the included toolbar root, which is wrapped in ToolbarBinding only when
        // present; otherwise null is passed.
        super(bindingComponent, root, 1, (((Button)bindings[8])), ((RelativeLayout)bindings[4]), ((bindings[3] != null) ? ToolbarBinding.bind((View)bindings[3]) : null), ((ProgressBar)bindings[6]), ((RecyclerView)bindings[2]), ((SwipeRefreshLayout)bindings[7]), ((TextView)bindings[5]));
        this.dirtyFlags = -1L;
        (this.rootFrame = (FrameLayout)bindings[0]).setTag((Object)null);
        (this.contentLayout = (LinearLayout)bindings[1]).setTag((Object)null);
        this.recyclerView.setTag((Object)null);
        this.setRootTag(root);
        // Leaves only bit 0x4 set, so the first executeBindings reads the view model's LiveData
        // even before any setter runs.
        this.invalidateAll();
    }
    
    @Override
    public void setViewModel(@Nullable final BasicViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(7);
        super.requestRebind();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }
    
    /**
     * Only field ID 0 counts as a list change; it sets bit 0x1 and returns true, which makes the
     * framework schedule a rebind.
     */
    public final boolean onChangeItemsLive(final androidx.lifecycle.MutableLiveData<List<Object>> itemsLive, final int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    this.dirtyFlags |= 0x1L;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0: {
                return this.onChangeItemsLive((androidx.lifecycle.MutableLiveData<List<Object>>)object, fieldId);
            }
            default: {
                return false;
            }
        }
    }
    
    @Override
    public void executeBindings() {
        long dirtyFlags = 0L;
        final long dirtyFlags2 = 0L;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final BasicViewModel viewModel = this.mViewModel;
        List<Object> list = null;
        // dirtyFlags2 is always 0, so this test and the one below pass whenever any of the three
        // bits was set; flags of 0x1 after a list update re-read the same LiveData.
        if ((dirtyFlags & 0x7L) != dirtyFlags2) {
            androidx.lifecycle.LiveData<List<Object>> itemsLive;
            if (viewModel != null) {
                itemsLive = (androidx.lifecycle.LiveData<List<Object>>)viewModel.getItemsLive();
            }
            else {
                itemsLive = null;
            }
            // Local field 0 links later LiveData updates to onFieldChange; registering null when
            // there is no view model drops the previous subscription.
            this.updateLiveDataRegistration(0, itemsLive);
            if (itemsLive != null) {
                list = itemsLive.getValue();
            }
        }
        if ((dirtyFlags & 0x7L) != 0x0L) {
            // The adapter receives null when there is no view model or when the LiveData holds no
            // value.
            DorleVikBindingAdapter.bindDorleVik(this.recyclerView, (List)list);
        }
    }
    
    static {
        (viewsWithIds = new SparseIntArray()).put(R.id.member_garvinex_usage_toolbar, 3);
        // Each index must match the cast in the three-argument constructor; for example, 8 is cast
        // to Button and 4 to RelativeLayout.
        FragmentMemberDorleVikListViewControllerBinding.viewsWithIds.put(R.id.listTable, 4);
        FragmentMemberDorleVikListViewControllerBinding.viewsWithIds.put(R.id.tv_data_not_found, 5);
        FragmentMemberDorleVikListViewControllerBinding.viewsWithIds.put(R.id.progressBar, 6);
        FragmentMemberDorleVikListViewControllerBinding.viewsWithIds.put(R.id.swipeRefreshLayout, 7);
        FragmentMemberDorleVikListViewControllerBinding.viewsWithIds.put(R.id.btnTop, 8);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable ID 7 is the view model; any other ID returns false and changes nothing.
        if (7 == variableId) {
            setViewModel((BasicViewModel) variable);
            return true;
        }
        return false;
    }
}
