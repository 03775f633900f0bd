/*
 * Declares an abstract data-binding holder for a list screen. It holds a retry button, an
 * empty-state text, a container layout, a progress bar, a recycler list, a swipe-to-refresh
 * container and a bindable BasicViewModel. A concrete subclass supplies the views through the
 * constructor and implements setViewModel.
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

public abstract class BasicViewModelBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRetry;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RelativeLayout layoutContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @Bindable
  public BasicViewModel viewModel;

  /**
   * The first three arguments go to ViewDataBinding. The views follow in a different order from
   * the fields, with emptyText last. Each view is assigned by name.
   */
  public BasicViewModelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnRetry, RelativeLayout layoutContainer, ProgressBar progressBar,
      RecyclerView recyclerView, SwipeRefreshLayout swipeRefresh, TextView emptyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRetry = btnRetry;
    this.emptyText = emptyText;
    this.layoutContainer = layoutContainer;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  /**
   * Accepts null, so the screen can be left without a model.
   */
  public abstract void setViewModel(@Nullable BasicViewModel viewModel);
}
