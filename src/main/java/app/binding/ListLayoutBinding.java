/*
 * Declares the shared fields of a list screen binding: two toolbar buttons, loading, toolbar,
 * content and empty-state containers, a RecyclerView, a SwipeRefreshLayout, an empty-state text
 * and a bindable view model. Subclasses locate the views and pass them in. This class only stores
 * them and forwards the binding component, root and observed-field count to ViewDataBinding.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

public abstract class ListLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Button leftButton;

  @NonNull
  public final Button rightButton;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final RelativeLayout toolbarLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RelativeLayout emptyLayout;

  @NonNull
  public final TextView emptyText;

  @Bindable
  public BasicViewModel mViewModel;

  public ListLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button leftButton, Button rightButton, FrameLayout loadingLayout, RelativeLayout toolbarLayout,
      LinearLayout contentLayout, RecyclerView listView, SwipeRefreshLayout refreshLayout,
      RelativeLayout emptyLayout, TextView emptyText) {
    // _localFieldCount is the number of observed values a subclass will register by index.
    super(_bindingComponent, _root, _localFieldCount);
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.loadingLayout = loadingLayout;
    this.toolbarLayout = toolbarLayout;
    this.contentLayout = contentLayout;
    this.listView = listView;
    this.refreshLayout = refreshLayout;
    this.emptyLayout = emptyLayout;
    this.emptyText = emptyText;
  }
}
