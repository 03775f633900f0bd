/*
 * Holds references to a screen layout's root, five frame containers, a relative layout and a
 * nested toolbar binding. bind looks up each child in a fixed order and stops at the first one
 * missing, throwing a NullPointerException that names its resource; when all are present it wraps
 * the toolbar with ToolbarBinding.bind and builds the binding with the root cast to FrameLayout.
 * inflate builds the layout and leaves all lookups to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class SchoolnetViewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FrameLayout blockAreaList;

  @NonNull
  public final FrameLayout menuPopUp;

  @NonNull
  public final FrameLayout schoolnetDetailContainer;

  @NonNull
  public final FrameLayout schoolnetList;

  @NonNull
  public final FrameLayout schoolnetMenu;

  @NonNull
  public final RelativeLayout searchHistory;

  @NonNull
  public final ToolbarBinding toolbar;

  public SchoolnetViewBinding(@NonNull FrameLayout root, @NonNull FrameLayout blockAreaList,
      @NonNull FrameLayout menuPopUp, @NonNull FrameLayout schoolnetDetailContainer,
      @NonNull FrameLayout schoolnetList, @NonNull FrameLayout schoolnetMenu,
      @NonNull RelativeLayout searchHistory, @NonNull ToolbarBinding toolbar) {
    this.root = root;
    this.blockAreaList = blockAreaList;
    this.menuPopUp = menuPopUp;
    this.schoolnetDetailContainer = schoolnetDetailContainer;
    this.schoolnetList = schoolnetList;
    this.schoolnetMenu = schoolnetMenu;
    this.searchHistory = searchHistory;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static SchoolnetViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false then adding by hand means a true flag requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_schoolnet_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchoolnetViewBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so that a missing view can be reported by name.
    int id;
    // The five FrameLayout containers are checked first, then the search history view, and the
    // toolbar last.
    missingId: {
      id = R.id.fl_block_area_list;
      FrameLayout blockAreaList = ViewBindings.findChildViewById(rootView, id);
      if (blockAreaList == null) {
        break missingId;
      }

      id = R.id.fl_menu_pop_up;
      FrameLayout menuPopUp = ViewBindings.findChildViewById(rootView, id);
      if (menuPopUp == null) {
        break missingId;
      }

      id = R.id.fl_schoolnet_detail_container;
      FrameLayout schoolnetDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (schoolnetDetailContainer == null) {
        break missingId;
      }

      id = R.id.fl_schoolnet_list;
      FrameLayout schoolnetList = ViewBindings.findChildViewById(rootView, id);
      if (schoolnetList == null) {
        break missingId;
      }

      id = R.id.fl_schoolnet_menu;
      FrameLayout schoolnetMenu = ViewBindings.findChildViewById(rootView, id);
      if (schoolnetMenu == null) {
        break missingId;
      }

      id = R.id.fl_search_history;
      // This lookup is typed as RelativeLayout although its neighbours are FrameLayouts, so the
      // view under fl_search_history must be a RelativeLayout or the cast throws
      // ClassCastException.
      RelativeLayout searchHistory = ViewBindings.findChildViewById(rootView, id);
      if (searchHistory == null) {
        break missingId;
      }

      id = R.id.schoolnet_toolbar;
      // The toolbar is taken as a plain View so it can be wrapped as a whole by
      // ToolbarBinding.bind.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Because the toolbar is looked up last, ToolbarBinding.bind runs only after all six
      // containers have been found.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root must be a FrameLayout for this cast to succeed; every other reference passed here
      // is non-null.
      return new SchoolnetViewBinding((FrameLayout) rootView, blockAreaList, menuPopUp,
          schoolnetDetailContainer, schoolnetList, schoolnetMenu, searchHistory, binding_toolbar);
    }
    // Example: if fl_menu_pop_up is missing, id still holds that value when the block breaks, so
    // the exception names it even if later views are absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
