/*
 * Holds direct references to the views of the
 * fragment_transaction_news_submitted_list_view_controller layout: a FrameLayout root, a list
 * inside swipe-to-refresh, a progress bar, a no-data text, a button and an included toolbar.
 * inflate builds the view tree and passes it to bind. bind looks up each required child by ID,
 * then either returns a fully populated binding or throws naming the first ID it could not find.
 * The constructor does no checks of its own.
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

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class DradaLioSubmittedListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final Button btnTop;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final RelativeLayout listTable;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvTransNewsSubmittedList;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * The included toolbar is wrapped in its own ToolbarBinding rather than kept as a raw View.
   */
  @NonNull
  public final ToolbarBinding dradaLioSubmittedToolbar;

  @NonNull
  public final TextView tvDataNotFound;

  public DradaLioSubmittedListBinding(@NonNull FrameLayout rootLayout,
      @NonNull Button btnTop, @NonNull FrameLayout flContainer, @NonNull RelativeLayout listTable,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvTransNewsSubmittedList,
      @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull ToolbarBinding dradaLioSubmittedToolbar, @NonNull TextView tvDataNotFound) {
    this.rootLayout = rootLayout;
    this.btnTop = btnTop;
    this.flContainer = flContainer;
    this.listTable = listTable;
    this.progressBar = progressBar;
    this.rvTransNewsSubmittedList = rvTransNewsSubmittedList;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.dradaLioSubmittedToolbar = dradaLioSubmittedToolbar;
    this.tvDataNotFound = tvDataNotFound;
  }

  /**
   * Returns the root given to the constructor, which bind casts to FrameLayout.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DradaLioSubmittedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, which is
    // what bind needs. The parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_transaction_news_submitted_list_view_controller, parent, false);
    // Attaching is done by hand here, so attachToParent true with a null parent fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DradaLioSubmittedListBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each step stores its ID in id before searching. A break therefore leaves id
    // holding the view that was absent. Checks run in this order and stop at the first gap.
    missingId: {
      id = R.id.btnTop;
      Button btnTop = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnTop == null) {
        break missingId;
      }

      id = R.id.fl_container;
      FrameLayout flContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.listTable;
      RelativeLayout listTable = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (listTable == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_trans_news_submitted_list;
      RecyclerView rvTransNewsSubmittedList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvTransNewsSubmittedList == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.dradaLioSubmittedToolbar;
      View dradaLioSubmittedToolbar = ViewBindings.findChildViewById(rootView, id);
      if (dradaLioSubmittedToolbar == null) {
        break missingId;
      }
      // Only the toolbar's presence is checked above. Its own children are resolved by
      // ToolbarBinding.bind, and anything that call throws passes straight out, bypassing the
      // message below.
      ToolbarBinding binding_dradaLioSubmittedToolbar = ToolbarBinding.bind(dradaLioSubmittedToolbar);

      id = R.id.tv_data_not_found;
      TextView tvDataNotFound = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDataNotFound == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The layout's root must be a FrameLayout, or
      // this cast throws ClassCastException.
      return new DradaLioSubmittedListBinding((FrameLayout) rootView, btnTop, flContainer,
          listTable, progressBar, rvTransNewsSubmittedList, swipeRefreshLayout,
          binding_dradaLioSubmittedToolbar, tvDataNotFound);
    }
    // Reached only through a break. getResourceName turns the numeric ID into a name of the form
    // package:type/entry, so a missing btnTop is reported by its entry btnTop.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
