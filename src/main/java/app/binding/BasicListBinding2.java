/*
 * Abstract data-binding class that holds typed references to a list screen's views: an action
 * button, a container, a progress bar, a recycler view, a swipe-refresh layout and an empty-state
 * text, plus a bindable view model. A concrete subclass hands the views to the constructor and
 * implements setViewModel.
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

public abstract class BasicListBinding2 extends ViewDataBinding {

  @NonNull
  public final Button actionButton;

  @NonNull
  public final RelativeLayout listContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView emptyText;

  @Bindable
  public BasicViewModel mViewModel;

  /**
   * Stores each view exactly as given, with no null check. The parameters action_btn,
   * swipe_container and textView become the fields actionButton, swipeRefresh and emptyText.
   */
  public BasicListBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      Button action_btn, RelativeLayout listContainer, ProgressBar progressBar,
      RecyclerView recyclerView, SwipeRefreshLayout swipe_container, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = action_btn;
    this.listContainer = listContainer;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipe_container;
    this.emptyText = textView;
  }

  public abstract void setViewModel(@Nullable BasicViewModel viewModel);
}
