/*
 * Wraps the agency-company layout in a typed object. It looks up an included toolbar and five
 * FrameLayout containers under the root. The toolbar is wrapped in its own ToolbarBinding. A
 * binding is returned only when every lookup succeeds; otherwise bind throws a
 * NullPointerException naming the first missing ID. inflate builds the view and always goes
 * through bind, so both entry points share one lookup path and fail the same way. All fields are
 * final and set once by the constructor.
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

public final class AgencyCompanyViewBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    /**
     * Holds a nested binding of the included toolbar layout, not a View; reach the toolbar's own
     * views through its fields.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final FrameLayout detailContainer;

    @NonNull
    public final FrameLayout list;

    @NonNull
    public final FrameLayout menu;

    @NonNull
    public final FrameLayout blockAreaList;

    @NonNull
    public final FrameLayout menuPopUp;

    public AgencyCompanyViewBinding(@NonNull FrameLayout root, @NonNull ToolbarBinding toolbar,
                                    @NonNull FrameLayout detailContainer, @NonNull FrameLayout list,
                                    @NonNull FrameLayout menu, @NonNull FrameLayout blockAreaList,
                                    @NonNull FrameLayout menuPopUp) {
        this.root = root;
        this.toolbar = toolbar;
        this.detailContainer = detailContainer;
        this.list = list;
        this.menu = menu;
        this.blockAreaList = blockAreaList;
        this.menuPopUp = menuPopUp;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static AgencyCompanyViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToParent false lets the parent supply layout params for the
        // root, while attaching is left to the step below.
        View root = inflater.inflate(R.layout.fragment_agency_company_view_controller, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AgencyCompanyViewBinding bind(@NonNull View rootView) {
        // On a missing child view, id holds its ID for the exception below.
        int id;
        missingId: {
            id = R.id.agencycompany_toolbar;
            View toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            // This test is inverted compared with the others: only a found toolbar enters the
            // block. A missing toolbar leaves the block with id still set to agencycompany_toolbar
            // and reaches the throw just as a break would.
            if (toolbar != null) {
                // ToolbarBinding.bind runs before any container lookup, so a failure inside the
                // included toolbar layout surfaces before any container ID is checked.
                ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);
                id = R.id.fl_agencycompany_detail_container;
                FrameLayout detailContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (detailContainer == null) {
                    break missingId;
                }

                id = R.id.fl_agencycompany_list;
                FrameLayout list = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (list == null) {
                    break missingId;
                }

                id = R.id.fl_agencycompany_menu;
                FrameLayout menu = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (menu == null) {
                    break missingId;
                }

                id = R.id.fl_block_area_list;
                FrameLayout blockAreaList = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (blockAreaList == null) {
                    break missingId;
                }

                id = R.id.fl_menu_pop_up;
                FrameLayout menuPopUp = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (menuPopUp == null) {
                    break missingId;
                }

                // The layout's root must be a FrameLayout; any other root type throws
                // ClassCastException here.
                return new AgencyCompanyViewBinding((FrameLayout) rootView, binding_toolbar, detailContainer,
                        list, menu, blockAreaList, menuPopUp);
            }
        }
        // Reached only by a break or the missing-toolbar fall-through. For example, if
        // fl_agencycompany_list is absent, id was last set to that ID, so the message names it and
        // not a later container.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
