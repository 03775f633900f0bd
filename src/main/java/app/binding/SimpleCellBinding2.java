/*
 * Binds a simple list cell to a SimpleCellViewModel by copying its SearchTitle and SearchDesc
 * LiveData strings into two text views. setViewModel, a change in either LiveData and
 * invalidateAll each mark bits in mDirtyFlags and request a rebind. executeBindings reads and
 * clears those bits and updates only the texts whose bits are set. setVariable passes the view
 * model in under variable id 13.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.torsavio.hse28_2.simple.viewmodel.SimpleCellViewModel;

import hk.com.squarefoot.app.R;

public class SimpleCellBinding2 extends SimpleCellBinding {

    /**
     * Supplies slots 3 to 5 of the bindings array; slot 0 is the root and slots 1 and 2 are the
     * two expression-bound text views.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.img_item_photo, 3);
        sViewsWithIds.put(R.id.fl_youtube, 4);
        sViewsWithIds.put(R.id.toggleButton_fav, 5);
    }
    @NonNull
    public final android.widget.LinearLayout rootLayout;

    public SimpleCellBinding2(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 is the slot count, indices 0 to 5, which must cover every index the next
        // constructor casts.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    public SimpleCellBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observed LiveData slots, matching ids 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ToggleButton) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    // Invalidate all binding expressions and request a re-render.
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x8 alone is enough to force a full pass, because both masks in executeBindings
            // contain it.
            mDirtyFlags = 0x8L;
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
    public void setViewModel(@Nullable SimpleCellViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 lies in both 0xd and 0xe, so replacing the view model re-reads both LiveData
            // values.
            mDirtyFlags |= 0x4L;
        }
        // Uses the same variable id, 13, that setVariable accepts.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSearchTitle((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeSearchDesc((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeSearchTitle(MutableLiveData<String> SearchTitle, int fieldId) {
        // Only fieldId 0, a change of the LiveData value, counts; returning true is what makes the
        // base class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSearchDesc(MutableLiveData<String> SearchDesc, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the bits inside the lock means any change made during this pass sets fresh
            // bits and triggers another pass.
            mDirtyFlags = 0;
        }
        java.lang.String searchTitleGet = null;
        androidx.lifecycle.LiveData<String> searchTitle = null;
        com.torsavio.hse28_2.simple.viewmodel.SimpleCellViewModel viewModel = this.mViewModel;
        androidx.lifecycle.LiveData<String> searchDesc = null;
        java.lang.String searchDescGet = null;

        // 0xd is 0x1 | 0x4 | 0x8. For example, a SearchTitle change leaves flags at 0x1, so 0x1 &
        // 0xd runs this block and 0x1 & 0xe is 0, which skips the SearchDesc block.
        if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    // read viewModel.SearchTitle
                    searchTitle = viewModel.getSearchTitle();
                }
                // Moves the slot 0 observer to the current LiveData; null, when there is no view
                // model, removes the old observer and leaves the value null.
                updateLiveDataRegistration(0, searchTitle);

                if (searchTitle != null) {
                    // read viewModel.SearchTitle.get()
                    searchTitleGet = searchTitle.getValue();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.SearchDesc
                    searchDesc = viewModel.getSearchDesc();
                }
                updateLiveDataRegistration(1, searchDesc);

                if (searchDesc != null) {
                    // read viewModel.SearchDesc.get()
                    searchDescGet = searchDesc.getValue();
                }
        }
        // Each write uses the same mask as the read of the value it writes, so a view is only
        // touched when its value was read.
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, searchDescGet);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, searchTitleGet);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.SearchTitle
        flag 1 (0x2L): viewModel.SearchDesc
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any other id, so the caller can tell the variable was not taken.
        if (13 == variableId) {
            setViewModel((SimpleCellViewModel) variable);
            return true;
        }
        return false;
    }
}
