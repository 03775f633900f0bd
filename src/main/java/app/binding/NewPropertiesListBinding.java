/*
 * Gives typed access to the new-properties list screen: a refreshable RecyclerView, a progress
 * bar, a loading frame, a back-to-top button, a not-found message and the RelativeLayout around
 * the list. inflate builds the layout and passes it to bind. bind looks up the seven children in a
 * fixed order and constructs the binding only when all of them are present. The first one that is
 * missing ends the search, and its resource name goes into the exception.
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

public final class NewPropertiesListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button btnTop;

  /**
   * Separate from progressBar. The two loading views are bound independently and can be shown or
   * hidden on their own.
   */
  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final RelativeLayout listTable;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvNewProperties;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvDataNotFound;

  public NewPropertiesListBinding(@NonNull FrameLayout rootView, @NonNull Button btnTop,
      @NonNull FrameLayout flLoading, @NonNull RelativeLayout listTable,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvNewProperties,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvDataNotFound) {
    this.rootView = rootView;
    this.btnTop = btnTop;
    this.flLoading = flLoading;
    this.listTable = listTable;
    this.progressBar = progressBar;
    this.rvNewProperties = rvNewProperties;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvDataNotFound = tvDataNotFound;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewPropertiesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent by hand only when attachToParent is true, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_new_properties_list_table_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewPropertiesListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first records its id, so breaking out leaves id on the first failure. Example:
    // if btnTop and fl_loading exist but listTable does not, the message names listTable, and the
    // four later lookups never run.
    missingId: {
      id = R.id.btnTop;
      Button btnTop = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnTop == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      FrameLayout flLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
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

      // The RecyclerView id is rv_new_properties. The layout must use exactly this id, or bind
      // throws.
      id = R.id.rv_new_properties;
      RecyclerView rvNewProperties = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvNewProperties == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_data_not_found;
      TextView tvDataNotFound = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDataNotFound == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with a ClassCastException.
      return new NewPropertiesListBinding((FrameLayout) rootView, btnTop, flLoading, listTable,
          progressBar, rvNewProperties, swipeRefreshLayout, tvDataNotFound);
    }
    // The id is turned into its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as a NullPointerException, not as a layout-specific exception
    // type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
