/*
 * Abstract base for data-binding classes that passes the binding component, root view and
 * observed-field count up to ViewDataBinding.
 */
package app.binding;

import android.view.View;

public abstract class BaseViewBinding extends androidx.databinding.ViewDataBinding {

  public BaseViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
