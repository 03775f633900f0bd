/*
 * Data-binding class that shows nine String LiveData values of a TransDataListCellViewModel in the
 * nine bound TextViews of a transaction list cell. setVariable stores the view model and calls
 * invalidateAll, and onFieldChange marks one bit per LiveData when an observed value changes.
 * executeBindings takes and clears the pending bits under the lock, re-registers each dirty
 * LiveData, reads its value and sets only the matching texts. Each field's bit position,
 * registration index and onFieldChange case must be the same number, 0 to 8, for a change to reach
 * its view.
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
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.torsavio.hse28_2.transactiondata.viewmodel.TransDataListCellViewModel;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

public class TransDataListCellBinding2 extends TransDataListCellBinding {

    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        // Slots 10 to 13 are found by id; slots 0 to 9 of the 14 are left for the root and the
        // views found by binding tags.
        VIEWS_WITH_IDS.put(R.id.property_detail_priceDescExtraCurrency, 10);
        VIEWS_WITH_IDS.put(R.id.property_detail_whiteGreenFormDesc, 11);
        VIEWS_WITH_IDS.put(R.id.tv_districtEstate, 12);
        VIEWS_WITH_IDS.put(R.id.tv_address, 13);
    }

    // Bits 0-8 mark the view model's changed LiveData fields; invalidateAll sets bit 10.
    public long dirtyFlags = -1L;
    @NonNull
    public final LinearLayout rootLayout;

    public TransDataListCellBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // The 9 is the count of observed LiveData fields, matching the local field ids 0 to 8 used
        // by onFieldChange and updateLiveDataRegistration.
        super(bindingComponent, root, 9, (TextView) bindings[10], (TextView) bindings[11], (TextView) bindings[13], (TextView) bindings[7], (TextView) bindings[2], (TextView) bindings[1], (TextView) bindings[12], (TextView) bindings[3], (IconicsTextView) bindings[4], (TextView) bindings[5], (IconicsTextView) bindings[6], (TextView) bindings[8], (TextView) bindings[9]);

        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the binding tags on the root and the nine tagged views once they are mapped; the
        // four views found by id, slots 10 to 13, are not cleared here.
        this.rootLayout.setTag(null);
        this.footerText.setTag(null);
        this.iconStatus.setTag(null);
        this.remarkText.setTag(null);
        this.timeText.setTag(null);
        this.dateText.setTag(null);

        this.nameText.setTag(null);
        this.statusText.setTag(null);
        this.iconText.setTag(null);
        this.detailText.setTag(null);
        setRootTag(root);
        // Starts with a full rebind pending, so the first executeBindings sets every text, to null
        // until a view model is set.
        invalidateAll();
    }

    public TransDataListCellBinding2(@Nullable DataBindingComponent component, @NonNull View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 14, null, VIEWS_WITH_IDS));
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 10 lies inside every mask executeBindings tests, so this one value forces all
            // nine registrations and texts to refresh without marking each field.
            this.dirtyFlags = 1024;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction, or after any change, until executeBindings clears the flags.
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Case numbers are the registration indices given to updateLiveDataRegistration; any other
        // id is ignored and reported as unhandled.
        switch (localFieldId) {
            case 0:
                return onActAreaChanged((MutableLiveData) object, fieldId);
            case 1:
                return onWinlossChanged((MutableLiveData) object, fieldId);
            case 2:
                return onContractChanged((MutableLiveData) object, fieldId);
            case 3:
                return onDateDmChanged((MutableLiveData) object, fieldId);
            case 4:
                return onPriceChanged((MutableLiveData) object, fieldId);
            case 5:
                return onDateYChanged((MutableLiveData) object, fieldId);
            case 6:
                return onAreaChanged((MutableLiveData) object, fieldId);
            case 7:
                return onSqPriceChanged((MutableLiveData) object, fieldId);
            case 8:
                return onSqActpriceChanged((MutableLiveData) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onActAreaChanged(MutableLiveData<String> liveData, int fieldId) {
        // Only fieldId 0 counts as a value change; any other id leaves the flags untouched and
        // returns false.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 0 selects the actArea branch and the detailText update in executeBindings. Each
            // handler below sets the next bit for its own field, up to 256 for sqActprice.
            this.dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onWinlossChanged(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onContractChanged(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        return true;
    }

    private boolean onDateDmChanged(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        return true;
    }

    private boolean onPriceChanged(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 16;
        }
        return true;
    }

    private boolean onDateYChanged(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 32;
        }
        return true;
    }

    private boolean onAreaChanged(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 64;
        }
        return true;
    }

    private boolean onSqPriceChanged(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 128;
        }
        return true;
    }

    private boolean onSqActpriceChanged(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 256;
        }
        return true;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags2;
        synchronized (this) {
            // Copying and clearing under the lock means a change reported while views are being
            // set marks a new pending bit instead of being lost.
            dirtyFlags2 = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once. If it is null, every getter is skipped, each dirty registration gets null and
        // each dirty text is set to null.
        TransDataListCellViewModel viewModel = this.mViewModel;
        String viewModelSqActprice = null;
        String viewModelActAreaGetValue = null;
        String registeredActAreaValue = null;
        String registeredWinlossValue = null;
        String viewModelWinlossValue = null;
        String contractValue = null;
        String viewModelContractValue = null;
        String dateDmValue = null;
        String viewModelDateDmValue = null;
        String priceValue = null;
        String viewModelPriceValue = null;
        String dateYValue = null;
        String viewModelDateYValue = null;
        String areaValue = null;
        String viewModelAreaValue = null;
        String viewModelSqPriceLiveGetValue = null;
        String viewModelSqPriceGetValue = null;
        // 2047 covers bits 0 to 10. Every mask below is one field bit plus 512 and 1024, e.g. 1552
        // = 16 + 512 + 1024 for price.
        if ((2047 & dirtyFlags2) != 0) {
            if ((dirtyFlags2 & 1537) != 0) {
                LiveData<String> actArea = viewModel != null ? viewModel.getActArea() : null;
                // Re-registered on every dirty pass so observation follows the LiveData the
                // current view model returns; index 0 must match case 0 in onFieldChange.
                updateLiveDataRegistration(0, actArea);
                if (actArea != null) {
                    registeredActAreaValue = actArea.getValue();
                }
                viewModelActAreaGetValue = registeredActAreaValue;
            }
            if ((dirtyFlags2 & 1538) != 0) {
                LiveData<String> winloss = viewModel != null ? viewModel.getWinloss() : null;
                updateLiveDataRegistration(1, winloss);
                if (winloss != null) {
                    registeredWinlossValue = winloss.getValue();
                }
                viewModelWinlossValue = registeredWinlossValue;
            }
            if ((dirtyFlags2 & 1540) != 0) {
                LiveData<String> contract = viewModel != null ? viewModel.getContract() : null;
                updateLiveDataRegistration(2, contract);
                if (contract != null) {
                    contractValue = contract.getValue();
                }
                viewModelContractValue = contractValue;
            }
            if ((dirtyFlags2 & 1544) != 0) {
                LiveData<String> dateDm = viewModel != null ? viewModel.getDateDm() : null;
                updateLiveDataRegistration(3, dateDm);
                if (dateDm != null) {
                    dateDmValue = dateDm.getValue();
                }
                viewModelDateDmValue = dateDmValue;
            }
            if ((dirtyFlags2 & 1552) != 0) {
                LiveData<String> price = viewModel != null ? viewModel.getPrice() : null;
                updateLiveDataRegistration(4, price);
                if (price != null) {
                    priceValue = price.getValue();
                }
                viewModelPriceValue = priceValue;
            }
            if ((dirtyFlags2 & 1568) != 0) {
                LiveData<String> dateY = viewModel != null ? viewModel.getDateY() : null;
                updateLiveDataRegistration(5, dateY);
                if (dateY != null) {
                    dateYValue = dateY.getValue();
                }
                viewModelDateYValue = dateYValue;
            }
            if ((dirtyFlags2 & 1600) != 0) {
                LiveData<String> area = viewModel != null ? viewModel.getArea() : null;
                updateLiveDataRegistration(6, area);
                if (area != null) {
                    areaValue = area.getValue();
                }
                viewModelAreaValue = areaValue;
            }
            if ((dirtyFlags2 & 1664) != 0) {
                LiveData<String> sqPrice = viewModel != null ? viewModel.getSqPrice() : null;
                updateLiveDataRegistration(7, sqPrice);
                if (sqPrice != null) {
                    viewModelSqPriceGetValue = sqPrice.getValue();
                }
                viewModelSqPriceLiveGetValue = viewModelSqPriceGetValue;
            }
            if ((dirtyFlags2 & 1792) != 0) {
                LiveData<String> sqActprice = viewModel != null ? viewModel.getSqActprice() : null;
                updateLiveDataRegistration(8, sqActprice);
                if (sqActprice != null) {
                    viewModelSqActprice = sqActprice.getValue();
                }
            }
        } else {
            // With no bit from 0 to 10 set, no mask below matches either, so these nulls never
            // reach a view.
            viewModelWinlossValue = null;
            viewModelContractValue = null;
            viewModelDateDmValue = null;
            viewModelPriceValue = null;
            viewModelDateYValue = null;
            viewModelAreaValue = null;
            viewModelSqPriceLiveGetValue = null;
            viewModelSqActprice = null;
            viewModelActAreaGetValue = null;
        }
        // Texts are paired by position, not by name: contract goes to dateText, dateDm to
        // timeText, dateY to nameText, area to statusText, sqPrice to iconText, actArea to
        // detailText, sqActprice to iconStatus, price to remarkText and winloss to footerText.
        if ((dirtyFlags2 & 1540) != 0) {
            TextViewBindingAdapter.setText(this.dateText, viewModelContractValue);
        }
        if ((dirtyFlags2 & 1544) != 0) {
            TextViewBindingAdapter.setText(this.timeText, viewModelDateDmValue);
        }
        if ((dirtyFlags2 & 1568) != 0) {
            TextViewBindingAdapter.setText(this.nameText, viewModelDateYValue);
        }
        if ((dirtyFlags2 & 1600) != 0) {
            TextViewBindingAdapter.setText(this.statusText, viewModelAreaValue);
        }
        if ((dirtyFlags2 & 1664) != 0) {
            TextViewBindingAdapter.setText(this.iconText, viewModelSqPriceLiveGetValue);
        }
        if ((dirtyFlags2 & 1537) != 0) {
            TextViewBindingAdapter.setText(this.detailText, viewModelActAreaGetValue);
        }
        if ((dirtyFlags2 & 1792) != 0) {
            TextViewBindingAdapter.setText(this.iconStatus, viewModelSqActprice);
        }
        // Each text is set only when its own bit, 512 or 1024 is pending. After a price change
        // alone the flags are 16, so 16 & 1552 is non-zero and only remarkText is updated.
        if ((dirtyFlags2 & 1552) != 0) {
            TextViewBindingAdapter.setText(this.remarkText, viewModelPriceValue);
        }
        if ((dirtyFlags2 & 1538) != 0) {
            TextViewBindingAdapter.setText(this.footerText, viewModelWinlossValue);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 11 is accepted; it stores the view model, replacing any earlier one,
        // and forces a full rebind. Passing an object of another type under that id throws
        // ClassCastException; any other id returns false and changes nothing.
        if (11 == variableId) {
            this.mViewModel = (TransDataListCellViewModel) variable;
            invalidateAll();
            return true;
        }
        return false;
    }
}
