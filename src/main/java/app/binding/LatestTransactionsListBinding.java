/*
 * Gives typed access to the views of the latest-transactions list layout. These are a top button,
 * a loading frame, an inner container, a list table, a progress bar, a recycler view, a
 * swipe-refresh layout, a data-not-found text, and an included toolbar wrapped in its own binding.
 * inflate inflates the layout and hands it to bind. bind resolves every id in a fixed order and
 * throws a NullPointerException that names the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class LatestTransactionsListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button btnTop;

  @NonNull
  public final FrameLayout flLoadingTrans;

  @NonNull
  public final FrameLayout latestTransFragmentContainer;

  @NonNull
  public final RelativeLayout listTable;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Holds a ToolbarBinding for the included toolbar layout, not a View. The toolbar's children are
   * reached through that object's fields, and its outer view through its getRoot.
   */
  @NonNull
  public final ToolbarBinding toolbarLatestTrans;

  @NonNull
  public final TextView tvDataNotFound;

  public LatestTransactionsListBinding(@NonNull FrameLayout rootView, @NonNull Button btnTop,
      @NonNull FrameLayout flLoadingTrans, @NonNull FrameLayout latestTransFragmentContainer,
      @NonNull RelativeLayout listTable, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull ToolbarBinding toolbarLatestTrans, @NonNull TextView tvDataNotFound) {
    this.rootView = rootView;
    this.btnTop = btnTop;
    this.flLoadingTrans = flLoadingTrans;
    this.latestTransFragmentContainer = latestTransFragmentContainer;
    this.listTable = listTable;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbarLatestTrans = toolbarLatestTrans;
    this.tvDataNotFound = tvDataNotFound;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LatestTransactionsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attach is false here, parent only supplies layout params, and nothing is added to it
    // yet.
    View root = inflater.inflate(R.layout.fragment_latest_transactions_list_view_controller, parent, false);
    // With attachToParent true, a null parent makes the addView below throw a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LatestTransactionsListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // btnTop is checked first, so it is the one reported if it and later views are all missing.
      id = R.id.btnTop;
      Button btnTop = ViewBindings.findChildViewById(rootView, id);
      if (btnTop == null) {
        break missingId;
      }

      id = R.id.fl_loading_trans;
      FrameLayout flLoadingTrans = ViewBindings.findChildViewById(rootView, id);
      if (flLoadingTrans == null) {
        break missingId;
      }

      id = R.id.latest_trans_fragment_container;
      FrameLayout latestTransFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (latestTransFragmentContainer == null) {
        break missingId;
      }

      id = R.id.listTable;
      RelativeLayout listTable = ViewBindings.findChildViewById(rootView, id);
      if (listTable == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_latest_trans;
      // Found as a plain View because the included toolbar is wrapped by its own binding class on
      // the next step, not stored directly.
      View toolbarLatestTrans = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLatestTrans == null) {
        break missingId;
      }
      // ToolbarBinding.bind runs before tv_data_not_found is looked up, so anything it throws
      // surfaces before that view is checked.
      ToolbarBinding binding_toolbarLatestTrans = ToolbarBinding.bind(toolbarLatestTrans);

      id = R.id.tv_data_not_found;
      TextView tvDataNotFound = ViewBindings.findChildViewById(rootView, id);
      if (tvDataNotFound == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after all lookups pass, so a wrong root type gives a
      // ClassCastException, not a missing-id message.
      return new LatestTransactionsListBinding((FrameLayout) rootView, btnTop, flLoadingTrans,
          latestTransFragmentContainer, listTable, progressBar, recyclerView, swipeRefreshLayout,
          binding_toolbarLatestTrans, tvDataNotFound);
    }
    // id still holds the id whose lookup broke out of the block, so the message names that view's
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
