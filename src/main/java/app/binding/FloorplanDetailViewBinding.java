/*
 * Wraps the floorplan detail screen's view tree in typed fields: a loading frame, a fragment
 * container frame, a nested toolbar binding, the toolbar's linear layout and a RecyclerView.
 * inflate builds the tree unattached and hands it to bind. bind resolves each child by id in a
 * fixed order and throws NullPointerException naming the first one missing. The toolbar is wrapped
 * in its own binding in the middle of that sequence, so an exception from the nested bind surfaces
 * before the toolbar layout and list are looked up.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class FloorplanDetailViewBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final FrameLayout flLoading;

    @NonNull
    public final FrameLayout floorplanDetailFragmentContainer;

    /**
     * Nested binding built in bind from the view with id floorplan_detail_toolbar; the raw toolbar
     * view itself is not kept.
     */
    @NonNull
    public final ToolBarTitleWithSubBinding floorplanDetailToolbar;

    @NonNull
    public final LinearLayout llFloorplanDetailToolbar;

    @NonNull
    public final RecyclerView rvFloorplanDetail;

    public FloorplanDetailViewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flLoading,
                                      @NonNull FrameLayout floorplanDetailFragmentContainer,
                                      @NonNull ToolBarTitleWithSubBinding floorplanDetailToolbar,
                                      @NonNull LinearLayout llFloorplanDetailToolbar,
                                      @NonNull RecyclerView rvFloorplanDetail) {
        this.rootView = rootView;
        this.flLoading = flLoading;
        this.floorplanDetailFragmentContainer = floorplanDetailFragmentContainer;
        this.floorplanDetailToolbar = floorplanDetailToolbar;
        this.llFloorplanDetailToolbar = llFloorplanDetailToolbar;
        this.rvFloorplanDetail = rvFloorplanDetail;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FloorplanDetailViewBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the parent only lends layout parameters; attachToParent must only
        // be true with a non-null parent, since the next step calls addView on it.
        View root = inflater.inflate(R.layout.fragment_floorplan_detail_view_controller, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FloorplanDetailViewBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so breaking out leaves it holding the id that failed. For
        // example, if fl_loading exists but floorplan_detail_fragment_container does not, the
        // second check breaks and the message names that container, and no later id is tried.
        missingId: {
            id = R.id.fl_loading;
            FrameLayout flLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (flLoading == null) {
                break missingId;
            }

            id = R.id.floorplan_detail_fragment_container;
            FrameLayout floorplanDetailFragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (floorplanDetailFragmentContainer == null) {
                break missingId;
            }

            id = R.id.floorplan_detail_toolbar;
            // Kept as a plain View with no cast; its concrete type is left to
            // ToolBarTitleWithSubBinding.bind, which runs only after this null check passes.
            View floorplanDetailToolbar = ViewBindings.findChildViewById(rootView, id);
            if (floorplanDetailToolbar == null) {
                break missingId;
            }
            ToolBarTitleWithSubBinding binding_floorplanDetailToolbar = ToolBarTitleWithSubBinding.bind(floorplanDetailToolbar);

            id = R.id.ll_floorplan_detail_toolbar;
            LinearLayout llFloorplanDetailToolbar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llFloorplanDetailToolbar == null) {
                break missingId;
            }

            id = R.id.rv_floorplan_detail;
            RecyclerView rvFloorplanDetail = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvFloorplanDetail == null) {
                break missingId;
            }

            // The root itself is cast rather than looked up, so a root that is not a FrameLayout
            // fails here with ClassCastException.
            return new FloorplanDetailViewBinding((FrameLayout) rootView, flLoading,
                    floorplanDetailFragmentContainer, binding_floorplanDetailToolbar,
                    llFloorplanDetailToolbar, rvFloorplanDetail);
        }
        // Reachable only through a break; the last id tried is the missing one, and
        // getResourceName turns it into the name shown in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
