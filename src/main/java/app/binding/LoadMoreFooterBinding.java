/*
 * Concrete data-binding class for a list footer layout that declares no variables and never writes
 * to its views. The second constructor takes the views collected by mapBindings, reads slot 0 as
 * the root and slots 1 to 6 in the order set by sViewsWithIds, and passes the typed views to the
 * superclass. Binding state is a single dirty flag, read and written under synchronized on the
 * instance.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import hk.com.squarefoot.app.R;

public class LoadMoreFooterBinding extends ListItemBinding {
  
  // View ids mapped to their slot in the bindings array.
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  
  static {
    // Slots start at 1 because the constructor reads slot 0 as the root; the size 7 passed to
    // mapBindings covers slots 0 through 6.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.footerProgressBar, 1);
    sViewsWithIds.put(R.id.footerNoMoreData, 2);
    sViewsWithIds.put(R.id.ll_direct_to_other, 3);
    sViewsWithIds.put(R.id.img_check_msg_member_icon, 4);
    sViewsWithIds.put(R.id.tv_other_paramSearchStr, 5);
    sViewsWithIds.put(R.id.tv_show_more, 6);
  }
  
  /**
   * Starts at -1, so the binding counts as pending even before the constructor's invalidateAll
   * sets it to 1; executeBindings resets it to 0.
   */
  public long mDirtyFlags = -1L;
  
  @NonNull
  public final LinearLayout rootView;
  
  public LoadMoreFooterBinding(@Nullable DataBindingComponent component, @NonNull View view) {
    this(component, view, mapBindings(component, view, 7, null, sViewsWithIds));
  }
  
  public LoadMoreFooterBinding(DataBindingComponent component, View view, Object[] bindings) {
    // Passes 0 local fields, which fits onFieldChange never handling any change; the argument
    // order follows the superclass constructor, not the slot numbers.
    super(component, view, 0, (TextView)bindings[2], (ProgressBar)bindings[1], (ImageView)bindings[4], (RelativeLayout)bindings[3], (TextView)bindings[5], (TextView)bindings[6]);
    this.rootView = (LinearLayout)bindings[0];
    // Clears the root's tag before setRootTag records this binding on the view.
    this.rootView.setTag(null);
    setRootTag(view);
    invalidateAll();
  }
  
  @Override
  public void executeBindings() {
    synchronized (this) {
      this.mDirtyFlags = 0L;
      return;
    } 
  }
  
  public void invalidateAll() {
    synchronized (this) {
      this.mDirtyFlags = 1L;
    } 
    requestRebind();
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Any nonzero value, including the initial -1 and the 1 set by invalidateAll, counts as
      // pending until executeBindings clears it.
      return (this.mDirtyFlags != 0L)
        ? true
        : false;
    } 
  }
  
  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout declares no variables.
        return false;
    }
}
