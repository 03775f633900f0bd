/*
 * Binds one agreement row layout to a cell view model by pushing eight observable values from the
 * model into eight text views. Each observed value owns one bit of mDirtyFlags, bit 0x100 marks a
 * new view model and bit 0x200 marks a full refresh. onFieldChange, setViewModel and invalidateAll
 * set bits and request a rebind. executeBindings later copies and clears the whole mask under the
 * object lock, reloads only the values whose bits are set, and writes only the matching views. The
 * constructor ends with invalidateAll so that the first pass fills every view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.torsavio.hse28_2.propertyagreement.viewModel.AgreementList_CellViewModel;

import hk.com.squarefoot.app.R;

public class AgreementRowBinding extends AgreementListCellBinding {

    /**
     * Maps layout view ids to their slots in the bindings array for views located by id. Slots 9
     * to 19 come from this table, and slots 0 to 8 hold the root and the tagged text views.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_agreement_row, 9);
        sViewsWithIds.put(R.id.ll_agreement_content, 10);
        sViewsWithIds.put(R.id.tv_address, 11);
        sViewsWithIds.put(R.id.tv_price, 12);
        sViewsWithIds.put(R.id.tv_date, 13);
        sViewsWithIds.put(R.id.ll_sub_term, 14);
        sViewsWithIds.put(R.id.tv_sub_term, 15);
        sViewsWithIds.put(R.id.tv_status, 16);
        sViewsWithIds.put(R.id.ll_button_view, 17);
        sViewsWithIds.put(R.id.fl_button, 18);
        sViewsWithIds.put(R.id.rl_to_sub_term, 19);
    }
    /**
     * Root frame taken from slot 0, kept so its tag can be cleared in the constructor.
     */
    @NonNull
    public final FrameLayout mboundView0;

    /**
     * Scans the root's view tree into a 20-slot array, one slot for each view index 0 to 19, then
     * passes that array to the constructor below.
     */
    public AgreementRowBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
    }
    public AgreementRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of observed values, which are local field ids 0 to 7. Each cast
        // picks a view by slot, so the argument order must match the superclass constructor and
        // every slot index must match the layout.
        super(bindingComponent, root, 8
            , (FlexboxLayout) bindings[18]
            , (LinearLayout) bindings[10]
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[17]
            , (LinearLayout) bindings[14]
            , (RelativeLayout) bindings[19]
            , (TextView) bindings[11]
            , (TextView) bindings[3]
            , (TextView) bindings[6]
            , (TextView) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[8]
            , (TextView) bindings[2]
            , (TextView) bindings[13]
            , (TextView) bindings[12]
            , (TextView) bindings[16]
            , (TextView) bindings[15]
            , (TextView) bindings[7]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        // The root and the eight bound text views get their tags cleared. setRootTag then ties the
        // root view to this binding.
        this.mboundView0.setTag(null);
        this.tvSubtitle.setTag(null);
        this.tvPrice.setTag(null);
        this.tvDate.setTag(null);
        this.tvArea.setTag(null);
        this.tvStatus.setTag(null);
        this.tvAgent.setTag(null);
        this.tvCompany.setTag(null);
        this.tvNote.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so the first executeBindings loads every value even before a
        // view model is set. With no view model, every bound text view receives null text.
        invalidateAll();
    }

    /**
     * Replaces the mask with only 0x200 instead of OR-ing it in. That is enough, because every
     * read and write block in executeBindings tests that bit.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x200L;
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
    public boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeContractPrice((androidx.lifecycle.MutableLiveData<String>) variable, fieldId);
            case 1 :
                return onChangeContractId((androidx.lifecycle.MutableLiveData<String>) variable, fieldId);
            case 2 :
                return onChangeContractType((androidx.lifecycle.MutableLiveData<String>) variable, fieldId);
            case 3 :
                return onChangeContractSubTermCount((androidx.lifecycle.MutableLiveData<Integer>) variable, fieldId);
            case 4 :
                return onChangeContractStart((androidx.lifecycle.MutableLiveData<String>) variable, fieldId);
            case 5 :
                return onChangeContractEnd((androidx.lifecycle.MutableLiveData<String>) variable, fieldId);
            case 6 :
                return onChangeContractStatus((androidx.lifecycle.MutableLiveData<String>) variable, fieldId);
            case 7 :
                return onChangeContractAddress((androidx.lifecycle.MutableLiveData<String>) variable, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 counts as a change of the whole value. It sets bit 0x1 and returns true so a
     * rebind follows, and any other field id is ignored. The seven handlers below work the same
     * way with bits 0x2, 0x4, 0x8, 0x10, 0x20, 0x40 and 0x80.
     */
    public final boolean onChangeContractPrice(androidx.lifecycle.MutableLiveData<String> ContractPrice, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeContractId(androidx.lifecycle.MutableLiveData<String> ContractId, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeContractType(androidx.lifecycle.MutableLiveData<String> ContractType, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeContractSubTermCount(androidx.lifecycle.MutableLiveData<Integer> ContractSubTermCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeContractStart(androidx.lifecycle.MutableLiveData<String> ContractStart, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeContractEnd(androidx.lifecycle.MutableLiveData<String> ContractEnd, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeContractStatus(androidx.lifecycle.MutableLiveData<String> ContractStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeContractAddress(androidx.lifecycle.MutableLiveData<String> ContractAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable AgreementList_CellViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        // The mask is copied and zeroed inside a single lock. A change that arrives during the
        // rest of this pass therefore sets fresh bits and gets its own later pass instead of being
        // lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<String> ContractPrice = null;
        java.lang.String ContractPriceGet = null;
        androidx.lifecycle.LiveData<String> ContractId = null;
        java.lang.String ContractIdGet = null;
        androidx.lifecycle.LiveData<String> ContractType = null;
        java.lang.String ContractTypeGet = null;
        androidx.lifecycle.LiveData<Integer> ContractSubTermCount = null;
        java.lang.String ContractSubTermCountGetToString = null;
        java.lang.Integer ContractSubTermCountGet = null;
        androidx.lifecycle.LiveData<String> ContractStart = null;
        java.lang.String ContractStartGet = null;
        androidx.lifecycle.LiveData<String> ContractEnd = null;
        java.lang.String ContractEndGet = null;
        androidx.lifecycle.LiveData<String> ContractStatus = null;
        java.lang.String ContractStatusGet = null;
        androidx.lifecycle.LiveData<String> ContractAddress = null;
        java.lang.String ContractAddressGet = null;
        AgreementList_CellViewModel viewModel = this.viewModel;

        // Each mask joins one value's own bit with 0x100 (new model) and 0x200 (full refresh). For
        // example, 0x301 runs after a price change, a model change or invalidateAll, but not after
        // an address change.
        if ((dirtyFlags & 0x301L) != 0) {


                if (viewModel != null) {
                    // read viewModel.ContractPrice
                    ContractPrice = viewModel.getContractPrice();
                }
                // Registration runs even when ContractPrice is null. This replaces or drops the
                // observer on the previous model's LiveData, and a later price change arrives back
                // here as local field 0.
                updateLiveDataRegistration(0, ContractPrice);


                if (ContractPrice != null) {
                    // read viewModel.ContractPrice.get()
                    ContractPriceGet = ContractPrice.getValue();
                }
        }
        if ((dirtyFlags & 0x302L) != 0) {


                if (viewModel != null) {
                    // read viewModel.ContractId
                    ContractId = viewModel.getContractId();
                }
                updateLiveDataRegistration(1, ContractId);


                if (ContractId != null) {
                    // read viewModel.ContractId.get()
                    ContractIdGet = ContractId.getValue();
                }
        }
        if ((dirtyFlags & 0x304L) != 0) {


                if (viewModel != null) {
                    // read viewModel.ContractType
                    ContractType = viewModel.getContractType();
                }
                updateLiveDataRegistration(2, ContractType);


                if (ContractType != null) {
                    // read viewModel.ContractType.get()
                    ContractTypeGet = ContractType.getValue();
                }
        }
        if ((dirtyFlags & 0x308L) != 0) {


                if (viewModel != null) {
                    // read viewModel.ContractSubTermCount
                    ContractSubTermCount = viewModel.getContractSubTermCount();
                }
                updateLiveDataRegistration(3, ContractSubTermCount);


                if (ContractSubTermCount != null) {
                    // read viewModel.ContractSubTermCount.get()
                    ContractSubTermCountGet = ContractSubTermCount.getValue();
                }


                // The integer is converted to text only when present, so a null count leaves
                // tvNote with null text.
                if (ContractSubTermCountGet != null) {
                    // read viewModel.ContractSubTermCount.get().toString()
                    ContractSubTermCountGetToString = ContractSubTermCountGet.toString();
                }
        }
        if ((dirtyFlags & 0x310L) != 0) {


                if (viewModel != null) {
                    // read viewModel.ContractStart
                    ContractStart = viewModel.getContractStart();
                }
                updateLiveDataRegistration(4, ContractStart);


                if (ContractStart != null) {
                    // read viewModel.ContractStart.get()
                    ContractStartGet = ContractStart.getValue();
                }
        }
        if ((dirtyFlags & 0x320L) != 0) {


                if (viewModel != null) {
                    // read viewModel.ContractEnd
                    ContractEnd = viewModel.getContractEnd();
                }
                updateLiveDataRegistration(5, ContractEnd);


                if (ContractEnd != null) {
                    // read viewModel.ContractEnd.get()
                    ContractEndGet = ContractEnd.getValue();
                }
        }
        if ((dirtyFlags & 0x340L) != 0) {


                if (viewModel != null) {
                    // read viewModel.ContractStatus
                    ContractStatus = viewModel.getContractStatus();
                }
                updateLiveDataRegistration(6, ContractStatus);


                if (ContractStatus != null) {
                    // read viewModel.ContractStatus.get()
                    ContractStatusGet = ContractStatus.getValue();
                }
        }
        if ((dirtyFlags & 0x380L) != 0) {


                if (viewModel != null) {
                    // read viewModel.ContractAddress
                    ContractAddress = viewModel.getContractAddress();
                }
                updateLiveDataRegistration(7, ContractAddress);


                if (ContractAddress != null) {
                    // read viewModel.ContractAddress.get()
                    ContractAddressGet = ContractAddress.getValue();
                }
        }
        // Writes use the same masks as the reads above. Pairings: tvSubtitle gets the address,
        // tvPrice the end, tvDate the id, tvArea the price, tvStatus the start, tvAgent the
        // status, tvCompany the type and tvNote the sub-term count. Example: a ContractEnd change
        // sets 0x20, so only the two 0x320 blocks run, reloading the end value and writing it into
        // tvPrice.
        if ((dirtyFlags & 0x380L) != 0) {

            TextViewBindingAdapter.setText(this.tvSubtitle, ContractAddressGet);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            TextViewBindingAdapter.setText(this.tvPrice, ContractEndGet);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            TextViewBindingAdapter.setText(this.tvDate, ContractIdGet);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            TextViewBindingAdapter.setText(this.tvArea, ContractPriceGet);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            TextViewBindingAdapter.setText(this.tvStatus, ContractStartGet);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            TextViewBindingAdapter.setText(this.tvAgent, ContractStatusGet);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            TextViewBindingAdapter.setText(this.tvCompany, ContractTypeGet);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            TextViewBindingAdapter.setText(this.tvNote, ContractSubTermCountGetToString);
        }
    }
    /**
     * Starts with every bit set. Bits 0x1 to 0x80 follow the observed values, 0x100 the view model
     * and 0x200 a full refresh, as mapped below. The other methods read and change it only inside
     * synchronized(this).
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.ContractPrice
        flag 1 (0x2L): viewModel.ContractId
        flag 2 (0x4L): viewModel.ContractType
        flag 3 (0x8L): viewModel.ContractSubTermCount
        flag 4 (0x10L): viewModel.ContractStart
        flag 5 (0x20L): viewModel.ContractEnd
        flag 6 (0x40L): viewModel.ContractStatus
        flag 7 (0x80L): viewModel.ContractAddress
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): null
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable id 13 is the view model, the same id announced by setViewModel. Any other id
        // returns false and leaves the binding unchanged.
        if (13 == variableId) {
            setViewModel((AgreementList_CellViewModel) variable);
            return true;
        }
        return false;
    }
}
