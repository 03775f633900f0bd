/*
 * Binds one comment row to a CommentList_CellViewModel by copying the model's content, date and
 * name LiveData strings into three TextViews. Changes reach the views through a bit mask.
 * setViewModel, invalidateAll and the LiveData callbacks in onFieldChange set bits in mDirtyFlags
 * and request a rebind. executeBindings later reads and clears the mask and refreshes only the
 * texts whose bits are set. While binding it also re-registers each LiveData under listener slots
 * 0 to 2, which routes their later changes back into onFieldChange.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.torsavio.hse28_2.basic.controller.commentlist.CommentList_CellViewModel;

import hk.com.squarefoot.app.R;

public class CommentListCellBinding2 extends CommentListCellBinding {

  /**
   * Maps each layout view id to its slot in the array built by mapBindings; slots 0 to 3 are not
   * listed here, and 17 is the highest index, which is why 18 slots are requested.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.img_check_msg_member_icon, 4);
    sViewsWithIds.put(R.id.tv_check_msg_user_id, 5);
    sViewsWithIds.put(R.id.tv_check_msg_tel, 6);
    sViewsWithIds.put(R.id.img_check_msg_whatsapp, 7);
    sViewsWithIds.put(R.id.tv_check_msg_email, 8);
    sViewsWithIds.put(R.id.tv_check_msg_wechat, 9);
    sViewsWithIds.put(R.id.rl_check_msg_whatsapp, 10);
    sViewsWithIds.put(R.id.check_msg_whatsapp, 11);
    sViewsWithIds.put(R.id.rl_check_msg_call, 12);
    sViewsWithIds.put(R.id.check_msg_call, 13);
    sViewsWithIds.put(R.id.rl_check_msg_email, 14);
    sViewsWithIds.put(R.id.check_msg_email, 15);
    sViewsWithIds.put(R.id.ll_check_msg_bottom_button, 16);
    sViewsWithIds.put(R.id.fl_check_msg_bottom_button, 17);
  }

  // views
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Collects all 18 views in one pass over the hierarchy and hands the array to the next
   * constructor.
   */
  public CommentListCellBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
  }
  /**
   * Passing 3 reserves three observer slots, one per LiveData the row watches; each cast assumes
   * its view type sits at that fixed index and throws ClassCastException otherwise.
   */
  public CommentListCellBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 3
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[11]
        , (com.google.android.flexbox.FlexboxLayout) bindings[17]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.LinearLayout) bindings[16]
        , (android.widget.RelativeLayout) bindings[12]
        , (android.widget.RelativeLayout) bindings[14]
        , (android.widget.RelativeLayout) bindings[10]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[9]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    // The tags these views carried for lookup are cleared once the views are in hand.
    this.rootLayout.setTag(null);
    this.tvContent.setTag(null);
    this.tvLikeCount.setTag(null);
    this.tvDate.setTag(null);
    // Stores this binding on the root view so it can be retrieved from the view later.
    setRootTag(root);
    // Requests the first full bind so all three texts are filled on the first pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only bit 4 (0x10) is set, but each mask tested in executeBindings (0x19, 0x1a, 0x1c)
        // includes it, so this one bit refreshes all three texts.
        mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True while any bit is still set, meaning a rebind has been requested but executeBindings
        // has not yet run.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 13 is handled, and the cast throws ClassCastException for any other object
    // type; any other id returns false and changes nothing.
    if (13 == variableId) {
      setViewModel((CommentList_CellViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable CommentList_CellViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
      // Bit 3 (0x8) is also in every mask, so a new model, including null, rebinds all three texts
      // and re-registers all three LiveData.
      mDirtyFlags |= 0x8L;
    }
    // Announces property 13, the same id setVariable accepts.
    notifyPropertyChanged(13);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The cases match the slot numbers given to updateLiveDataRegistration in executeBindings (0
    // content, 1 date, 2 name); an unknown slot reports no change.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelContent((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
      case 1 :
        return onChangeViewModelDate((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
      case 2 :
        return onChangeViewModelName((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeViewModelContent(androidx.lifecycle.MutableLiveData<String> ViewModelContent, int fieldId) {
    // Only field id 0 marks the row dirty; true tells the caller a rebind is needed, while false
    // leaves the flags untouched.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeViewModelDate(androidx.lifecycle.MutableLiveData<String> ViewModelDate, int fieldId) {
    // Same rule as for content, but it sets bit 1 (0x2), so only the date branch of
    // executeBindings runs.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeViewModelName(androidx.lifecycle.MutableLiveData<String> ViewModelName, int fieldId) {
    // Sets bit 2 (0x4), which selects only the name branch.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Reading and zeroing the mask under the lock means a change that lands during this pass sets
    // fresh bits and triggers another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String viewModelContentGet = null;
    java.lang.String viewModelDateGet = null;
    java.lang.String viewModelNameGet = null;
    androidx.lifecycle.LiveData<String> viewModelContent = null;
    com.torsavio.hse28_2.basic.controller.commentlist.CommentList_CellViewModel viewModel = this.viewModel;
    androidx.lifecycle.LiveData<String> viewModelDate = null;
    androidx.lifecycle.LiveData<String> viewModelName = null;

    // 0x1f covers every flag; when none is set, nothing is read or written.
    if ((dirtyFlags & 0x1fL) != 0) {


      // Example: a content change leaves 0x1, and 0x1 & 0x19 is nonzero while 0x1 & 0x1a and 0x1 &
      // 0x1c are zero, so only the content text is refreshed.
      if ((dirtyFlags & 0x19L) != 0) {

        if (viewModel != null) {
          // read viewModel.content
          viewModelContent = viewModel.getContent();
        }
        // Points slot 0 at the current LiveData, or at null when there is no model, which keeps
        // onFieldChange case 0 in step with whichever model is set.
        updateLiveDataRegistration(0, viewModelContent);


        // With no model or no LiveData the string stays null, and the TextView is given null text.
        if (viewModelContent != null) {
          // read viewModel.content.getValue()
          viewModelContentGet = viewModelContent.getValue();
        }
      }
      if ((dirtyFlags & 0x1aL) != 0) {

        if (viewModel != null) {
          // read viewModel.date
          viewModelDate = viewModel.getDate();
        }
        updateLiveDataRegistration(1, viewModelDate);


        if (viewModelDate != null) {
          // read viewModel.date.getValue()
          viewModelDateGet = viewModelDate.getValue();
        }
      }
      if ((dirtyFlags & 0x1cL) != 0) {

        if (viewModel != null) {
          // read viewModel.name
          viewModelName = viewModel.getName();
        }
        updateLiveDataRegistration(2, viewModelName);


        if (viewModelName != null) {
          // read viewModel.name.getValue()
          viewModelNameGet = viewModelName.getValue();
        }
      }
    }
    // Views are written only after all reads and use the same masks, so each TextView is touched
    // only when its value may have changed.
    if ((dirtyFlags & 0x19L) != 0) {

      TextViewBindingAdapter.setText(this.tvContent, viewModelContentGet);
    }
    if ((dirtyFlags & 0x1aL) != 0) {

      TextViewBindingAdapter.setText(this.tvLikeCount, viewModelDateGet);
    }
    if ((dirtyFlags & 0x1cL) != 0) {

      TextViewBindingAdapter.setText(this.tvDate, viewModelNameGet);
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.content
      flag 1 (0x2L): viewModel.date
      flag 2 (0x4L): viewModel.name
      flag 3 (0x8L): viewModel
      flag 4 (0x10L): null
    flag mapping end*/
}
