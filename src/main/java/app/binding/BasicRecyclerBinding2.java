/*
 * Holds the views of a refreshable list screen together with the BasicViewModel they are bound to:
 * an action button, a list container, a RecyclerView inside a SwipeRefreshLayout, an empty-state
 * text and a loading container. The constructor only stores the references it is handed, and
 * connecting a model to the views is left to a subclass through setViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

public abstract class BasicRecyclerBinding2 extends ViewDataBinding {
  @NonNull
  public final Button btnAction;

  @NonNull
  public final RelativeLayout listContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final FrameLayout loadingContainer;

  /**
   * Public and not final, so a subclass's setViewModel can replace it; it stays null until a model
   * is set.
   */
  @Bindable
  public BasicViewModel mViewModel;

  /**
   * The first three arguments go straight to ViewDataBinding, and the views are stored without
   * checks, so whether they are non-null depends on the caller.
   */
  public BasicRecyclerBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAction, RelativeLayout listContainer, RecyclerView recyclerView,
      SwipeRefreshLayout swipeRefreshLayout, TextView emptyText, FrameLayout loadingContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAction = btnAction;
    this.listContainer = listContainer;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.emptyText = emptyText;
    this.loadingContainer = loadingContainer;
  }

  /**
   * Accepts null, so a binding can be cleared of its model.
   */
  public abstract void setViewModel(@Nullable BasicViewModel viewModel);
}
