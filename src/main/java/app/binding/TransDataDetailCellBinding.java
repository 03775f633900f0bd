/*
 * Binds a transaction detail cell's TextViews to ten LiveData string properties of a view model,
 * and tracks in a bitmask which properties need redrawing. mapBindings collects the views once
 * into a sixteen-slot array, which is handed to the superclass. LiveData change callbacks arrive
 * through onFieldChange, which sets one dirty bit per property. requestRebind later leads to
 * executeBindings, which snapshots and clears the mask, re-registers and reads only the LiveData
 * whose bits are set, and writes those values into the matching TextViews. setVariable and
 * invalidateAll set a bit that every mask shares, forcing all ten views to refresh on the next
 * pass.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.torsavio.hse28_2.transactiondata.viewmodel.TransDataDetailCellViewModel;
import com.mikepenz.iconics.view.IconicsTextView;

public class TransDataDetailCellBinding extends TransDataDetailCellBaseBinding  {

  /**
   * Maps view resource IDs to fixed slots 11 to 15 of the array that mapBindings fills. The
   * constructor reads slots 0 to 15, so the slots below 11 are filled by mapBindings without an
   * entry here.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(hk.com.squarefoot.app.R.id.property_detail_priceDescExtraCurrency, 11);
    sViewsWithIds.put(hk.com.squarefoot.app.R.id.property_detail_whiteGreenFormDesc, 12);
    sViewsWithIds.put(hk.com.squarefoot.app.R.id.tv_districtEstate, 13);
    sViewsWithIds.put(hk.com.squarefoot.app.R.id.tv_address, 14);
    sViewsWithIds.put(hk.com.squarefoot.app.R.id.ll_saleArea_buildingArea, 15);
  }

  /**
   * Taken from slot 0 of the mapped array; the constructor clears its tag along with those of the
   * ten TextViews this class writes.
   */
  @NonNull
  public final LinearLayout rootLayout;
  public TransDataDetailCellBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
    // mapBindings walks root once and returns 16 slots, one for each index 0 to 15 that the next
    // constructor casts. The null argument means no included layouts are mapped.
    this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
  }
  public TransDataDetailCellBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 10 passed as the local field count matches the ten LiveData slots 0 to 9 used by
    // onFieldChange and updateLiveDataRegistration. Each cast assumes its slot holds the stated
    // view type; a mismatch fails here with ClassCastException.
    super(bindingComponent, root, 10
      , (LinearLayout) bindings[15], (TextView) bindings[11], (TextView) bindings[12], (TextView) bindings[14]
      , (TextView) bindings[8], (TextView) bindings[2], (TextView) bindings[1], (TextView) bindings[13], (TextView) bindings[3]
      , (TextView) bindings[4], (IconicsTextView) bindings[5], (TextView) bindings[6], (IconicsTextView) bindings[7], (TextView) bindings[9]
      , (TextView) bindings[10]
      );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.tvContract.setTag(null);
    this.tvDateDm.setTag(null);
    this.tvDateY.setTag(null);
    this.tvFullAddr.setTag(null);
    this.tvArea.setTag(null);
    this.tvSqPrice.setTag(null);
    this.tvActArea.setTag(null);
    this.tvSqActprice.setTag(null);
    this.tvPrice.setTag(null);
    this.tvWinloss.setTag(null);
    // setRootTag stores this binding on root so it can be found again from the view. invalidateAll
    // then schedules the first full bind.
    setRootTag(root);
    invalidateAll();
  }

  /**
   * Overwrites any pending bits with 0x800 rather than adding to them. Every mask tested in
   * executeBindings includes that bit, so on the next pass all ten properties are reread and all
   * ten TextViews are set.
   */
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x800L;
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
    // localFieldId is the slot that executeBindings gives to updateLiveDataRegistration, so slot 0
    // is fullAddr and slot 9 is sqActprice. An unknown slot reports no change.
    switch (localFieldId) {
      case 0 :
        return onChangeFullAddr((androidx.lifecycle.MutableLiveData) variable, fieldId);
      case 1 :
        return onChangeActArea((androidx.lifecycle.MutableLiveData) variable, fieldId);
      case 2 :
        return onChangeWinloss((androidx.lifecycle.MutableLiveData) variable, fieldId);
      case 3 :
        return onChangeContract((androidx.lifecycle.MutableLiveData) variable, fieldId);
      case 4 :
        return onChangeDateDm((androidx.lifecycle.MutableLiveData) variable, fieldId);
      case 5 :
        return onChangePrice((androidx.lifecycle.MutableLiveData) variable, fieldId);
      case 6 :
        return onChangeDateY((androidx.lifecycle.MutableLiveData) variable, fieldId);
      case 7 :
        return onChangeArea((androidx.lifecycle.MutableLiveData) variable, fieldId);
      case 8 :
        return onChangeSqPrice((androidx.lifecycle.MutableLiveData) variable, fieldId);
      case 9 :
        return onChangeSqActPrice((androidx.lifecycle.MutableLiveData) variable, fieldId);
    }
    return false;
  }
  /**
   * Only fieldId 0 counts as a change. It sets bit 0x1, which only the fullAddr mask 0xc01 tests,
   * so only tvFullAddr is rewritten. Returning true tells the caller that a rebind is needed.
   */
  private boolean onChangeFullAddr(androidx.lifecycle.MutableLiveData<String> ViewModelFullAddr, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  /**
   * Same rule with bit 0x2. For example, a new actArea value leaves dirtyFlags at 0x2; in
   * executeBindings only the 0xc02 tests then pass, so only tvActArea is updated.
   */
  public final boolean onChangeActArea(androidx.lifecycle.MutableLiveData<String> ViewModelActArea, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeWinloss(androidx.lifecycle.MutableLiveData<String> ViewModelWinloss, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeContract(androidx.lifecycle.MutableLiveData<String> ViewModelContract, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDateDm(androidx.lifecycle.MutableLiveData<String> ViewModelDateDm, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangePrice(androidx.lifecycle.MutableLiveData<String> ViewModelPrice, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDateY(androidx.lifecycle.MutableLiveData<String> ViewModelDateY, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeArea(androidx.lifecycle.MutableLiveData<String> ViewModelArea, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x100 is matched by mask 0xd00, which is 0x100 plus the shared 0x400 and 0x800 bits. The
   * other masks share only those two high bits with it.
   */
  public final boolean onChangeSqPrice(androidx.lifecycle.MutableLiveData<String> ViewModelSqPrice, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x200 is matched only by mask 0xe00, so only tvSqActprice is rewritten.
   */
  public final boolean onChangeSqActPrice(androidx.lifecycle.MutableLiveData<String> ViewModelSqActprice, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    // The mask is copied and cleared under the lock. A change that arrives while the views are
    // being set therefore lands in mDirtyFlags again and is handled by the next pass instead of
    // being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Read once into a local so the whole pass uses one view model even if setVariable replaces
    // the field meanwhile. When it is null, every LiveData stays null and each TextView updated in
    // this pass gets null text.
    TransDataDetailCellViewModel viewModel = this.mViewModel;
    java.lang.String viewModelFullAddrGet = null;
    java.lang.String viewModelActAreaGet = null;
    java.lang.String viewModelWinlossGet = null;
    java.lang.String viewModelContractGet = null;
    java.lang.String viewModelDateDmGet = null;
    java.lang.String viewModelPriceGet = null;
    java.lang.String viewModelDateYGet = null;
    java.lang.String viewModelAreaGet = null;
    java.lang.String viewModelSqPriceGet = null;
    java.lang.String viewModelSqActpriceGet = null;

    // 0xfff covers bits 0 to 11, so any dirty bit enters this block. Each inner test then selects
    // one property by its own bit or by the shared 0x400 and 0x800 bits. For example, after
    // invalidateAll dirtyFlags is 0x800, so all ten inner tests pass.
    if ((dirtyFlags & 0xfffL) != 0) {
        if ((dirtyFlags & 0xc01L) != 0) {
            androidx.lifecycle.LiveData viewModelFullAddr = null;
            if (viewModel != null) {
                // read viewModel.fullAddr
                viewModelFullAddr = viewModel.getFullAddr();
            }
            // Registering slot 0 with the LiveData just read, or with null, moves the observer to
            // the current view model's fullAddr, so a replaced model stops triggering this
            // binding.
            updateLiveDataRegistration(0, viewModelFullAddr);
            if (viewModelFullAddr != null) {
                viewModelFullAddrGet = (java.lang.String) viewModelFullAddr.getValue();
            }
        }
        if ((dirtyFlags & 0xc02L) != 0) {
            androidx.lifecycle.LiveData viewModelActArea = null;
            if (viewModel != null) {
                // read viewModel.actArea
                viewModelActArea = viewModel.getActArea();
            }
            updateLiveDataRegistration(1, viewModelActArea);
            if (viewModelActArea != null) {
                viewModelActAreaGet = (java.lang.String) viewModelActArea.getValue();
            }
        }
        if ((dirtyFlags & 0xc04L) != 0) {
            androidx.lifecycle.LiveData viewModelWinloss = null;
            if (viewModel != null) {
                // read viewModel.winloss
                viewModelWinloss = viewModel.getWinloss();
            }
            updateLiveDataRegistration(2, viewModelWinloss);
            if (viewModelWinloss != null) {
                viewModelWinlossGet = (java.lang.String) viewModelWinloss.getValue();
            }
        }
        if ((dirtyFlags & 0xc08L) != 0) {
            androidx.lifecycle.LiveData viewModelContract = null;
            if (viewModel != null) {
                // read viewModel.contract
                viewModelContract = viewModel.getContract();
            }
            updateLiveDataRegistration(3, viewModelContract);
            if (viewModelContract != null) {
                viewModelContractGet = (java.lang.String) viewModelContract.getValue();
            }
        }
        if ((dirtyFlags & 0xc10L) != 0) {
            androidx.lifecycle.LiveData viewModelDateDm = null;
            if (viewModel != null) {
                // read viewModel.dateDm
                viewModelDateDm = viewModel.getDateDm();
            }
            updateLiveDataRegistration(4, viewModelDateDm);
            if (viewModelDateDm != null) {
                viewModelDateDmGet = (java.lang.String) viewModelDateDm.getValue();
            }
        }
        if ((dirtyFlags & 0xc20L) != 0) {
            androidx.lifecycle.LiveData viewModelPrice = null;
            if (viewModel != null) {
                // read viewModel.price
                viewModelPrice = viewModel.getPrice();
            }
            updateLiveDataRegistration(5, viewModelPrice);
            if (viewModelPrice != null) {
                viewModelPriceGet = (java.lang.String) viewModelPrice.getValue();
            }
        }
        if ((dirtyFlags & 0xc40L) != 0) {
            androidx.lifecycle.LiveData viewModelDateY = null;
            if (viewModel != null) {
                // read viewModel.dateY
                viewModelDateY = viewModel.getDateY();
            }
            updateLiveDataRegistration(6, viewModelDateY);
            if (viewModelDateY != null) {
                viewModelDateYGet = (java.lang.String) viewModelDateY.getValue();
            }
        }
        if ((dirtyFlags & 0xc80L) != 0) {
            androidx.lifecycle.LiveData viewModelArea = null;
            if (viewModel != null) {
                // read viewModel.area
                viewModelArea = viewModel.getArea();
            }
            updateLiveDataRegistration(7, viewModelArea);
            if (viewModelArea != null) {
                viewModelAreaGet = (java.lang.String) viewModelArea.getValue();
            }
        }
        if ((dirtyFlags & 0xd00L) != 0) {
            androidx.lifecycle.LiveData viewModelSqPrice = null;
            if (viewModel != null) {
                // read viewModel.sqPrice
                viewModelSqPrice = viewModel.getSqPrice();
            }
            updateLiveDataRegistration(8, viewModelSqPrice);
            if (viewModelSqPrice != null) {
                viewModelSqPriceGet = (java.lang.String) viewModelSqPrice.getValue();
            }
        }
        if ((dirtyFlags & 0xe00L) != 0) {
            androidx.lifecycle.LiveData viewModelSqActprice = null;
            if (viewModel != null) {
                // read viewModel.sqActprice
                viewModelSqActprice = viewModel.getSqActprice();
            }
            updateLiveDataRegistration(9, viewModelSqActprice);
            if (viewModelSqActprice != null) {
                viewModelSqActpriceGet = (java.lang.String) viewModelSqActprice.getValue();
            }
        }
    }
    // Each view is written under the same mask that selected its read, so a single LiveData change
    // touches a single TextView. A local that was not read stays null, but its setText is skipped
    // by the same test.
    if ((dirtyFlags & 0xc08L) != 0) {
        TextViewBindingAdapter.setText(this.tvContract, viewModelContractGet);
    }
    if ((dirtyFlags & 0xc10L) != 0) {
        TextViewBindingAdapter.setText(this.tvDateDm, viewModelDateDmGet);
    }
    if ((dirtyFlags & 0xc40L) != 0) {
        TextViewBindingAdapter.setText(this.tvDateY, viewModelDateYGet);
    }
    if ((dirtyFlags & 0xc01L) != 0) {
        TextViewBindingAdapter.setText(this.tvFullAddr, viewModelFullAddrGet);
    }
    if ((dirtyFlags & 0xc80L) != 0) {
        TextViewBindingAdapter.setText(this.tvArea, viewModelAreaGet);
    }
    if ((dirtyFlags & 0xd00L) != 0) {
        TextViewBindingAdapter.setText(this.tvSqPrice, viewModelSqPriceGet);
    }
    if ((dirtyFlags & 0xc02L) != 0) {
        TextViewBindingAdapter.setText(this.tvActArea, viewModelActAreaGet);
    }
    if ((dirtyFlags & 0xe00L) != 0) {
        TextViewBindingAdapter.setText(this.tvSqActprice, viewModelSqActpriceGet);
    }
    if ((dirtyFlags & 0xc20L) != 0) {
        TextViewBindingAdapter.setText(this.tvPrice, viewModelPriceGet);
    }
    if ((dirtyFlags & 0xc04L) != 0) {
        TextViewBindingAdapter.setText(this.tvWinloss, viewModelWinlossGet);
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.fullAddr
      flag 1 (0x2L): viewModel.actArea
      flag 2 (0x4L): viewModel.winloss
      flag 3 (0x8L): viewModel.contract
      flag 4 (0x10L): viewModel.dateDm
      flag 5 (0x20L): viewModel.price
      flag 6 (0x40L): viewModel.dateY
      flag 7 (0x80L): viewModel.area
      flag 8 (0x100L): viewModel.sqPrice
      flag 9 (0x200L): viewModel.sqActprice
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 10 is accepted. It replaces the view model through a cast, which throws
        // ClassCastException for another class, and then forces a full rebind. Any other id
        // returns false.
        if (10 == variableId) {
            this.mViewModel = (TransDataDetailCellViewModel) variable;
            invalidateAll();
            return true;
        }
        return false;
    }
}
