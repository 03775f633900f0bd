/*
 * Abstract data-binding base for a list screen with a RecyclerView, a SwipeRefreshLayout, an
 * empty-state layout and its text, and cancel and confirm buttons, plus a bindable BasicViewModel
 * field. The constructor forwards the binding component, root and observed-field count to
 * ViewDataBinding and stores each view once.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

public abstract class SwipeRecyclerBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final android.widget.Button cancelButton;

  @NonNull
  public final android.widget.Button confirmButton;

  @NonNull
  public final android.widget.RelativeLayout emptyLayout;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;

  @NonNull
  public final android.widget.TextView emptyText;

  /**
   * No setter is declared in this class, so the field is read and written directly.
   */
  @Bindable
  public BasicViewModel mViewModel;

  public SwipeRecyclerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button cancelButton,
      android.widget.Button confirmButton,
      android.widget.RelativeLayout emptyLayout,
      androidx.recyclerview.widget.RecyclerView recyclerView,
      androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout,
      android.widget.TextView emptyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.emptyLayout = emptyLayout;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.emptyText = emptyText;
  }
}
