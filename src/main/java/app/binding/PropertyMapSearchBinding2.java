/*
 * Holds direct references to the views of the R.layout.fragment_property_map_search_gov layout, so
 * callers reach them without repeated ID lookups. inflate builds the tree and hands its root to
 * bind. bind looks up each required view by ID in a fixed order and binds the included toolbar
 * through BuyRentFilterBinding. Only when every lookup succeeds does it call the constructor,
 * which stores the results in final fields. A single missing view aborts with a
 * NullPointerException naming that ID, so no binding exists with some views absent, and the root
 * must be a CoordinatorLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

public final class PropertyMapSearchBinding2 implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final BuyRentFilterBinding propertyToolbar;

  @NonNull
  public final FrameLayout bottomSheet;

  @NonNull
  public final FrameLayout bottomSheetProperty;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final FrameLayout flBlockAreaList;

  @NonNull
  public final FrameLayout flBlockAreaToolbar;

  @NonNull
  public final FrameLayout flLeft;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final FrameLayout flMapFragmentContainer;

  @NonNull
  public final FrameLayout flMenu;

  @NonNull
  public final FrameLayout flMenuBlock;

  @NonNull
  public final FrameLayout flMenuPopUp;

  @NonNull
  public final LinearLayout flNewProperties;

  @NonNull
  public final FrameLayout flNewPropertiesItemLoading;

  @NonNull
  public final IconicsTextView itvEstateOfOne;

  @NonNull
  public final IconicsTextView itvNewPropertiesUpDown;

  @NonNull
  public final IconicsTextView itvUpDown;

  @NonNull
  public final ImageView ivAcross;

  @NonNull
  public final ImageView ivEstateOfOne;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout llDragHandle;

  @NonNull
  public final LinearLayout llNewPropertiesItem;

  @NonNull
  public final LinearLayout llPropertyHeader;

  @NonNull
  public final FrameLayout propertyList;

  @NonNull
  public final RadioGroup rgLayoutOptions1Tmp;

  @NonNull
  public final RadioGroup rgResidentailOffice;

  @NonNull
  public final RelativeLayout rlMenuItemTmp;

  @NonNull
  public final RelativeLayout rvEstateOfOne;

  @NonNull
  public final RelativeLayout rvEstatePosition;

  @NonNull
  public final RelativeLayout rvMapType;

  @NonNull
  public final RelativeLayout rvPosition;

  @NonNull
  public final ToggleButton tbMapType;

  @NonNull
  public final View touchOverlay;

  @NonNull
  public final RelativeLayout tvBottomSheetHeader;

  @NonNull
  public final RelativeLayout tvBottomSheetHeaderProperty;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvNewPropertyClose;

  @NonNull
  public final TextView tvNewPropertyHeader;

  @NonNull
  public final TextView tvPropertyClose;

  @NonNull
  public final TextView tvPropertyFollow;

  @NonNull
  public final FrameLayout webViewContainer;

  public PropertyMapSearchBinding2(@NonNull CoordinatorLayout rootView,
      @NonNull BuyRentFilterBinding propertyToolbar, @NonNull FrameLayout bottomSheet,
      @NonNull FrameLayout bottomSheetProperty, @NonNull MaterialCardView card,
      @NonNull FrameLayout flBlockAreaList, @NonNull FrameLayout flBlockAreaToolbar,
      @NonNull FrameLayout flLeft, @NonNull FrameLayout flLoading,
      @NonNull FrameLayout flMapFragmentContainer, @NonNull FrameLayout flMenu,
      @NonNull FrameLayout flMenuBlock, @NonNull FrameLayout flMenuPopUp,
      @NonNull LinearLayout flNewProperties, @NonNull FrameLayout flNewPropertiesItemLoading,
      @NonNull IconicsTextView itvEstateOfOne, @NonNull IconicsTextView itvNewPropertiesUpDown,
      @NonNull IconicsTextView itvUpDown, @NonNull ImageView ivAcross,
      @NonNull ImageView ivEstateOfOne, @NonNull ImageView ivIcon,
      @NonNull LinearLayout llDragHandle, @NonNull LinearLayout llNewPropertiesItem,
      @NonNull LinearLayout llPropertyHeader, @NonNull FrameLayout propertyList,
      @NonNull RadioGroup rgLayoutOptions1Tmp, @NonNull RadioGroup rgResidentailOffice,
      @NonNull RelativeLayout rlMenuItemTmp, @NonNull RelativeLayout rvEstateOfOne,
      @NonNull RelativeLayout rvEstatePosition, @NonNull RelativeLayout rvMapType,
      @NonNull RelativeLayout rvPosition, @NonNull ToggleButton tbMapType,
      @NonNull View touchOverlay, @NonNull RelativeLayout tvBottomSheetHeader,
      @NonNull RelativeLayout tvBottomSheetHeaderProperty, @NonNull TextView tvHeader,
      @NonNull TextView tvNewPropertyClose, @NonNull TextView tvNewPropertyHeader,
      @NonNull TextView tvPropertyClose, @NonNull TextView tvPropertyFollow,
      @NonNull FrameLayout webViewContainer) {
    this.rootView = rootView;
    this.propertyToolbar = propertyToolbar;
    this.bottomSheet = bottomSheet;
    this.bottomSheetProperty = bottomSheetProperty;
    this.card = card;
    this.flBlockAreaList = flBlockAreaList;
    this.flBlockAreaToolbar = flBlockAreaToolbar;
    this.flLeft = flLeft;
    this.flLoading = flLoading;
    this.flMapFragmentContainer = flMapFragmentContainer;
    this.flMenu = flMenu;
    this.flMenuBlock = flMenuBlock;
    this.flMenuPopUp = flMenuPopUp;
    this.flNewProperties = flNewProperties;
    this.flNewPropertiesItemLoading = flNewPropertiesItemLoading;
    this.itvEstateOfOne = itvEstateOfOne;
    this.itvNewPropertiesUpDown = itvNewPropertiesUpDown;
    this.itvUpDown = itvUpDown;
    this.ivAcross = ivAcross;
    this.ivEstateOfOne = ivEstateOfOne;
    this.ivIcon = ivIcon;
    this.llDragHandle = llDragHandle;
    this.llNewPropertiesItem = llNewPropertiesItem;
    this.llPropertyHeader = llPropertyHeader;
    this.propertyList = propertyList;
    this.rgLayoutOptions1Tmp = rgLayoutOptions1Tmp;
    this.rgResidentailOffice = rgResidentailOffice;
    this.rlMenuItemTmp = rlMenuItemTmp;
    this.rvEstateOfOne = rvEstateOfOne;
    this.rvEstatePosition = rvEstatePosition;
    this.rvMapType = rvMapType;
    this.rvPosition = rvPosition;
    this.tbMapType = tbMapType;
    this.touchOverlay = touchOverlay;
    this.tvBottomSheetHeader = tvBottomSheetHeader;
    this.tvBottomSheetHeaderProperty = tvBottomSheetHeaderProperty;
    this.tvHeader = tvHeader;
    this.tvNewPropertyClose = tvNewPropertyClose;
    this.tvNewPropertyHeader = tvNewPropertyHeader;
    this.tvPropertyClose = tvPropertyClose;
    this.tvPropertyFollow = tvPropertyFollow;
    this.webViewContainer = webViewContainer;
  }

  /**
   * Narrows the ViewBinding return type to CoordinatorLayout, so callers need no cast to use the
   * root.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PropertyMapSearchBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the new layout root rather than parent, which bind
    // needs; parent still supplies the root's layout parameters, and addView below keeps them.
    View root = inflater.inflate(R.layout.fragment_property_map_search_gov, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly;
    // with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attachment, so if a view is missing the exception is thrown while the
    // root is already inside parent.
    return bind(root);
  }

  /**
   * Accepts any view, but every lookup below searches under rootView, and the cast to
   * CoordinatorLayout happens only at the end, after all 41 lookups succeed.
   */
  @NonNull
  public static PropertyMapSearchBinding2 bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that is reported.
    int id;
    // Each failed lookup breaks out of this block, skipping the return and landing on the throw
    // below with id still holding the ID that failed.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss; if both card and tv_header are
      // absent, only card is named, because it is checked first.
      id = R.id.Property_toolbar;
      // Kept as a plain View because only its presence is checked here; what it must contain is
      // decided by BuyRentFilterBinding.
      View PropertyToolbar = ViewBindings.findChildViewById(rootView, id);
      if (PropertyToolbar == null) {
        break missingId;
      }
      // The included layout is bound only after it is found; if that bind throws, none of the
      // later lookups here run.
      BuyRentFilterBinding propertyToolbar = BuyRentFilterBinding.bind(PropertyToolbar);

      id = R.id.bottomSheet;
      // findChildViewById is generic, so its result is cast to the declared variable type on
      // assignment; a view with the right ID but another class throws ClassCastException, not the
      // NullPointerException below.
      FrameLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.bottomSheetProperty;
      FrameLayout bottomSheetProperty = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetProperty == null) {
        break missingId;
      }

      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.fl_block_area_list;
      FrameLayout flBlockAreaList = ViewBindings.findChildViewById(rootView, id);
      if (flBlockAreaList == null) {
        break missingId;
      }

      id = R.id.fl_block_area_toolbar;
      FrameLayout flBlockAreaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (flBlockAreaToolbar == null) {
        break missingId;
      }

      id = R.id.fl_left;
      FrameLayout flLeft = ViewBindings.findChildViewById(rootView, id);
      if (flLeft == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      FrameLayout flLoading = ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.fl_map_fragment_container;
      FrameLayout flMapFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (flMapFragmentContainer == null) {
        break missingId;
      }

      id = R.id.fl_menu;
      FrameLayout flMenu = ViewBindings.findChildViewById(rootView, id);
      if (flMenu == null) {
        break missingId;
      }

      id = R.id.fl_menu_block;
      FrameLayout flMenuBlock = ViewBindings.findChildViewById(rootView, id);
      if (flMenuBlock == null) {
        break missingId;
      }

      id = R.id.fl_menu_pop_up;
      FrameLayout flMenuPopUp = ViewBindings.findChildViewById(rootView, id);
      if (flMenuPopUp == null) {
        break missingId;
      }

      id = R.id.fl_new_properties;
      // The variable is a LinearLayout, so a view with this ID of any other layout class fails at
      // this assignment.
      LinearLayout flNewProperties = ViewBindings.findChildViewById(rootView, id);
      if (flNewProperties == null) {
        break missingId;
      }

      id = R.id.fl_new_properties_item_loading;
      FrameLayout flNewPropertiesItemLoading = ViewBindings.findChildViewById(rootView, id);
      if (flNewPropertiesItemLoading == null) {
        break missingId;
      }

      id = R.id.itv_estate_of_one;
      // IconicsTextView comes from the iconics library; a plain TextView with this ID would fail
      // the cast on assignment.
      IconicsTextView itvEstateOfOne = ViewBindings.findChildViewById(rootView, id);
      if (itvEstateOfOne == null) {
        break missingId;
      }

      id = R.id.itv_new_properties_up_down;
      IconicsTextView itvNewPropertiesUpDown = ViewBindings.findChildViewById(rootView, id);
      if (itvNewPropertiesUpDown == null) {
        break missingId;
      }

      id = R.id.itv_up_down;
      IconicsTextView itvUpDown = ViewBindings.findChildViewById(rootView, id);
      if (itvUpDown == null) {
        break missingId;
      }

      id = R.id.iv_across;
      ImageView ivAcross = ViewBindings.findChildViewById(rootView, id);
      if (ivAcross == null) {
        break missingId;
      }

      id = R.id.iv_estate_of_one;
      ImageView ivEstateOfOne = ViewBindings.findChildViewById(rootView, id);
      if (ivEstateOfOne == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ll_dragHandle;
      LinearLayout llDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (llDragHandle == null) {
        break missingId;
      }

      id = R.id.ll_new_properties_item;
      LinearLayout llNewPropertiesItem = ViewBindings.findChildViewById(rootView, id);
      if (llNewPropertiesItem == null) {
        break missingId;
      }

      id = R.id.ll_property_header;
      LinearLayout llPropertyHeader = ViewBindings.findChildViewById(rootView, id);
      if (llPropertyHeader == null) {
        break missingId;
      }

      id = R.id.propertyList;
      // Each step repeats the same pattern: set id first, then look up, so the throw below always
      // reports the ID of the view that was actually missing.
      FrameLayout propertyList = ViewBindings.findChildViewById(rootView, id);
      if (propertyList == null) {
        break missingId;
      }

      id = R.id.rg_layout_options_1_tmp;
      RadioGroup rgLayoutOptions1Tmp = ViewBindings.findChildViewById(rootView, id);
      if (rgLayoutOptions1Tmp == null) {
        break missingId;
      }

      id = R.id.rg_residentail_office;
      RadioGroup rgResidentailOffice = ViewBindings.findChildViewById(rootView, id);
      if (rgResidentailOffice == null) {
        break missingId;
      }

      id = R.id.rl_menu_item_tmp;
      RelativeLayout rlMenuItemTmp = ViewBindings.findChildViewById(rootView, id);
      if (rlMenuItemTmp == null) {
        break missingId;
      }

      id = R.id.rv_estate_of_one;
      RelativeLayout rvEstateOfOne = ViewBindings.findChildViewById(rootView, id);
      if (rvEstateOfOne == null) {
        break missingId;
      }

      id = R.id.rv_estate_position;
      RelativeLayout rvEstatePosition = ViewBindings.findChildViewById(rootView, id);
      if (rvEstatePosition == null) {
        break missingId;
      }

      id = R.id.rv_map_type;
      RelativeLayout rvMapType = ViewBindings.findChildViewById(rootView, id);
      if (rvMapType == null) {
        break missingId;
      }

      id = R.id.rv_position;
      RelativeLayout rvPosition = ViewBindings.findChildViewById(rootView, id);
      if (rvPosition == null) {
        break missingId;
      }

      id = R.id.tb_map_type;
      // ToggleButton is required exactly, and a view with this ID of any other class fails the
      // cast on assignment.
      ToggleButton tbMapType = ViewBindings.findChildViewById(rootView, id);
      if (tbMapType == null) {
        break missingId;
      }

      id = R.id.touchOverlay;
      // With View as the variable type, this step can fail only because the view is absent, never
      // because of its class.
      View touchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (touchOverlay == null) {
        break missingId;
      }

      id = R.id.tv_bottom_sheet_header;
      // Both bottom sheet headers are looked up as RelativeLayout, so the layout must declare them
      // as that class or a subclass.
      RelativeLayout tvBottomSheetHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomSheetHeader == null) {
        break missingId;
      }

      id = R.id.tv_bottom_sheet_header_property;
      RelativeLayout tvBottomSheetHeaderProperty = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomSheetHeaderProperty == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_new_property_close;
      TextView tvNewPropertyClose = ViewBindings.findChildViewById(rootView, id);
      if (tvNewPropertyClose == null) {
        break missingId;
      }

      id = R.id.tv_new_property_header;
      TextView tvNewPropertyHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvNewPropertyHeader == null) {
        break missingId;
      }

      id = R.id.tv_property_close;
      TextView tvPropertyClose = ViewBindings.findChildViewById(rootView, id);
      if (tvPropertyClose == null) {
        break missingId;
      }

      id = R.id.tv_property_follow;
      TextView tvPropertyFollow = ViewBindings.findChildViewById(rootView, id);
      if (tvPropertyFollow == null) {
        break missingId;
      }

      id = R.id.web_view_container;
      // Last lookup; reaching the return below means all 41 views were found.
      FrameLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewContainer == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly, because many share a type
      // and a swap would still compile; a root that is not a CoordinatorLayout fails here with
      // ClassCastException even when every child was found.
      return new PropertyMapSearchBinding2((CoordinatorLayout) rootView, propertyToolbar,
          bottomSheet, bottomSheetProperty, card, flBlockAreaList, flBlockAreaToolbar, flLeft,
          flLoading, flMapFragmentContainer, flMenu, flMenuBlock, flMenuPopUp, flNewProperties,
          flNewPropertiesItemLoading, itvEstateOfOne, itvNewPropertiesUpDown, itvUpDown, ivAcross,
          ivEstateOfOne, ivIcon, llDragHandle, llNewPropertiesItem, llPropertyHeader, propertyList,
          rgLayoutOptions1Tmp, rgResidentailOffice, rlMenuItemTmp, rvEstateOfOne, rvEstatePosition,
          rvMapType, rvPosition, tbMapType, touchOverlay, tvBottomSheetHeader,
          tvBottomSheetHeaderProperty, tvHeader, tvNewPropertyClose, tvNewPropertyHeader,
          tvPropertyClose, tvPropertyFollow, webViewContainer);
    }
    // getResourceName turns the numeric ID into a name of the form package:id/entry, so a missing
    // tv_header gives a message ending in id/tv_header; the local missingId does not clash with
    // the label, as Java keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means every binding that bind or inflate returns has all
    // of its fields set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
