/*
 * Data-binding holder for a layout with a photo image and a frame. The layout declares no
 * variables, so binding work only sets and clears a dirty flag under the object's lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import hk.com.squarefoot.app.R;

public class ItemYoutubeBinding extends ImageFrameBinding {

  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.img_item_photo, 1);
    sViewsWithIds.put(R.id.fl_youtube,2);
  }

  // views
  @NonNull
  public final FrameLayout rootLayout;

  /**
   * A nonzero value means bindings are pending; invalidateAll sets it to 1 during construction,
   * and executeBindings clears it to 0.
   */
  public long dirtyFlags = -1L;

  public ItemYoutubeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings fills three slots: slot 0 holds the root, and the ids registered in
    // sViewsWithIds go to slots 1 and 2, which the next constructor casts.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  public ItemYoutubeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[2]
        , (ImageView) bindings[1]
    );
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }



  public void invalidateAll() {
    synchronized(this) {
      this.dirtyFlags = 1L;
    }

    // requestRebind leads to executeBindings, which here only resets the flag, so
    // hasPendingBindings reports false afterwards.
    this.requestRebind();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      this.dirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return this.dirtyFlags != 0L;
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
