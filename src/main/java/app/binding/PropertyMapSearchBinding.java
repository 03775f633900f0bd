/*
 * Gives typed access to the views of the property map search screen: a nested filter-toolbar
 * binding, bottom sheets, a map container, menus, radio groups and header texts. inflate builds
 * the layout unattached and calls bind. bind resolves every child by id in one fixed sequence and
 * throws NullPointerException naming the first absent view. The root is cast to CoordinatorLayout
 * and passed as both rootView and coordinator, so on that path those two fields hold the same
 * object. The constructor only stores its arguments and sets up no listeners or state.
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
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

public final class PropertyMapSearchBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    /**
     * Nested binding built in bind from the view with id Property_toolbar; the raw toolbar view is
     * not stored.
     */
    @NonNull
    public final BuyRentFilterBinding propertyToolbar;

    @NonNull
    public final FrameLayout bottomSheet;

    @NonNull
    public final FrameLayout bottomSheetProperty;

    @NonNull
    public final MaterialCardView card;

    /**
     * Not looked up by id: bind fills it with the root view itself, so through bind it is the same
     * object as rootView.
     */
    @NonNull
    public final CoordinatorLayout coordinator;

    @NonNull
    public final FrameLayout blockAreaList;

    @NonNull
    public final FrameLayout blockAreaToolbar;

    /**
     * Filled from the view with id fl_left; like the other frame fields, a view of another type at
     * that id makes the cast in bind throw ClassCastException.
     */
    @NonNull
    public final FrameLayout left;

    @NonNull
    public final FrameLayout loading;

    @NonNull
    public final FrameLayout mapFragmentContainer;

    @NonNull
    public final FrameLayout menu;

    @NonNull
    public final FrameLayout menuBlock;

    @NonNull
    public final FrameLayout menuPopUp;

    @NonNull
    public final LinearLayout newProperties;

    @NonNull
    public final FrameLayout newPropertiesItemLoading;

    /**
     * From id itv_estate_of_one; estateOfOneIcon holds the separate image with id
     * iv_estate_of_one.
     */
    @NonNull
    public final IconicsTextView estateOfOne;

    /**
     * From itv_new_properties_up_down, while upDown below comes from itv_up_down.
     */
    @NonNull
    public final IconicsTextView newPropertiesUpDown;

    @NonNull
    public final IconicsTextView upDown;

    /**
     * From id iv_across.
     */
    @NonNull
    public final ImageView across;

    @NonNull
    public final ImageView estateOfOneIcon;

    /**
     * From id iv_icon.
     */
    @NonNull
    public final ImageView icon;

    /**
     * From id ll_dragHandle.
     */
    @NonNull
    public final LinearLayout dragHandle;

    @NonNull
    public final LinearLayout newPropertiesItem;

    @NonNull
    public final LinearLayout propertyHeader;

    /**
     * Fragment container from id map, separate from mapFragmentContainer, which comes from
     * fl_map_fragment_container.
     */
    @NonNull
    public final FragmentContainerView map;

    @NonNull
    public final FrameLayout propertyList;

    /**
     * From id rg_layout_options_1_tmp.
     */
    @NonNull
    public final RadioGroup layoutOptionsRadio;

    /**
     * From id rg_residentail_office, spelled exactly as it is used in bind.
     */
    @NonNull
    public final RadioGroup residentialOfficeRadio;

    /**
     * From id rl_menu_item_tmp.
     */
    @NonNull
    public final RelativeLayout menuItem;

    /**
     * From id rv_estate_of_one; bind casts this and the other rv_ ids to RelativeLayout.
     */
    @NonNull
    public final RelativeLayout estateOfOneList;

    @NonNull
    public final RelativeLayout estatePosition;

    @NonNull
    public final RelativeLayout mapType;

    @NonNull
    public final RelativeLayout position;

    /**
     * From id tool_bar_left_toggleButton.
     */
    @NonNull
    public final ToggleButton leftToggleButton;

    /**
     * The only field typed as plain View; bind applies no cast, so any view type with id
     * touchOverlay is accepted.
     */
    @NonNull
    public final View touchOverlay;

    /**
     * From id tv_bottom_sheet_header, held and cast in bind as a RelativeLayout, as is
     * bottomSheetHeaderProperty.
     */
    @NonNull
    public final RelativeLayout bottomSheetHeader;

    @NonNull
    public final RelativeLayout bottomSheetHeaderProperty;

    /**
     * From id tv_header; this and the four TextView fields below come from tv_ ids that bind casts
     * to TextView.
     */
    @NonNull
    public final TextView header;

    @NonNull
    public final TextView newPropertyClose;

    @NonNull
    public final TextView newPropertyHeader;

    @NonNull
    public final TextView propertyClose;

    @NonNull
    public final TextView propertyFollow;

    /**
     * Stores each argument as given with no checks; the annotations are not enforced at runtime,
     * so a direct caller must pass non-null views. bind passes the root for both rootView and
     * coordinator.
     */
    public PropertyMapSearchBinding(@NonNull CoordinatorLayout rootView,
                                    @NonNull BuyRentFilterBinding propertyToolbar,
                                    @NonNull FrameLayout bottomSheet,
                                    @NonNull FrameLayout bottomSheetProperty,
                                    @NonNull MaterialCardView card,
                                    @NonNull CoordinatorLayout coordinator,
                                    @NonNull FrameLayout blockAreaList,
                                    @NonNull FrameLayout blockAreaToolbar,
                                    @NonNull FrameLayout left, @NonNull FrameLayout loading,
                                    @NonNull FrameLayout mapFragmentContainer,
                                    @NonNull FrameLayout menu, @NonNull FrameLayout menuBlock,
                                    @NonNull FrameLayout menuPopUp,
                                    @NonNull LinearLayout newProperties,
                                    @NonNull FrameLayout newPropertiesItemLoading,
                                    @NonNull IconicsTextView estateOfOne,
                                    @NonNull IconicsTextView newPropertiesUpDown,
                                    @NonNull IconicsTextView upDown, @NonNull ImageView across,
                                    @NonNull ImageView estateOfOneIcon, @NonNull ImageView icon,
                                    @NonNull LinearLayout dragHandle,
                                    @NonNull LinearLayout newPropertiesItem,
                                    @NonNull LinearLayout propertyHeader,
                                    @NonNull FragmentContainerView map,
                                    @NonNull FrameLayout propertyList,
                                    @NonNull RadioGroup layoutOptionsRadio,
                                    @NonNull RadioGroup residentialOfficeRadio,
                                    @NonNull RelativeLayout menuItem,
                                    @NonNull RelativeLayout estateOfOneList,
                                    @NonNull RelativeLayout estatePosition,
                                    @NonNull RelativeLayout mapType,
                                    @NonNull RelativeLayout position,
                                    @NonNull ToggleButton leftToggleButton, @NonNull View touchOverlay,
                                    @NonNull RelativeLayout bottomSheetHeader,
                                    @NonNull RelativeLayout bottomSheetHeaderProperty,
                                    @NonNull TextView header, @NonNull TextView newPropertyClose,
                                    @NonNull TextView newPropertyHeader,
                                    @NonNull TextView propertyClose,
                                    @NonNull TextView propertyFollow) {
        this.rootView = rootView;
        this.propertyToolbar = propertyToolbar;
        this.bottomSheet = bottomSheet;
        this.bottomSheetProperty = bottomSheetProperty;
        this.card = card;
        this.coordinator = coordinator;
        this.blockAreaList = blockAreaList;
        this.blockAreaToolbar = blockAreaToolbar;
        this.left = left;
        this.loading = loading;
        this.mapFragmentContainer = mapFragmentContainer;
        this.menu = menu;
        this.menuBlock = menuBlock;
        this.menuPopUp = menuPopUp;
        this.newProperties = newProperties;
        this.newPropertiesItemLoading = newPropertiesItemLoading;
        this.estateOfOne = estateOfOne;
        this.newPropertiesUpDown = newPropertiesUpDown;
        this.upDown = upDown;
        this.across = across;
        this.estateOfOneIcon = estateOfOneIcon;
        this.icon = icon;
        this.dragHandle = dragHandle;
        this.newPropertiesItem = newPropertiesItem;
        this.propertyHeader = propertyHeader;
        this.map = map;
        this.propertyList = propertyList;
        this.layoutOptionsRadio = layoutOptionsRadio;
        this.residentialOfficeRadio = residentialOfficeRadio;
        this.menuItem = menuItem;
        this.estateOfOneList = estateOfOneList;
        this.estatePosition = estatePosition;
        this.mapType = mapType;
        this.position = position;
        this.leftToggleButton = leftToggleButton;
        this.touchOverlay = touchOverlay;
        this.bottomSheetHeader = bottomSheetHeader;
        this.bottomSheetHeaderProperty = bottomSheetHeaderProperty;
        this.header = header;
        this.newPropertyClose = newPropertyClose;
        this.newPropertyHeader = newPropertyHeader;
        this.propertyClose = propertyClose;
        this.propertyFollow = propertyFollow;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PropertyMapSearchBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the parent only supplies layout parameters to the new root.
        View root = inflater.inflate(R.layout.fragment_property_map_search, parent, false);
        // attachToParent must only be true with a non-null parent, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PropertyMapSearchBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup sets id first, so a break leaves id naming the view that was not found, and
        // nothing after it is checked. For example, if bottomSheet is present but card is absent,
        // the third check breaks and the message names card's id.
        missingId: {
            id = R.id.Property_toolbar;
            // Found as a plain View and passed to BuyRentFilterBinding.bind only after the null
            // check; an exception from that nested bind leaves this method before any later id is
            // tried.
            View PropertyToolbar = ViewBindings.findChildViewById(rootView, id);
            if (PropertyToolbar == null) {
                break missingId;
            }
            BuyRentFilterBinding binding_propertyToolbar = BuyRentFilterBinding.bind(PropertyToolbar);

            // The order of these lookups matters only for error reporting: when several views are
            // absent, the first one in this sequence is the one named.
            id = R.id.bottomSheet;
            FrameLayout bottomSheet = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomSheet == null) {
                break missingId;
            }

            id = R.id.bottomSheetProperty;
            FrameLayout bottomSheetProperty = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetProperty == null) {
                break missingId;
            }

            id = R.id.card;
            MaterialCardView card = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            // The coordinator is the root cast, with no lookup, so it never takes the missing-id
            // path; a root of another type fails here with ClassCastException before
            // fl_block_area_list is looked up.
            CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

            id = R.id.fl_block_area_list;
            FrameLayout blockAreaList = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (blockAreaList == null) {
                break missingId;
            }

            id = R.id.fl_block_area_toolbar;
            FrameLayout blockAreaToolbar = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (blockAreaToolbar == null) {
                break missingId;
            }

            id = R.id.fl_left;
            FrameLayout left = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (left == null) {
                break missingId;
            }

            // fl_loading is searched only among the root's descendants, so a match elsewhere in
            // the hierarchy does not count.
            id = R.id.fl_loading;
            FrameLayout loading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = R.id.fl_map_fragment_container;
            FrameLayout mapFragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (mapFragmentContainer == null) {
                break missingId;
            }

            id = R.id.fl_menu;
            FrameLayout menu = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (menu == null) {
                break missingId;
            }

            id = R.id.fl_menu_block;
            FrameLayout menuBlock = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (menuBlock == null) {
                break missingId;
            }

            id = R.id.fl_menu_pop_up;
            FrameLayout menuPopUp = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (menuPopUp == null) {
                break missingId;
            }

            id = R.id.fl_new_properties;
            LinearLayout newProperties = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (newProperties == null) {
                break missingId;
            }

            id = R.id.fl_new_properties_item_loading;
            FrameLayout newPropertiesItemLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (newPropertiesItemLoading == null) {
                break missingId;
            }

            // The itv_ ids are cast to IconicsTextView; a plain TextView at one of these ids fails
            // the cast, not the null check.
            id = R.id.itv_estate_of_one;
            IconicsTextView estateOfOne = (IconicsTextView) ViewBindings.findChildViewById(rootView, id);
            if (estateOfOne == null) {
                break missingId;
            }

            id = R.id.itv_new_properties_up_down;
            IconicsTextView newPropertiesUpDown = (IconicsTextView) ViewBindings.findChildViewById(rootView, id);
            if (newPropertiesUpDown == null) {
                break missingId;
            }

            id = R.id.itv_up_down;
            IconicsTextView upDown = (IconicsTextView) ViewBindings.findChildViewById(rootView, id);
            if (upDown == null) {
                break missingId;
            }

            id = R.id.iv_across;
            ImageView across = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (across == null) {
                break missingId;
            }

            id = R.id.iv_estate_of_one;
            ImageView estateOfOneIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (estateOfOneIcon == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.ll_dragHandle;
            LinearLayout dragHandle = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (dragHandle == null) {
                break missingId;
            }

            id = R.id.ll_new_properties_item;
            LinearLayout newPropertiesItem = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (newPropertiesItem == null) {
                break missingId;
            }

            id = R.id.ll_property_header;
            LinearLayout propertyHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (propertyHeader == null) {
                break missingId;
            }

            // Cast to FragmentContainerView, so the element with id map must be that class or a
            // subclass of it.
            id = R.id.map;
            FragmentContainerView map = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
            if (map == null) {
                break missingId;
            }

            id = R.id.propertyList;
            FrameLayout propertyList = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (propertyList == null) {
                break missingId;
            }

            id = R.id.rg_layout_options_1_tmp;
            RadioGroup layoutOptionsRadio = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
            if (layoutOptionsRadio == null) {
                break missingId;
            }

            // Residential and office options come from a second radio group, looked up separately
            // from rg_layout_options_1_tmp.
            id = R.id.rg_residentail_office;
            RadioGroup residentialOfficeRadio = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
            if (residentialOfficeRadio == null) {
                break missingId;
            }

            id = R.id.rl_menu_item_tmp;
            RelativeLayout menuItem = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (menuItem == null) {
                break missingId;
            }

            id = R.id.rv_estate_of_one;
            RelativeLayout estateOfOneList = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (estateOfOneList == null) {
                break missingId;
            }

            id = R.id.rv_estate_position;
            RelativeLayout estatePosition = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (estatePosition == null) {
                break missingId;
            }

            id = R.id.rv_map_type;
            RelativeLayout mapType = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (mapType == null) {
                break missingId;
            }

            id = R.id.rv_position;
            RelativeLayout position = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (position == null) {
                break missingId;
            }

            id = R.id.tool_bar_left_toggleButton;
            ToggleButton leftToggleButton = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
            if (leftToggleButton == null) {
                break missingId;
            }

            // No cast here, so only a null result can stop the binding at this id.
            id = R.id.touchOverlay;
            View touchOverlay = ViewBindings.findChildViewById(rootView, id);
            if (touchOverlay == null) {
                break missingId;
            }

            // The two sheet header ids use the tv_ prefix but are cast to RelativeLayout; the cast
            // has to match the element declared in the layout, whatever its id prefix.
            id = R.id.tv_bottom_sheet_header;
            RelativeLayout bottomSheetHeader = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetHeader == null) {
                break missingId;
            }

            id = R.id.tv_bottom_sheet_header_property;
            RelativeLayout bottomSheetHeaderProperty = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetHeaderProperty == null) {
                break missingId;
            }

            id = R.id.tv_header;
            TextView header = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.tv_new_property_close;
            TextView newPropertyClose = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (newPropertyClose == null) {
                break missingId;
            }

            id = R.id.tv_new_property_header;
            TextView newPropertyHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (newPropertyHeader == null) {
                break missingId;
            }

            id = R.id.tv_property_close;
            TextView propertyClose = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (propertyClose == null) {
                break missingId;
            }

            id = R.id.tv_property_follow;
            TextView propertyFollow = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (propertyFollow == null) {
                break missingId;
            }

            // Reached only when every lookup has succeeded; the root is cast again here and is the
            // same object already held in coordinator.
            return new PropertyMapSearchBinding((CoordinatorLayout) rootView, binding_propertyToolbar,
                    bottomSheet, bottomSheetProperty, card, coordinator, blockAreaList, blockAreaToolbar,
                    left, loading, mapFragmentContainer, menu, menuBlock, menuPopUp, newProperties,
                    newPropertiesItemLoading, estateOfOne, newPropertiesUpDown, upDown, across,
                    estateOfOneIcon, icon, dragHandle, newPropertiesItem, propertyHeader, map, propertyList,
                    layoutOptionsRadio, residentialOfficeRadio, menuItem, estateOfOneList, estatePosition,
                    mapType, position, leftToggleButton, touchOverlay, bottomSheetHeader,
                    bottomSheetHeaderProperty, header, newPropertyClose, newPropertyHeader, propertyClose,
                    propertyFollow);
        }
        // id still holds the last id tried, which is the missing one; for example, if only
        // tv_property_follow is absent, every earlier lookup passes and the message names that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
