/*
 * Creates the view binding for the mortgage bank offers screen, whose FrameLayout root holds five
 * FrameLayout containers. inflate adds the root to the parent after inflation only when asked,
 * then calls bind. bind finds each container beneath the root and either returns a binding holding
 * all five or throws a NullPointerException naming the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

public final class MortgageBankOffersBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FrameLayout flBlockAreaList;

  @NonNull
  public final FrameLayout flDetailContainer;

  @NonNull
  public final FrameLayout flList;

  @NonNull
  public final FrameLayout flMenu;

  @NonNull
  public final FrameLayout flMenuPopUp;

  public MortgageBankOffersBinding(@NonNull FrameLayout root,
      @NonNull FrameLayout flBlockAreaList, @NonNull FrameLayout flDetailContainer,
      @NonNull FrameLayout flList, @NonNull FrameLayout flMenu, @NonNull FrameLayout flMenuPopUp) {
    this.root = root;
    this.flBlockAreaList = flBlockAreaList;
    this.flDetailContainer = flDetailContainer;
    this.flList = flList;
    this.flMenu = flMenu;
    this.flMenuPopUp = flMenuPopUp;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static MortgageBankOffersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the result as the layout's own root, which bind then casts to
    // FrameLayout.
    View root = inflater.inflate(R.layout.fragment_mortgage_bank_offers_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MortgageBankOffersBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup skip construction in one jump. id always holds the last id
    // tried, which is the missing one.
    missingId: {
      id = R.id.fl_block_area_list;
      FrameLayout flBlockAreaList = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flBlockAreaList == null) {
        break missingId;
      }

      id = R.id.fl_detail_container;
      FrameLayout flDetailContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flDetailContainer == null) {
        break missingId;
      }

      id = R.id.fl_list;
      FrameLayout flList = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flList == null) {
        break missingId;
      }

      id = R.id.fl_menu;
      FrameLayout flMenu = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flMenu == null) {
        break missingId;
      }

      // This is the last check: if fl_menu_pop_up alone is absent, the four earlier lookups
      // succeed and the error names fl_menu_pop_up.
      id = R.id.fl_menu_pop_up;
      FrameLayout flMenuPopUp = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flMenuPopUp == null) {
        break missingId;
      }

      return new MortgageBankOffersBinding((FrameLayout) rootView, flBlockAreaList,
          flDetailContainer, flList, flMenu, flMenuPopUp);
    }
    // Reached only through a break, since the block otherwise returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
