/*
 * Binds a property cell layout to a NewPropertiesCellVM through a ten-bit dirty mask. Eight
 * LiveData properties of the view model are observed in slots 0 to 7. A change in slot n sets bit
 * 1 shifted by n, and executeBindings() then re-reads only the properties whose bits are set and
 * writes their text views. invalidateAll() runs from the constructor and from setVariable() and
 * sets bit 0x200. Every mask in executeBindings() includes that bit, so a new view model refreshes
 * every view, the price text and the cover photo. Views come from base class fields, filled from
 * the slot array that mapBindings() builds.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torsavio.hse28_2.basic.model.NetworkHelpersKt;

import com.torsavio.hse28_2.newproperties.viewmodel.NewPropertiesCellVM;

import hk.com.squarefoot.app.R;

import image.NewestPriceList;

/**
 * Extends NewPropertiesCellBinding, which supplies the cell's text views, the thumbnail and the
 * view model field used below. This subclass adds the root layout and the price text view and
 * supplies the binding logic.
 */
public class NewPropertiesCellBinding2 extends NewPropertiesCellBinding {

    /**
     * Slot 0 of the mapped bindings, the root of the layout; its tag is cleared in the
     * constructor.
     */
    @NonNull
    public final LinearLayout rootLayout;
    /**
     * Slot 18, found through the tv_item_price_str id; it is written only in the last block of
     * executeBindings(), from getPrice_str().
     */
    @NonNull
    public final TextView priceStrText;

    /**
     * No included layouts are passed, so the array holds only the tagged views and the ids in
     * sViewsWithIds.
     */
    public NewPropertiesCellBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Uses 19 binding slots, from 0 to 18. Slots 11 to 18 come from sViewsWithIds, slot 0 is
        // the root, and slots 1 to 10 are the text views that get bound.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 19, null, sViewsWithIds)); }

    public NewPropertiesCellBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 8 as the local field count, one for each LiveData slot that onFieldChange()
        // handles. Slots 1 to 17 are then cast to the view types the base constructor expects, so
        // a slot holding a view of another type fails here with a ClassCastException.
        super(bindingComponent, root, 8
                , (FrameLayout) bindings[12]
                , (ImageView) bindings[11]
                , (LinearLayout) bindings[13]
                , (LinearLayout) bindings[14]
                , (LinearLayout) bindings[16]
                , (ToggleButton) bindings[15]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                , (TextView) bindings[6]
                , (TextView) bindings[1]
                , (TextView) bindings[7]
                , (TextView) bindings[2]
                , (TextView) bindings[5]
                , (TextView) bindings[8]
                , (TextView) bindings[10]
                , (TextView) bindings[9]
                , (TextView) bindings[17]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.priceStrText = (TextView) bindings[18];
        // Clears the tags that marked these views for mapBindings(), so the tags are free once
        // mapping is done.
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        this.districtText.setTag(null);
        this.priceText.setTag(null);
        this.areaText.setTag(null);
        this.sizeText.setTag(null);
        this.typeText.setTag(null);
        this.statusText.setTag(null);
        this.dateText.setTag(null);
        this.tagText.setTag(null);
        this.countText.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // Sets bit 0x200, so the first pass fills every view before any LiveData reports a change.
        invalidateAll();
    }

