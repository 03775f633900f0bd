/*
 * Declares an abstract data-binding base for a layout with a toolbar, a list container, a swipe
 * refresh layout, a recycler view, a progress bar, a button and a text view. The constructor hands
 * the root and local field count to ViewDataBinding and stores each view once in a final field.
 * The view model stays a mutable field that concrete subclasses set through setViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

public abstract class BasicViewModelBinding2 extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final RelativeLayout listContainer;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView textView;

  @Bindable
  public BasicViewModel mViewModel;

  public BasicViewModelBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, RelativeLayout listContainer, ToolbarBinding toolbar,
      ProgressBar progressBar, RecyclerView recyclerView, SwipeRefreshLayout swipeRefresh,
      TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.listContainer = listContainer;
    this.toolbar = toolbar;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.textView = textView;
  }

  public abstract void setViewModel(@Nullable BasicViewModel viewModel);
}
