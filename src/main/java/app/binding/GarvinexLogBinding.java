/*
 * Keeps ten text labels in step with ten String LiveData values read from a DorleVikCellViewModel.
 * The constructors collect the layout's views through ViewDataBinding.mapBindings and hand them to
 * PropertyDetailBinding, then invalidateAll marks everything dirty and schedules a first pass.
 * Setting the view model, or a change in any observed LiveData, ORs a bit into mDirtyFlags under
 * this object's lock and requests a rebind. executeBindings later takes and clears those bits,
 * re-reads only the values they cover, renews the observers and writes each value to its label.
 * Bits 0x1 to 0x200 stand for the LiveData in observer slots 0 to 9, 0x400 for the view model and
 * 0x800 for a full invalidation.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import hk.com.squarefoot.app.R;
import garvinex.usage.DorleVikCellViewModel;

/**
 * The detail label fields, the two layouts and mViewModel are inherited from
 * PropertyDetailBinding, since none is declared here; this class adds only rootLayout and the
 * logic that fills the labels.
 */
public class GarvinexLogBinding extends PropertyDetailBinding {

    // views that have an id but no binding expression, mapped to their binding index
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // These four views have ids but no bound values, so they take slots 11 to 14 after slots 0
        // to 10. The mapped array therefore needs 15 entries, which matches the count passed to
        // mapBindings.
        sViewsWithIds.put(R.id.tv_garvinex_log_referenceId_left, 11);
        sViewsWithIds.put(R.id.tv_garvinex_log_referenceId_right, 12);
        sViewsWithIds.put(R.id.ll_garvinex_log_remark, 13);
        sViewsWithIds.put(R.id.ll_garvinex_log_usageGarvinexPlan, 14);
    }
    // views
    @NonNull
    public final LinearLayout rootLayout;

    public GarvinexLogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root once and returns a 15-slot array that the other
        // constructor reads by fixed index. A smaller count would make those index reads fall out
        // of range.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
    }
    public GarvinexLogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 10 is the number of observer slots. It matches indices 0 to 9 used by
        // updateLiveDataRegistration and onFieldChange. Each cast takes one view out of the mapped
        // array by its slot.
        super(bindingComponent, root, 10
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.LinearLayout) bindings[14]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[1]);

        // Slot 0 of the mapped array is the layout root.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tags that mapBindings used to find the root and the ten bound labels.
        // setRootTag then associates this binding with root.
        this.rootLayout.setTag(null);
        this.detailLabel1.setTag(null);
        this.detailLabel7.setTag(null);
        this.detailLabel9.setTag(null);
        this.detailLabel10.setTag(null);
        this.detailLabel12.setTag(null);
        this.detailLabel11.setTag(null);
        this.detailLabel2.setTag(null);
        this.detailLabel6.setTag(null);
        this.detailLabel3.setTag(null);
        this.detailLabel8.setTag(null);
        setRootTag(root);
        // Runs after the field initializer for mDirtyFlags, so the all-ones start value is
        // replaced by 0x800 and the first binding pass is scheduled.
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable DorleVikCellViewModel viewModel) {
        // Stored before the dirty bit is set, so that executeBindings, which reads mViewModel,
        // sees the new model.
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x400 is part of every per-value mask in executeBindings. A new view model
            // therefore re-reads all ten LiveData and moves each observer onto the new model's
            // objects.
            mDirtyFlags |= 0x400L;
        }
        // Raises the change under id 13, the same id that setVariable accepts.
        notifyPropertyChanged(13);
        // Schedules a pass of executeBindings instead of writing the labels at once.
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int index, Object localFieldObject, int fieldId) {
        // Called when the LiveData observed in slot index changes, and each slot goes to one
        // onChangeItem method that sets its bit. Returning true makes the binding request a
        // rebind. An index outside 0 to 9 returns false, and nothing is scheduled.
        switch (index) {
            case 0 : {
                return onChangeItem0((androidx.lifecycle.MutableLiveData<String>) localFieldObject, fieldId);
            }
            case 1 : {
                return onChangeItem1((androidx.lifecycle.MutableLiveData<String>) localFieldObject, fieldId);
            }
            case 2 : {
                return onChangeItem2((androidx.lifecycle.MutableLiveData<String>) localFieldObject, fieldId);
            }
            case 3 : {
                return onChangeItem3((androidx.lifecycle.MutableLiveData<String>) localFieldObject, fieldId);
            }
            case 4 : {
                return onChangeItem4((androidx.lifecycle.MutableLiveData<String>) localFieldObject, fieldId);
            }
            case 5 : {
                return onChangeItem5((androidx.lifecycle.MutableLiveData<String>) localFieldObject, fieldId);
            }
            case 6 : {
                return onChangeItem6((androidx.lifecycle.MutableLiveData<String>) localFieldObject, fieldId);
            }
            case 7 : {
                return onChangeItem7((androidx.lifecycle.MutableLiveData<String>) localFieldObject, fieldId);
            }
            case 8 : {
                return onChangeItem8((androidx.lifecycle.MutableLiveData<String>) localFieldObject, fieldId);
            }
            case 9 : {
                return onChangeItem9((androidx.lifecycle.MutableLiveData<String>) localFieldObject, fieldId);
            }
        }
        return false;
    }
    public final boolean onChangeItem0(androidx.lifecycle.MutableLiveData<String> ViewModelLogUsageAmount, int fieldId) {
        // Only fieldId 0 counts as a change, and any other id returns false without marking
        // anything. For example, the amount LiveData in slot 0 changing sets bit 0x1, which the
        // 0xc01 mask in executeBindings picks up.
        if (fieldId == 0) {
            synchronized (this) {
                // The lock pairs with the read-and-clear in executeBindings, so a bit set from
                // another thread is not lost between the two.
                mDirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeItem1(androidx.lifecycle.MutableLiveData<String> ViewModelLogUsageRemainPlan, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeItem2(androidx.lifecycle.MutableLiveData<String> ViewModelLogUsageUserId, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeItem3(androidx.lifecycle.MutableLiveData<String> ViewModelLogUsageUsername, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeItem4(androidx.lifecycle.MutableLiveData<String> ViewModelLogUsagePlan, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeItem5(androidx.lifecycle.MutableLiveData<String> ViewModelLogUsageReferenceId, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20;
            }
            return true;
        }
        return false;
    }
    /**
     * Follows the same rule as the other slots: slot 6 sets bit 0x40, which the 0xc40 mask reads
     * back.
     */
    private boolean onChangeItem6(androidx.lifecycle.MutableLiveData<String> ViewModelLogUsageDate, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeItem7(androidx.lifecycle.MutableLiveData<String> ViewModelLogUsageSign, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeItem8(androidx.lifecycle.MutableLiveData<String> ViewModelLogUsageRemark, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 9 sets the highest value bit, 0x200, which is checked through the 0xe00 mask.
     */
    public final boolean onChangeItem9(androidx.lifecycle.MutableLiveData<String> ViewModelLogUsageTitleAction, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x200;
            }
            return true;
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Every mask in executeBindings includes 0x800, so the
                // next pass re-reads all values and already pending bits add nothing.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True between a change being marked and the next executeBindings clearing the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen together under the lock. A change that arrives while the
            // labels are being written sets a fresh bit and triggers another pass instead of being
            // wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each value starts null, so a missing view model or LiveData writes null to its label
        // rather than leaving stale text.
        java.lang.String viewModelLogUsageAmountGetValue = null;
        java.lang.String viewModelLogUsageRemainPlanGetValue = null;
        java.lang.String viewModelLogUsageUserIdGetValue = null;
        java.lang.String viewModelLogUsageUsernameGetValue = null;
        java.lang.String viewModelLogUsagePlanGetValue = null;
        java.lang.String viewModelLogUsageReferenceIdGetValue = null;
        java.lang.String viewModelLogUsageDateGetValue = null;
        java.lang.String viewModelLogUsageSignGetValue = null;
        java.lang.String viewModelLogUsageRemarkGetValue = null;
        java.lang.String viewModelLogUsageTitleActionGetValue = null;
        // Read once into a local, so every getter in this pass uses the same model even if
        // setViewModel runs meanwhile.
        DorleVikCellViewModel viewModel = mViewModel;

        // 0xfff covers all twelve bits. With none of them set, no value is read.
        if ((dirtyFlags & 0xfffL) != 0) {


            // Each mask is the value's own bit plus 0x400 and 0x800. Example: only amount changed
            // gives dirtyFlags 0x1. Since 0x1 & 0xc01 is nonzero, amount is read; 0x1 & 0xc02 is
            // zero, so remain plan and the rest are skipped.
            if ((dirtyFlags & 0xc01L) != 0) {
                    androidx.lifecycle.LiveData viewModelLogUsageAmount = null;
                    if (viewModel != null) {
                        // read viewModel.getAmount()
                        viewModelLogUsageAmount = viewModel.getAmount();
                    }
                    // Called even with null. It moves slot 0's observer to the current LiveData,
                    // dropping the one on an earlier object, or unregisters the slot when there is
                    // none.
                    updateLiveDataRegistration(0, viewModelLogUsageAmount);
                    if (viewModelLogUsageAmount != null) {
                        // getValue may itself return null, which then reaches the label unchanged.
                        viewModelLogUsageAmountGetValue = (java.lang.String) viewModelLogUsageAmount.getValue();
                    }
            }
            if ((dirtyFlags & 0xc02L) != 0) {
                    androidx.lifecycle.LiveData viewModelLogUsageRemainPlan = null;
                    if (viewModel != null) {
                        // read viewModel.getRemainPlan()
                        viewModelLogUsageRemainPlan = viewModel.getRemainPlan();
                    }
                    updateLiveDataRegistration(1, viewModelLogUsageRemainPlan);
                    if (viewModelLogUsageRemainPlan != null) {
                        viewModelLogUsageRemainPlanGetValue = (java.lang.String) viewModelLogUsageRemainPlan.getValue();
                    }
            }
            if ((dirtyFlags & 0xc04L) != 0) {
                    androidx.lifecycle.LiveData viewModelLogUsageUserId = null;
                    if (viewModel != null) {
                        // read viewModel.getUserId()
                        viewModelLogUsageUserId = viewModel.getUserId();
                    }
                    updateLiveDataRegistration(2, viewModelLogUsageUserId);
                    if (viewModelLogUsageUserId != null) {
                        viewModelLogUsageUserIdGetValue = (java.lang.String) viewModelLogUsageUserId.getValue();
                    }
            }
            if ((dirtyFlags & 0xc08L) != 0) {
                    androidx.lifecycle.LiveData viewModelLogUsageUsername = null;
                    if (viewModel != null) {
                        // read viewModel.getUsername()
                        viewModelLogUsageUsername = viewModel.getUsername();
                    }
                    updateLiveDataRegistration(3, viewModelLogUsageUsername);
                    if (viewModelLogUsageUsername != null) {
                        viewModelLogUsageUsernameGetValue = (java.lang.String) viewModelLogUsageUsername.getValue();
                    }
            }
            if ((dirtyFlags & 0xc10L) != 0) {
                    androidx.lifecycle.LiveData viewModelLogUsagePlan = null;
                    if (viewModel != null) {
                        // read viewModel.getUsagePlan()
                        viewModelLogUsagePlan = viewModel.getUsagePlan();
                    }
                    updateLiveDataRegistration(4, viewModelLogUsagePlan);
                    if (viewModelLogUsagePlan != null) {
                        viewModelLogUsagePlanGetValue = (java.lang.String) viewModelLogUsagePlan.getValue();
                    }
            }
            if ((dirtyFlags & 0xc20L) != 0) {
                    androidx.lifecycle.LiveData viewModelLogUsageReferenceId = null;
                    if (viewModel != null) {
                        // read viewModel.getReferenceId()
                        viewModelLogUsageReferenceId = viewModel.getReferenceId();
                    }
                    updateLiveDataRegistration(5, viewModelLogUsageReferenceId);
                    if (viewModelLogUsageReferenceId != null) {
                        viewModelLogUsageReferenceIdGetValue = (java.lang.String) viewModelLogUsageReferenceId.getValue();
                    }
            }
            if ((dirtyFlags & 0xc40L) != 0) {
                    androidx.lifecycle.LiveData viewModelLogUsageDate = null;
                    if (viewModel != null) {
                        // read viewModel.getDate()
                        viewModelLogUsageDate = viewModel.getDate();
                    }
                    updateLiveDataRegistration(6, viewModelLogUsageDate);
                    if (viewModelLogUsageDate != null) {
                        viewModelLogUsageDateGetValue = (java.lang.String) viewModelLogUsageDate.getValue();
                    }
            }
            if ((dirtyFlags & 0xc80L) != 0) {
                    androidx.lifecycle.LiveData viewModelLogUsageSign = null;
                    if (viewModel != null) {
                        // read viewModel.getSign()
                        viewModelLogUsageSign = viewModel.getSign();
                    }
                    updateLiveDataRegistration(7, viewModelLogUsageSign);
                    if (viewModelLogUsageSign != null) {
                        viewModelLogUsageSignGetValue = (java.lang.String) viewModelLogUsageSign.getValue();
                    }
            }
            // The remark value uses bit 0x100, so its mask is 0xd00, that bit plus the two shared
            // bits.
            if ((dirtyFlags & 0xd00L) != 0) {
                    androidx.lifecycle.LiveData viewModelLogUsageRemark = null;
                    if (viewModel != null) {
                        // read viewModel.getRemark()
                        viewModelLogUsageRemark = viewModel.getRemark();
                    }
                    updateLiveDataRegistration(8, viewModelLogUsageRemark);
                    if (viewModelLogUsageRemark != null) {
                        viewModelLogUsageRemarkGetValue = (java.lang.String) viewModelLogUsageRemark.getValue();
                    }
            }
            // The title action uses bit 0x200, giving the mask 0xe00.
            if ((dirtyFlags & 0xe00L) != 0) {
                    androidx.lifecycle.LiveData viewModelLogUsageTitleAction = null;
                    if (viewModel != null) {
                        // read viewModel.getAction()
                        viewModelLogUsageTitleAction = viewModel.getAction();
                    }
                    updateLiveDataRegistration(9, viewModelLogUsageTitleAction);
                    if (viewModelLogUsageTitleAction != null) {
                        viewModelLogUsageTitleActionGetValue = (java.lang.String) viewModelLogUsageTitleAction.getValue();
                    }
            }
        }
        // Writes use the same masks as the reads, so a label is set only when its value was read
        // in this pass. Labels whose bits are clear keep their text.
        if ((dirtyFlags & 0xe00L) != 0) {

            // TextViewBindingAdapter.setText compares with the label's current text before setting
            // it, so an unchanged value does not touch the view.
            TextViewBindingAdapter.setText(this.detailLabel1, viewModelLogUsageTitleActionGetValue);
        }
        if ((dirtyFlags & 0xc40L) != 0) {

            TextViewBindingAdapter.setText(this.detailLabel7, viewModelLogUsageDateGetValue);
        }
        if ((dirtyFlags & 0xc20L) != 0) {

            TextViewBindingAdapter.setText(this.detailLabel9, viewModelLogUsageReferenceIdGetValue);
        }
        if ((dirtyFlags & 0xd00L) != 0) {

            TextViewBindingAdapter.setText(this.detailLabel10, viewModelLogUsageRemarkGetValue);
        }
        if ((dirtyFlags & 0xc10L) != 0) {

            TextViewBindingAdapter.setText(this.detailLabel12, viewModelLogUsagePlanGetValue);
        }
        if ((dirtyFlags & 0xc80L) != 0) {

            TextViewBindingAdapter.setText(this.detailLabel11, viewModelLogUsageSignGetValue);
        }
        if ((dirtyFlags & 0xc04L) != 0) {

            TextViewBindingAdapter.setText(this.detailLabel2, viewModelLogUsageUserIdGetValue);
        }
        if ((dirtyFlags & 0xc02L) != 0) {

            TextViewBindingAdapter.setText(this.detailLabel6, viewModelLogUsageRemainPlanGetValue);
        }
        if ((dirtyFlags & 0xc01L) != 0) {

            // Amount goes to detailLabel3 and username to detailLabel8 below. Label numbers do not
            // follow slot order, so check this block when rewiring a value.
            TextViewBindingAdapter.setText(this.detailLabel3, viewModelLogUsageAmountGetValue);
        }
        if ((dirtyFlags & 0xc08L) != 0) {

            TextViewBindingAdapter.setText(this.detailLabel8, viewModelLogUsageUsernameGetValue);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The generic entry point. Only variable id 13 is handled, by forwarding to setViewModel,
        // and a value of another type fails the cast with ClassCastException.
        if (13 == variableId) {
            setViewModel((DorleVikCellViewModel) variable);
            return true;
        }
        // False tells the caller that this binding has no variable with that id.
        return false;
    }
}
