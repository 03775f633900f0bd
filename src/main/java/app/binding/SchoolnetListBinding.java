/*
 * Gives typed access to the views of the schoolnet list layout. These are a root FrameLayout, a
 * top button, a loading frame, a list table, a progress bar, a recycler view, a swipe-refresh
 * layout and a data-not-found text. inflate creates the layout and passes it to bind. bind
 * resolves each id in order and either builds the binding or throws a NullPointerException that
 * names the first id it could not find.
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

public final class SchoolnetListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button btnTop;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final RelativeLayout listTable;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The recycler view is looked up under the id rv_list, unlike the recyclerView id used by the
   * latest-transactions binding.
   */
  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvDataNotFound;

  public SchoolnetListBinding(@NonNull FrameLayout rootView, @NonNull Button btnTop,
      @NonNull FrameLayout flLoading, @NonNull RelativeLayout listTable,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvList,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvDataNotFound) {
    this.rootView = rootView;
    this.btnTop = btnTop;
    this.flLoading = flLoading;
    this.listTable = listTable;
    this.progressBar = progressBar;
    this.rvList = rvList;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvDataNotFound = tvDataNotFound;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SchoolnetListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so parent is used only for layout params at this point.
    View root = inflater.inflate(R.layout.fragment_schoolnet_list_view_controller, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchoolnetListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks here with id still set to that view's id, and the throw after the
    // block reports it.
    missingId: {
      // Lookups run in this order, so if several views are missing, the earliest in the sequence
      // is the one reported.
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

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_data_not_found;
      TextView tvDataNotFound = ViewBindings.findChildViewById(rootView, id);
      if (tvDataNotFound == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all seven lookups succeed. A root of another
      // type fails with a ClassCastException.
      return new SchoolnetListBinding((FrameLayout) rootView, btnTop, flLoading, listTable,
          progressBar, rvList, swipeRefreshLayout, tvDataNotFound);
    }
    // getResourceName turns the failing int id into its full package:id/entry name for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
