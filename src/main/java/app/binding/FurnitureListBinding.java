/*
 * Data-binding class for a furniture list layout that declares no variables; it exposes a
 * FrameLayout container and passes the ListView up to ListBindingBase2. A single dirty bit tracks
 * whether a rebind is pending: construction and invalidateAll set it, and executeBindings clears
 * it.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.com.squarefoot.app.R;

public class FurnitureListBinding extends ListBindingBase2 {

  // View ids mapped to their index in the bindings array
  @Nullable
  public static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();

  static {
    viewIds.put(R.id.lv_furniture, 1);
  }

  /**
   * Starts with every bit set; the constructor's call to invalidateAll then narrows it to 1.
   */
  public long dirtyFlags = -1L;

  @NonNull
  public final android.widget.FrameLayout container;

  public FurnitureListBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, androidx.databinding.ViewDataBinding
        .mapBindings(bindingComponent, root, 2, null, viewIds));
  }

  public FurnitureListBinding(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.ListView) bindings[1]
    );

    this.container = (android.widget.FrameLayout) bindings[0];
    this.container.setTag(null);

    setRootTag(root);
    invalidateAll();
  }


  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized (this) {
      // Nothing is bound to views, so executing bindings only clears the pending flag.
      dirtyFlags = 0x0L;
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object,
      int fieldId) {
    return false;
  }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout declares no variables.
        return false;
    }
}
