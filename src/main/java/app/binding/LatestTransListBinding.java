/*
 * Gives typed access to the views of the fragment_latest_trans_list_view_controller layout: a
 * FrameLayout root with two buttons, two loading frames, a progress bar, a list table, a
 * swipe-to-refresh RecyclerView and two text views. inflate builds the view tree and passes it to
 * bind. bind looks up each required child by id and throws if one is absent, while the constructor
 * only stores the references it is given.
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

public final class LatestTransListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button btnSort;

  @NonNull
  public final Button btnTop;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final FrameLayout flResetLoading;

  @NonNull
  public final RelativeLayout listTable;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tipTextView;

  @NonNull
  public final TextView tvDataNotFound;

  public LatestTransListBinding(@NonNull FrameLayout rootView, @NonNull Button btnSort,
      @NonNull Button btnTop, @NonNull FrameLayout flLoading,
      @NonNull FrameLayout flResetLoading, @NonNull RelativeLayout listTable,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tipTextView,
      @NonNull TextView tvDataNotFound) {
    this.rootView = rootView;
    this.btnSort = btnSort;
    this.btnTop = btnTop;
    this.flLoading = flLoading;
    this.flResetLoading = flResetLoading;
    this.listTable = listTable;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tipTextView = tipTextView;
    this.tvDataNotFound = tvDataNotFound;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LatestTransListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so parent supplies layout params without the view being
    // added. The manual addView afterwards means parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_latest_trans_list_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LatestTransListBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any missing view jump straight to the error below. id always holds
    // the id being checked, so the message names the first view not found; e.g. a layout lacking
    // btnTop fails with btnTop's name after btnSort was found.
    missingId: {
      id = R.id.btnSort;
      // ViewBindings.findChildViewById searches the descendants of rootView and returns null when
      // none has the id.
      Button btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.btnTop;
      Button btnTop = ViewBindings.findChildViewById(rootView, id);
      if (btnTop == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      FrameLayout flLoading = ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.fl_reset_loading;
      FrameLayout flResetLoading = ViewBindings.findChildViewById(rootView, id);
      if (flResetLoading == null) {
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

      id = R.id.tipTextView;
      TextView tipTextView = ViewBindings.findChildViewById(rootView, id);
      if (tipTextView == null) {
        break missingId;
      }

      id = R.id.tv_data_not_found;
      TextView tvDataNotFound = ViewBindings.findChildViewById(rootView, id);
      if (tvDataNotFound == null) {
        break missingId;
      }

      // The cast requires rootView itself to be a FrameLayout; any other type throws
      // ClassCastException.
      return new LatestTransListBinding((FrameLayout) rootView, btnSort, btnTop, flLoading,
          flResetLoading, listTable, progressBar, recyclerView, swipeRefreshLayout, tipTextView,
          tvDataNotFound);
    }
    // Converts the int id of the first missing view into its full resource name for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
