/*
 * Holds typed references to the views of the property list table fragment layout, whose root is a
 * FrameLayout. inflate() creates the layout and passes its root to bind(). bind() looks up sixteen
 * child views by id in a fixed order and builds the binding only if all of them are present. The
 * first id that finds no view stops the lookups, and its resource name goes into a
 * NullPointerException message. All fields are final, so a binding never points at other views
 * once built.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

import com.google.android.flexbox.FlexboxLayout;

import hk.com.squarefoot.app.R;

public final class PropertyListTableBinding implements ViewBinding {
  /**
   * The root of the layout; getRoot() returns it typed as FrameLayout.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button btnSort;

  @NonNull
  public final Button btnTop;

  @NonNull
  public final CheckBox cbHideRemark;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final FrameLayout flPropertyLeaflet;

  @NonNull
  public final FrameLayout flPropertyLeafletContainer;

  @NonNull
  public final FrameLayout flResetLoading;

  @NonNull
  public final FlexboxLayout lbPropertyLeafletList;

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

  @NonNull
  public final TextView tvPropertyLeafletClear;

  @NonNull
  public final TextView tvPropertyLeafletExport;

  /**
   * Only stores the views it is given and checks none of them; bind() is the path that ensures
   * each one was found.
   */
  public PropertyListTableBinding(@NonNull FrameLayout rootView, @NonNull Button btnSort,
      @NonNull Button btnTop, @NonNull CheckBox cbHideRemark, @NonNull FrameLayout flLoading,
      @NonNull FrameLayout flPropertyLeaflet, @NonNull FrameLayout flPropertyLeafletContainer,
      @NonNull FrameLayout flResetLoading, @NonNull FlexboxLayout lbPropertyLeafletList,
      @NonNull RelativeLayout listTable, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView tipTextView, @NonNull TextView tvDataNotFound,
      @NonNull TextView tvPropertyLeafletClear, @NonNull TextView tvPropertyLeafletExport) {
    this.rootView = rootView;
    this.btnSort = btnSort;
    this.btnTop = btnTop;
    this.cbHideRemark = cbHideRemark;
    this.flLoading = flLoading;
    this.flPropertyLeaflet = flPropertyLeaflet;
    this.flPropertyLeafletContainer = flPropertyLeafletContainer;
    this.flResetLoading = flResetLoading;
    this.lbPropertyLeafletList = lbPropertyLeafletList;
    this.listTable = listTable;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tipTextView = tipTextView;
    this.tvDataNotFound = tvDataNotFound;
    this.tvPropertyLeafletClear = tvPropertyLeafletClear;
    this.tvPropertyLeafletExport = tvPropertyLeafletExport;
  }

  /**
   * Satisfies ViewBinding with the root stored at construction.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must not be null, or addView() throws a
   * NullPointerException.
   */
  @NonNull
  public static PropertyListTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so that a given parent still supplies the layout params for the
    // root. Attaching, when asked for, is done by addView() below.
    View root = inflater.inflate(R.layout.fragment_property_list_table_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each view is searched for among the children of rootView, so an id carried only by rootView
   * itself is not found. If rootView is not a ViewGroup, the first lookup already fails and
   * btnSort is the id reported.
   */
  @NonNull
  public static PropertyListTableBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Breaking out of this labeled block skips the return, so control reaches the error path with
    // id still holding the lookup that failed. Example: if btnTop is missing, btnSort is found, id
    // is set to R.id.btnTop, that lookup returns null, and the exception names that id.
    missingId: {
      id = R.id.btnSort;
      Button btnSort = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.btnTop;
      Button btnTop = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnTop == null) {
        break missingId;
      }

      id = R.id.cb_hide_remark;
      CheckBox cbHideRemark = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbHideRemark == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      FrameLayout flLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.fl_property_leaflet;
      FrameLayout flPropertyLeaflet = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flPropertyLeaflet == null) {
        break missingId;
      }

      id = R.id.fl_property_leaflet_container;
      FrameLayout flPropertyLeafletContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flPropertyLeafletContainer == null) {
        break missingId;
      }

      id = R.id.fl_reset_loading;
      FrameLayout flResetLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flResetLoading == null) {
        break missingId;
      }

      id = R.id.lb_property_leaflet_list;
      FlexboxLayout lbPropertyLeafletList = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
      if (lbPropertyLeafletList == null) {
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

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tipTextView;
      TextView tipTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tipTextView == null) {
        break missingId;
      }

      id = R.id.tv_data_not_found;
      TextView tvDataNotFound = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDataNotFound == null) {
        break missingId;
      }

      id = R.id.tv_property_leaflet_clear;
      TextView tvPropertyLeafletClear = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPropertyLeafletClear == null) {
        break missingId;
      }

      id = R.id.tv_property_leaflet_export;
      TextView tvPropertyLeafletExport = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPropertyLeafletExport == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups found a view. The cast of rootView to FrameLayout
      // happens here, after the lookups, so a root of another type throws ClassCastException at
      // this point.
      return new PropertyListTableBinding((FrameLayout) rootView, btnSort, btnTop, cbHideRemark,
          flLoading, flPropertyLeaflet, flPropertyLeafletContainer, flResetLoading,
          lbPropertyLeafletList, listTable, progressBar, recyclerView, swipeRefreshLayout,
          tipTextView, tvDataNotFound, tvPropertyLeafletClear, tvPropertyLeafletExport);
    }
    // getResourceName() turns the failing id into its full resource name for the message. It
    // throws Resources.NotFoundException if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
