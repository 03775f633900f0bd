/*
 * Binds an invoice row to an Invoice_CellViewModel, showing the pay date in dateText and the
 * invoice id in remarkText. Both values are LiveData, observed in slots 0 and 1. Their callbacks,
 * setViewModel and invalidateAll each set a bit in mDirtyFlags under a lock and request a rebind.
 * executeBindings takes and clears the bits and uses a separate mask for each text, so a change to
 * one LiveData refreshes only its own view. The remaining views are looked up once and handed to
 * InvoiceBindingBase.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.torsavio.hse28_2.member.viewmodel.Invoice_CellViewModel;

import hk.com.squarefoot.app.R;

public class InvoiceCellBinding extends InvoiceBindingBase {

    /**
     * Gives the views found by id slots 3 to 8. Slot 0 is the root, and slots 1 and 2 hold two
     * text views that are not listed here.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_invoice_unpaid, 3);
        sViewsWithIds.put(R.id.tv_invoice_debug, 4);
        sViewsWithIds.put(R.id.tv_invoice_download, 5);
        sViewsWithIds.put(R.id.progressBar, 6);
        sViewsWithIds.put(R.id.tv_invoice_amountDesc, 7);
        sViewsWithIds.put(R.id.lb_sub_item_list, 8);
    }
    // views
    @NonNull
    public final android.widget.FrameLayout root;

    /**
     * Slot numbers match the updateLiveDataRegistration calls: 0 for payDate and 1 for invoiceId.
     * An unknown slot returns false and causes no rebind.
     */
    @Override
    public boolean onFieldChange(final int mLocalFieldId, final Object object, final int fieldId) {
        switch (mLocalFieldId) {
            case 0 :
                return onPayDateChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1 :
                return onInvoiceIdChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-value change (fieldId 0) sets flag 0x1; returning true asks ViewDataBinding for
     * a rebind.
     */
    public final boolean onPayDateChanged(androidx.lifecycle.MutableLiveData<String> InvoiceCellViewModelPayDate, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Works like the pay-date handler but sets flag 0x2, which only the 0xe mask in
     * executeBindings checks, so only the remark text is refreshed.
     */
    public final boolean onInvoiceIdChanged(androidx.lifecycle.MutableLiveData<String> InvoiceCellViewModelInvoiceId, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    public InvoiceCellBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Builds a 9-slot array: the root at 0, two text views at 1 and 2, and the id-mapped views
        // at 3 to 8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    public InvoiceCellBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 2 gives each LiveData its own observer slot. The casts must
        // follow InvoiceBindingBase's parameter order; six of them are TextViews, so a wrong index
        // compiles but binds the wrong view.
        super(bindingComponent, root, 2
            , (com.google.android.flexbox.FlexboxLayout) bindings[8]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.root = (android.widget.FrameLayout) bindings[0];
        this.root.setTag(null);
        this.dateText.setTag(null);
        this.remarkText.setTag(null);
        setRootTag(root);
        // Leaves only 0x8 set. That flag is in both the 0xd and 0xe masks, so the first pass fills
        // both texts.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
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
    public void setViewModel(@Nullable Invoice_CellViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x4 is in both masks, so a new view model re-registers both LiveData and refreshes
            // both texts. Id 13 is the same id that setVariable accepts.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the mask under the lock, so a flag set during this pass triggers
        // another pass instead of being dropped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String invoiceIdValue = null;
        androidx.lifecycle.LiveData<java.lang.String> InvoiceCellViewModelPayDate = null;
        Invoice_CellViewModel viewModel = this.viewModel;
        java.lang.String invoiceIdGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> InvoiceCellViewModelInvoiceId = null;
        java.lang.String payDateValue = null;

        // 0xf is the union of all four flags, so the work below runs only if something is dirty.
        if ((dirtyFlags & 0xfL) != 0) {

            // 0xd is 0x1, 0x4 and 0x8: a pay-date change, a new view model or a full invalidate.
            // If only invoiceId changed, the flags are 0x2; since 0x2 & 0xd is 0, payDate is
            // neither re-read nor re-registered.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.payDate
                        InvoiceCellViewModelPayDate = viewModel.getPayDate();
                    }
                    // With a null view model the slot is registered with null, observation of the
                    // old LiveData stops, and payDateValue stays null, so setText below receives
                    // null.
                    updateLiveDataRegistration(0, InvoiceCellViewModelPayDate);

                    if (InvoiceCellViewModelPayDate != null) {
                        // read the current value of viewModel.payDate
                        payDateValue = InvoiceCellViewModelPayDate.getValue();
                    }
            }
            // 0xe is 0x2, 0x4 and 0x8: an invoice-id change, a new view model or a full
            // invalidate.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.invoiceId
                        InvoiceCellViewModelInvoiceId = viewModel.getInvoiceId();
                    }
                    updateLiveDataRegistration(1, InvoiceCellViewModelInvoiceId);

                    if (InvoiceCellViewModelInvoiceId != null) {
                        // read the current value of viewModel.invoiceId
                        invoiceIdGetValue = InvoiceCellViewModelInvoiceId.getValue();
                    }
                invoiceIdValue = invoiceIdGetValue;
            }
        }
        // Each text view is written under the same mask that read its value, so a view is updated
        // only when its value was read in this pass.
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.dateText, payDateValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.remarkText, invoiceIdValue);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.payDate
        flag 1 (0x2L): viewModel.invoiceId
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 13, the view model, is accepted; other ids return false.
        if (13 == variableId) {
            setViewModel((Invoice_CellViewModel) variable);
            return true;
        }
        return false;
    }
}
