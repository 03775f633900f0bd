/*
 * Binds a transaction-detail cell view model to seven text views, each fed by its own LiveData:
 * fullAddr, contract, dateDm, catfathername, catname, price and dateY. Each LiveData owns one
 * dirty bit from 0x1 to 0x40 and one observer slot from 0 to 6, and its view refreshes when its
 * own bit, 0x80 or 0x100 is set. LiveData callbacks and invalidateAll set bits, and
 * executeBindings takes and clears them under the lock, re-registers the affected observers, reads
 * the values and then writes the texts. Replacing the view model through setVariable forces a full
 * pass through invalidateAll.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torsavio.hse28_2.transactiondata.viewmodel.TransDataDetailByTypeCellViewModel;

import hk.com.squarefoot.app.R;

public class TransDataDetailByTypeCellBinding extends TransDataDetailByTypeCellBindingBase {

    /**
     * Puts the priceDescExtraCurrency and whiteGreenFormDesc views into slots 8 and 9, the two
     * views passed to the superclass first; slots 1 to 7 are not in this table.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
    	sViewsWithIds = new SparseIntArray();
    	sViewsWithIds.put(R.id.property_detail_priceDescExtraCurrency, 8);
        sViewsWithIds.put(R.id.property_detail_whiteGreenFormDesc, 9);
    }
    /**
     * Starts with every bit set, but the constructor's call to invalidateAll replaces it with
     * 0x100.
     */
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final LinearLayout rootContainer;

    public TransDataDetailByTypeCellBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Uses ten slots: the root at 0, the seven bound texts, and the two views from the id
        // table.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    public TransDataDetailByTypeCellBinding(androidx.databinding.DataBindingComponent bindingComponent, View root0
            , Object[] bindings) {
        // The 7 is the count of observed LiveData slots, 0 to 6. Arguments follow the superclass's
        // parameter order rather than slot order, so slots 8 and 9 come first and slot 5 comes
        // before slot 3.
        super(bindingComponent, root0, 7
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[7]
        );
        this.rootContainer = (LinearLayout) bindings[0];
        // Tags are cleared on the root and the seven bound texts only; slots 8 and 9 keep theirs.
        this.rootContainer.setTag(null);
        this.fullAddr.setTag(null);
        this.catname.setTag(null);
        this.contract.setTag(null);
        this.dateDm.setTag(null);
        this.dateY.setTag(null);
        this.catfathername.setTag(null);
        this.price.setTag(null);

        setRootTag(root0);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and zeroing under the same lock as the onChange methods keeps a change that
        // arrives mid-run for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelContractGetValue = null;
        com.torsavio.hse28_2.transactiondata.viewmodel.TransDataDetailByTypeCellViewModel viewModel = this.viewModel;
        java.lang.String viewModelCatfathernameGetValue = null;
        java.lang.String viewModelPriceGetValue = null;
        java.lang.String viewModelDateYGetValue = null;
        java.lang.String viewModelFullAddrGetValue = null;
        java.lang.String viewModelCatnameGetValue = null;
        java.lang.String viewModelDateDmGetValue = null;

        // Any set bit enters the read phase, and each read below then checks its own narrower
        // mask.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // read viewModel.contract.getValue()
            if ((dirtyFlags & 0x182L) != 0) {
                // Each mask is the field's own bit plus 0x180; contract's is 0x2 | 0x80 | 0x100 =
                // 0x182. A price-only change sets 0x20, which matches 0x1a0 and none of the other
                // six masks, so only price is re-read.
                androidx.lifecycle.LiveData viewModelContract = null;
                if (viewModel != null) {
                    viewModelContract = viewModel.getContract();
                }
                // Slot 1 must match case 1 in onFieldChange, which routes back to onChangeContract
                // and its 0x2 bit.
                updateLiveDataRegistration(1, viewModelContract);


                if (viewModelContract != null) {
                    viewModelContractGetValue = (String) viewModelContract.getValue();
                }
            }
            // read viewModel.catfathername.getValue()
            if ((dirtyFlags & 0x188L) != 0) {
                androidx.lifecycle.LiveData viewModelCatfathername = null;
                if (viewModel != null) {
                    viewModelCatfathername = viewModel.getCatfathername();
                }
                updateLiveDataRegistration(3, viewModelCatfathername);


                if (viewModelCatfathername != null) {
                    viewModelCatfathernameGetValue = (String) viewModelCatfathername.getValue();
                }
            }
            // read viewModel.price.getValue()
            if ((dirtyFlags & 0x1a0L) != 0) {
                androidx.lifecycle.LiveData viewModelPrice = null;
                if (viewModel != null) {
                    viewModelPrice = viewModel.getPrice();
                }
                // Slot 5 pairs with case 5 in onFieldChange and with the 0x20 bit.
                updateLiveDataRegistration(5, viewModelPrice);


                if (viewModelPrice != null) {
                    viewModelPriceGetValue = (String) viewModelPrice.getValue();
                }
            }
            // read viewModel.dateY.getValue()
            if ((dirtyFlags & 0x1c0L) != 0) {
                androidx.lifecycle.LiveData viewModelDateY = null;
                if (viewModel != null) {
                    viewModelDateY = viewModel.getDateY();
                }
                updateLiveDataRegistration(6, viewModelDateY);


                if (viewModelDateY != null) {
                    viewModelDateYGetValue = (String) viewModelDateY.getValue();
                }
            }
            // read viewModel.fullAddr.getValue()
            if ((dirtyFlags & 0x181L) != 0) {
                androidx.lifecycle.LiveData viewModelFullAddr = null;
                if (viewModel != null) {
                    viewModelFullAddr = viewModel.getFullAddr();
                }
                // fullAddr uses slot 0 even though it is read fifth; read order has no effect
                // because each read depends only on its own mask.
                updateLiveDataRegistration(0, viewModelFullAddr);


                if (viewModelFullAddr != null) {
                    viewModelFullAddrGetValue = (String) viewModelFullAddr.getValue();
                }
            }
            // read viewModel.catname.getValue()
            if ((dirtyFlags & 0x190L) != 0) {
                androidx.lifecycle.LiveData viewModelCatname = null;
                if (viewModel != null) {
                    viewModelCatname = viewModel.getCatname();
                }
                updateLiveDataRegistration(4, viewModelCatname);


                if (viewModelCatname != null) {
                    viewModelCatnameGetValue = (String) viewModelCatname.getValue();
                }
            }
            // read viewModel.dateDm.getValue()
            if ((dirtyFlags & 0x184L) != 0) {
                androidx.lifecycle.LiveData viewModelDateDm = null;
                if (viewModel != null) {
                    viewModelDateDm = viewModel.getDateDm();
                }
                updateLiveDataRegistration(2, viewModelDateDm);


                if (viewModelDateDm != null) {
                    viewModelDateDmGetValue = (String) viewModelDateDm.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x181L) != 0) {
            // Each write reuses its read's mask, so a view whose mask did not match keeps its
            // current text, and the null local for that field is never applied.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fullAddr, viewModelFullAddrGetValue);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.catname, viewModelCatnameGetValue);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contract, viewModelContractGetValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateDm, viewModelDateDmGetValue);
        }
        // dateY's mask is 0x1c0 because its own bit 0x40 joins 0x80 and 0x100.
        if ((dirtyFlags & 0x1c0L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateY, viewModelDateYGetValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.catfathername, viewModelCatfathernameGetValue);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.price, viewModelPriceGetValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, because 0x100 is in all seven masks and already covers
            // any pending field bits.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The case number must equal the slot passed to updateLiveDataRegistration for that field;
        // if the two disagree, a change would mark a different text dirty, for example a price
        // change refreshing dateY.
        switch (localFieldId) {
            case 0:
                return onChangeFullAddr((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1:
                return onChangeContract((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 2:
                return onChangeDateDm((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 3:
                return onChangeCatfathername((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 4:
                return onChangeCatname((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 5:
                return onChangePrice((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 6:
                return onChangeDateY((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeFullAddr(androidx.lifecycle.MutableLiveData<String> ViewModelFullAddr, int fieldId) {
        // Only field id 0 sets the fullAddr bit; any other id leaves the flags unchanged and
        // returns false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeContract(androidx.lifecycle.MutableLiveData<String> ViewModelContract, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeDateDm(androidx.lifecycle.MutableLiveData<String> ViewModelDateDm, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeCatfathername(androidx.lifecycle.MutableLiveData<String> ViewModelCatfathername, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeCatname(androidx.lifecycle.MutableLiveData<String> ViewModelCatname, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangePrice(androidx.lifecycle.MutableLiveData<String> ViewModelPrice, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 0x20 appears only in price's mask 0x1a0, so it refreshes the price text
                // alone.
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeDateY(androidx.lifecycle.MutableLiveData<String> ViewModelDateY, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 10 is the view-model variable. It is stored directly and invalidateAll sets 0x100,
        // which re-reads all seven LiveData and moves every observer to the new instances; no
        // property-change notification is sent.
        if (10 == variableId) {
            this.viewModel = (TransDataDetailByTypeCellViewModel) variable;
            invalidateAll();
            return true;
        }
        // Any other variable id is rejected with false.
        return false;
    }
}