    /**
     * Assigns 0x200 rather than ORing it in. No pending bit is lost, because every mask in
     * executeBindings() contains 0x200 and the next pass redoes all blocks. The write uses the
     * same lock that executeBindings() uses to take the flags.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    /**
     * Returns true while any bit is set, that is, from an invalidation or a LiveData change until
     * executeBindings() has taken the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a change in observed slot localFieldId to the handler for that slot. The slot numbers
     * match the first argument of each updateLiveDataRegistration() call. Unknown slots return
     * false, so no rebind is requested.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeEntranceDate((MutableLiveData<String>) object, fieldId);
            case 1:
                return onChangeNewpropertyName1((MutableLiveData<String>) object, fieldId);
            case 2:
                return onChangeNewpropertyName2((MutableLiveData<String>) object, fieldId);
            case 3:
                return onChangeDistrictAddress((MutableLiveData<String>) object, fieldId);
            case 4:
                return onChangeDeveloperName1((MutableLiveData<String>) object, fieldId);
            case 5:
                return onChangePricelistStr((MutableLiveData<String>) object, fieldId);
            case 6:
                return onChangeTotalUnit((MutableLiveData<String>) object, fieldId);
            case 7:
                return onChangeNewestPriceList((MutableLiveData<NewestPriceList>) object, fieldId);
        }
        return false;
    }

    /**
     * Each of the eight handlers sets one bit, 1 shifted by its slot, when fieldId is 0, the id
     * for a change of the whole value, and returns true so the base class schedules a rebind.
     * Example: entranceDate emits, slot 0 sets 0x1, and the next pass re-runs only the blocks
     * whose masks include 0x1, here the one that writes priceText.
     */
    public final boolean onChangeEntranceDate(MutableLiveData<String> entranceDate, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeNewpropertyName1(MutableLiveData<String> newpropertyName1, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeNewpropertyName2(MutableLiveData<String> newpropertyName2, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeDistrictAddress(MutableLiveData<String> districtAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeDeveloperName1(MutableLiveData<String> developerName1, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangePricelistStr(MutableLiveData<String> pricelistStr, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeTotalUnit(MutableLiveData<String> totalUnit, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x80 drives the three views fed from the NewestPriceList value: dateText, tagText and
     * countText.
     */
    public final boolean onChangeNewestPriceList(MutableLiveData<NewestPriceList> newestPriceList, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes and clears the dirty bits under the lock. A change that arrives while this pass runs
     * therefore sets a fresh bit and triggers another pass instead of being wiped.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String entranceDateText = null;
        NewPropertiesCellVM viewModel = this.viewModel;
        String newpropertyName1Text = null;
        LiveData<String> newpropertyName1 = null;
        String newpropertyName2Text = null;
        LiveData<String> newpropertyName2 = null;
        LiveData<String> developerName1 = null;
        String pricelistStrText = null;
        LiveData<String> totalUnit = null;
        String totalUnitText = null;
        LiveData<String> districtAddress = null;
        String districtAddressText = null;
        LiveData<String> pricelistStr = null;
        String developerName1Text = null;
        LiveData<String> entranceDate = null;
        String newestPriceListStringStarted = null;
        String newestPriceListStringEnded = null;
        LiveData<NewestPriceList> newestPriceList = null;
        NewestPriceList newestPriceListValue = null;
        String newestPriceListStringSize = null;

        // 0x3ff covers bits 0x1 through 0x200, so any pending bit enters the read phase.
        if ((dirtyFlags & 0x3ffL) != 0L) {


                if ((dirtyFlags & 0x301L) != 0L) {

                        // With no view model the LiveData stays null. Registering null below drops
                        // the observer for that slot, and the matching view is later set to null
                        // text.
                        if (viewModel != null) {
                            // read viewModel.getEntranceDate()
                            entranceDate = viewModel.getEntranceDate();
                        }
                        // Registering before reading makes later emissions of this LiveData call
                        // onFieldChange(0, ...). Registering the same object again keeps the
                        // existing listener, and a different object replaces it.
                        updateLiveDataRegistration(0, entranceDate);


                        if (entranceDate != null) {
                            entranceDateText = entranceDate.getValue();
                        }
                }
                if ((dirtyFlags & 0x302L) != 0L) {

                        if (viewModel != null) {
                            // read viewModel.getNewpropertyName1()
                            newpropertyName1 = viewModel.getNewpropertyName1();
                        }
                        updateLiveDataRegistration(1, newpropertyName1);


                        if (newpropertyName1 != null) {
                            newpropertyName1Text = newpropertyName1.getValue();
                        }
                }
                if ((dirtyFlags & 0x304L) != 0L) {

                        if (viewModel != null) {
                            // read viewModel.getNewpropertyName2()
                            newpropertyName2 = viewModel.getNewpropertyName2();
                        }
                        updateLiveDataRegistration(2, newpropertyName2);


                        if (newpropertyName2 != null) {
                            newpropertyName2Text = newpropertyName2.getValue();
                        }
                }
                if ((dirtyFlags & 0x308L) != 0L) {

                        if (viewModel != null) {
                            // read viewModel.getDistrictAddress()
                            districtAddress = viewModel.getDistrictAddress();
                        }
                        updateLiveDataRegistration(3, districtAddress);


                        if (districtAddress != null) {
                            districtAddressText = districtAddress.getValue();
                        }
                }
                if ((dirtyFlags & 0x310L) != 0L) {

                        if (viewModel != null) {
                            // read viewModel.getDeveloperName1()
                            developerName1 = viewModel.getDeveloperName1();
                        }
                        updateLiveDataRegistration(4, developerName1);


                        if (developerName1 != null) {
                            developerName1Text = developerName1.getValue();
                        }
                }
                if ((dirtyFlags & 0x320L) != 0L) {

                        if (viewModel != null) {
                            // read viewModel.getPricelistStr()
                            pricelistStr = viewModel.getPricelistStr();
                        }
                        updateLiveDataRegistration(5, pricelistStr);


                        if (pricelistStr != null) {
                            pricelistStrText = pricelistStr.getValue();
                        }
                }
                if ((dirtyFlags & 0x340L) != 0L) {

                        if (viewModel != null) {
                            // read viewModel.getTotalUnit()
                            totalUnit = viewModel.getTotalUnit();
                        }
                        updateLiveDataRegistration(6, totalUnit);


                        if (totalUnit != null) {
                            totalUnitText = totalUnit.getValue();
                        }
                }
                if ((dirtyFlags & 0x380L) != 0L) {

                        if (viewModel != null) {
                            // read viewModel.getNewestPriceList()
                            newestPriceList = viewModel.getNewestPriceList();
                        }
                        updateLiveDataRegistration(7, newestPriceList);


                        // The three strings stay null when either the LiveData or its value is
                        // null, so all three views are cleared together.
                        if (newestPriceList != null) {
                            newestPriceListValue = newestPriceList.getValue();
                        }


                        if (newestPriceListValue != null) {
                            newestPriceListStringStarted = newestPriceListValue.getPriceRange();
                            newestPriceListStringSize = newestPriceListValue.getSizeRange();
                            newestPriceListStringEnded = newestPriceListValue.getDate();
                        }

                }

        }
        // All writes happen after all reads. Views and sources are paired as follows: titleText
        // from developerName1, districtText from districtAddress, priceText from entranceDate,
        // areaText from newpropertyName1, sizeText from pricelistStr, typeText from
        // newpropertyName2 and statusText from totalUnit.
        if ((dirtyFlags & 0x310L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, developerName1Text);
        }
        if ((dirtyFlags & 0x308L) != 0L) {
            TextViewBindingAdapter.setText(this.districtText, districtAddressText);
        }
        if ((dirtyFlags & 0x301L) != 0L) {
            TextViewBindingAdapter.setText(this.priceText, entranceDateText);
        }
        if ((dirtyFlags & 0x302L) != 0L) {
            TextViewBindingAdapter.setText(this.areaText, newpropertyName1Text);
        }
        if ((dirtyFlags & 0x320L) != 0L) {
            TextViewBindingAdapter.setText(this.sizeText, pricelistStrText);
        }
        if ((dirtyFlags & 0x304L) != 0L) {
            TextViewBindingAdapter.setText(this.typeText, newpropertyName2Text);
        }
        if ((dirtyFlags & 0x340L) != 0L) {
            TextViewBindingAdapter.setText(this.statusText, totalUnitText);
        }
        // The NewestPriceList fields go to dateText (date), tagText (price range) and countText
        // (size range).
        if ((dirtyFlags & 0x380L) != 0L) {
            TextViewBindingAdapter.setText(this.dateText, newestPriceListStringEnded);
            TextViewBindingAdapter.setText(this.tagText, newestPriceListStringStarted);
            TextViewBindingAdapter.setText(this.countText, newestPriceListStringSize);
        }
        // The price range and the cover photo are read once per view model (bits 0x100 and 0x200).
        if ((dirtyFlags & 0x300L) != 0L && viewModel != null) {
            // These two LiveData are read with getValue() and are never registered, so later
            // changes to them do not cause a rebind. With a null view model the block is skipped,
            // and the price text and photo keep what they last showed.
            TextViewBindingAdapter.setText(this.priceStrText, viewModel.getPrice_str().getValue());
            // The URL comes from getImageUrlWithCookies() applied to the cover image value. Glide
            // ties the request to the thumbnail view, and a new load into the same view replaces
            // its earlier request. One drawable serves as both placeholder and error image, and
            // dontAnimate() swaps the image in without a fade.
            Glide.with(this.thumbnailImage).load(NetworkHelpersKt.getImageUrlWithCookies(viewModel.getCoverImage().getValue()))
                    .apply(new RequestOptions().centerCrop()).placeholder(R.drawable.image_loading_photo)
                    .error(R.drawable.image_loading_photo).dontAnimate().into(this.thumbnailImage);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Maps view ids to binding slots 11 to 18 for mapBindings(). For example, tv_item_price_str
     * lands in slot 18, read as priceStrText, and img_item_photo lands in slot 11, passed as the
     * base constructor's ImageView.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_item_photo, 11);
        sViewsWithIds.put(R.id.fl_youtube, 12);
        sViewsWithIds.put(R.id.ll_address_row, 13);
        sViewsWithIds.put(R.id.ll_developer_row, 14);
        sViewsWithIds.put(R.id.toggleButton_fav, 15);
        sViewsWithIds.put(R.id.ll_newest_pricelist, 16);
        sViewsWithIds.put(R.id.tv_newest_pricelist_status, 17);
        sViewsWithIds.put(R.id.tv_item_price_str, 18);
    }

    /**
     * Accepts only variable id 14, which it stores as the view model before invalidating. On the
     * next pass every slot is then registered against the new view model's LiveData. Any other id
     * returns false, and a value that is not a NewPropertiesCellVM fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (14 == variableId) {
            this.viewModel = (NewPropertiesCellVM) variable;
            invalidateAll();
            return true;
        }
        return false;
    }
}
