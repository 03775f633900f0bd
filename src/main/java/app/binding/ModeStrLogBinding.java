/*
 * Binds a change-log cell view model to two text views: the status LiveData feeds secondText and
 * the logId LiveData feeds thirdText. Setters and LiveData callbacks only set bits in mDirtyFlags
 * and request a rebind. executeBindings later takes and clears those bits under the lock,
 * re-registers observers and writes only the texts whose bits are set. Bit 0x1 marks a logId
 * change, 0x2 a status change, 0x4 a new view model and 0x8 a full invalidation.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.changelog.cell.ChangeLogCellViewModel;

import hk.com.squarefoot.app.R;

public class ModeStrLogBinding extends PropertyBindingBase {

    /**
     * Puts the tv_modeStrLog view into slot 3 of the array that mapBindings fills; the table is
     * static and shared by every instance.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
    	sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_modeStrLog, 3);
    }
    // views
    @NonNull
    public final LinearLayout rootContainer;
    /**
     * Starts with every bit set, but the constructor's call to invalidateAll replaces it with 0x8
     * before any binding runs.
     */
    public long mDirtyFlags = -1;

    public ModeStrLogBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers views from the root into a four-slot array, filling slot 3 through
        // the id table above; the second constructor then unpacks that array.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    public ModeStrLogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root0
            , Object[] bindings) {
        // The 2 matches the two observed LiveData slots, 0 for logId and 1 for status, used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root0, 2
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[1]
        );
        this.rootContainer = (LinearLayout) bindings[0];
        // Tags are cleared only on the root and on the two texts this class writes, once
        // mapBindings has found them.
        this.rootContainer.setTag(null);
        this.secondText.setTag(null);
        this.thirdText.setTag(null);

        setRootTag(root0);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and zeroing under the same lock that the setters use means a change
        // arriving mid-run sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelLogIdGetValue = null;
        ChangeLogCellViewModel viewModel = this.viewModel;
        java.lang.String viewModelStatusGetValue = null;

        if ((dirtyFlags & 0xfL) != 0) {

            // read viewModel.logId.getValue()
            if ((dirtyFlags & 0xdL) != 0) {
                // Mask 0xd is logId's bit plus 0x4 and 0x8. If only status changed, the flags are
                // 0x2, and 0x2 & 0xd is 0, so logId is neither re-read nor re-registered.
                androidx.lifecycle.LiveData viewModelLogId = null;
                if (viewModel != null) {
                    viewModelLogId = viewModel.getLogId();
                }
                // Moves the slot 0 observer onto the current LiveData, which matters after the
                // view model has been replaced; with no view model the value stays null.
                updateLiveDataRegistration(0, viewModelLogId);


                if (viewModelLogId != null) {
                    viewModelLogIdGetValue = (String) viewModelLogId.getValue();
                }
            }
            // read viewModel.status.getValue()
            if ((dirtyFlags & 0xeL) != 0) {
                androidx.lifecycle.LiveData viewModelStatus = null;
                if (viewModel != null) {
                    viewModelStatus = viewModel.getStatus();
                }
                updateLiveDataRegistration(1, viewModelStatus);


                if (viewModelStatus != null) {
                    viewModelStatusGetValue = (String) viewModelStatus.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xeL) != 0) {
            // Texts are written only after all reads, each guarded by the same mask as its read,
            // so a view is touched only when its source may have changed.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondText, viewModelStatusGetValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.thirdText, viewModelLogIdGetValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the 0x4 that setViewModel has just set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x8 alone already matches both masks, so dropping the other
            // bits loses nothing.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration, 0 for logId and 1 for
        // status; any other slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangeLogId((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1:
                return onChangeStatus((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeLogId(androidx.lifecycle.MutableLiveData<String> ViewModelLogId, int fieldId) {
        // Only field id 0 marks logId dirty; any other id leaves the flags alone and returns
        // false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeStatus(androidx.lifecycle.MutableLiveData<String> ViewModelStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ChangeLogCellViewModel Viewmodel) {
        super.viewModel = Viewmodel;
        // mark dirty
        synchronized (this) {
            // 0x4 is in both masks, so a new view model re-reads both values and moves both
            // observers.
            mDirtyFlags |= 0x4L;
        }
        // notify observers of the view model property
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, so the caller knows the variable was not handled here.
        if (13 == variableId) {
            setViewModel((ChangeLogCellViewModel) variable);
            return true;
        }
        return false;
    }
}
