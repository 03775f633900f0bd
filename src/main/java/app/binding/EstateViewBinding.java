/*
 * Gives typed access to the estate screen layout. The layout is made of several frame containers,
 * a search history panel and an included toolbar. bind finds each view by id in a fixed order
 * inside a labeled block and stops at the first absent one, so the exception afterwards names that
 * id. inflate creates the layout detached, optionally adds it to the parent and binds it. The
 * included toolbar is found as a plain View and wrapped by ToolbarActionsBinding.bind before the
 * remaining ids are checked. That nested binding is stored in place of the view.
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

/**
 * A {@link ViewBinding} for the {@code fragment_estate_view_controller} layout.
 */
public final class EstateViewBinding implements ViewBinding {
    /*
     The root of the layout file.
     */
    @NonNull
    public final FrameLayout root;
    /*
     Binding of the included toolbar with ID estate_toolbar.
     */
    @NonNull
    public final ToolbarActionsBinding toolbar;
    /*
     block area list
     */
    @NonNull
    public final FrameLayout blockAreaList;
    /*
     block area toolbar
     */
    @NonNull
    public final FrameLayout blockAreaToolbar;
    @NonNull
    public final FrameLayout detailContainer;
    @NonNull
    public final FrameLayout estateList;
    @NonNull
    public final FrameLayout estateMenu;
    @NonNull
    public final FrameLayout menuPopUp;
    @NonNull
    public final RelativeLayout searchHistory;

    // The constructor for injecting variable values
    public EstateViewBinding(
            @NonNull FrameLayout root,
            @NonNull ToolbarActionsBinding toolbar,
            @NonNull FrameLayout blockAreaList,
            @NonNull FrameLayout blockAreaToolbar,
            @NonNull FrameLayout detailContainer,
            @NonNull FrameLayout estateList,
            @NonNull FrameLayout estateMenu,
            @NonNull FrameLayout menuPopUp,
            @NonNull RelativeLayout searchHistory
    ) {
        // Seven of the arguments are frame or relative layouts in a row, so the order here must
        // match bind's call exactly; a swap would compile and mislabel containers.
        this.root = root;
        this.toolbar = toolbar;
        this.blockAreaList = blockAreaList;
        this.blockAreaToolbar = blockAreaToolbar;
        this.detailContainer = detailContainer;
        this.estateList = estateList;
        this.estateMenu = estateMenu;
        this.menuPopUp = menuPopUp;
        this.searchHistory = searchHistory;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.root;
    }

    @NonNull
    public static EstateViewBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names the first view not
        // found.
        int id;
        missingId: {
            id = R.id.estate_toolbar;
            // Looked up as a plain View because the toolbar field stores the nested binding built
            // on the next line, not the view.
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Runs as soon as the include is found, so any work done by the nested bind happens
            // before the container lookups below.
            ToolbarActionsBinding toolbarActionsBinding = ToolbarActionsBinding.bind(toolbar);

            id = R.id.fl_block_area_list;
            // Each lookup's declared type drives the generic cast, so a view of another class
            // under this id fails with ClassCastException instead of breaking out.
            FrameLayout blockAreaList = ViewBindings.findChildViewById(rootView, id);
            if (blockAreaList == null) {
                break missingId;
            }

            id = R.id.fl_block_area_toolbar;
            FrameLayout blockAreaToolbar = ViewBindings.findChildViewById(rootView, id);
            if (blockAreaToolbar == null) {
                break missingId;
            }

            id = R.id.fl_detail_container;
            FrameLayout detailContainer = ViewBindings.findChildViewById(rootView, id);
            if (detailContainer == null) {
                break missingId;
            }

            id = R.id.fl_estate_list;
            FrameLayout estateList = ViewBindings.findChildViewById(rootView, id);
            if (estateList == null) {
                break missingId;
            }

            id = R.id.fl_estate_menu;
            FrameLayout estateMenu = ViewBindings.findChildViewById(rootView, id);
            if (estateMenu == null) {
                break missingId;
            }

            id = R.id.fl_menu_pop_up;
            FrameLayout menuPopUp = ViewBindings.findChildViewById(rootView, id);
            if (menuPopUp == null) {
                break missingId;
            }

            id = R.id.fl_search_history;
            // The only lookup typed RelativeLayout; changing that view's class in the layout means
            // changing this type and the field together.
            RelativeLayout searchHistory = ViewBindings.findChildViewById(rootView, id);
            if (searchHistory == null) {
                break missingId;
            }

            // Reached only when the include and all seven containers were found. The root is cast
            // to FrameLayout, which throws if the layout root is another class.
            return new EstateViewBinding(
                (FrameLayout) rootView,
                toolbarActionsBinding,
                blockAreaList,
                blockAreaToolbar,
                detailContainer,
                estateList,
                estateMenu,
                menuPopUp,
                searchHistory
            );
        }
        // For example, a missing fl_menu_pop_up leaves id at that value, so the message names it
        // and fl_search_history is not looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static EstateViewBinding inflate(
                @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent
    ) {
        // Inflated detached so that bind receives the layout root itself.
        View rootView = inflater.inflate(R.layout.fragment_estate_view_controller, parent, false);
        if (attachToParent) {
            // The parent must be non-null when attachToParent is true.
            parent.addView(rootView);
        }
        return bind(rootView);
    }
}
