/*
 * Abstract data-binding base that adds one non-null ListView reference and forwards the other
 * constructor arguments unchanged to ViewDataBinding.
 */
package app.binding;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ListBindingBase2 extends ViewDataBinding {
  @NonNull
  public final ListView listView;

  public ListBindingBase2(Object _bindingComponent, View _root, int _localFieldCount,
      ListView listView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listView = listView;
  }
}
