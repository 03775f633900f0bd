/*
 * Holds the views of the transaction detail screen under a FrameLayout root: a loading overlay, a
 * toolbar row, a RecyclerView inside a SwipeRefreshLayout, a fragment container, and an included
 * toolbar wrapped in its own ToolbarBinding. inflate builds the layout and calls bind. bind
 * resolves the six children by id in order and throws, naming the id, at the first one it cannot
 * find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class TransactionDetailBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final LinearLayout llTransDetailToolbar;

  @NonNull
  public final RecyclerView rvTransDetail;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshTransDetail;

  @NonNull
  public final FrameLayout transDetailFragmentContainer;

  @NonNull
  public final ToolbarBinding transDetailToolbar;

  public TransactionDetailBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flLoading,
      @NonNull LinearLayout llTransDetailToolbar, @NonNull RecyclerView rvTransDetail,
      @NonNull SwipeRefreshLayout swipeRefreshTransDetail,
      @NonNull FrameLayout transDetailFragmentContainer,
      @NonNull ToolbarBinding transDetailToolbar) {
    this.rootView = rootView;
    this.flLoading = flLoading;
    this.llTransDetailToolbar = llTransDetailToolbar;
    this.rvTransDetail = rvTransDetail;
    this.swipeRefreshTransDetail = swipeRefreshTransDetail;
    this.transDetailFragmentContainer = transDetailFragmentContainer;
    this.transDetailToolbar = transDetailToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransactionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's own root, which bind casts to FrameLayout;
    // the parent receives it only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_transaction_detail_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransactionDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id, so a break leaves the failing id there for the
    // message below. For example, a missing rv_trans_detail stops the search after two successful
    // lookups, and the later ones never run.
    missingId: {
      id = R.id.fl_loading;
      FrameLayout flLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.ll_trans_detail_toolbar;
      LinearLayout llTransDetailToolbar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llTransDetailToolbar == null) {
        break missingId;
      }

      id = R.id.rv_trans_detail;
      RecyclerView rvTransDetail = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvTransDetail == null) {
        break missingId;
      }

      id = R.id.swipeRefresh_trans_detail;
      SwipeRefreshLayout swipeRefreshTransDetail = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshTransDetail == null) {
        break missingId;
      }

      id = R.id.trans_detail_fragment_container;
      FrameLayout transDetailFragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (transDetailFragmentContainer == null) {
        break missingId;
      }

      id = R.id.trans_detail_toolbar;
      // Looked up as a plain View because it is an included layout; ToolbarBinding.bind then
      // resolves the views inside it, and any missing view there is reported by that call, not by
      // this method.
      View transDetailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (transDetailToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_transDetailToolbar = ToolbarBinding.bind(transDetailToolbar);

      // Reached only when all six lookups succeeded; the root cast throws if the layout root is
      // not a FrameLayout.
      return new TransactionDetailBinding((FrameLayout) rootView, flLoading, llTransDetailToolbar,
          rvTransDetail, swipeRefreshTransDetail, transDetailFragmentContainer,
          binding_transDetailToolbar);
    }
    // The message names the first missing id by its resource name; later ids are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
