/*
 * Holds the views of the historical-data screen. These are a FrameLayout root with a top button, a
 * data container, and a loading overlay with a progress bar. There is also a list table whose
 * RecyclerView sits in a SwipeRefreshLayout, a not-found text and an included title toolbar.
 * inflate builds the tree and passes it to bind. bind resolves every child in a fixed order and
 * turns the toolbar include into its own ToolBarTitleWithSubBinding. It then returns all
 * references together or throws an exception naming the first missing view.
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

public final class HistoricalDataViewBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final Button btnTop;

    @NonNull
    public final FrameLayout flHistoricalDataContainer;

    @NonNull
    public final FrameLayout flLoading;

    @NonNull
    public final RelativeLayout listTable;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the nested binding for the included toolbar, not the toolbar view itself.
     */
    @NonNull
    public final ToolBarTitleWithSubBinding toolBarSimple;

    @NonNull
    public final TextView tvDataNotFound;

    /**
     * Stores the references as given; bind is the path that checks that each one is present.
     */
    public HistoricalDataViewBinding(@NonNull FrameLayout rootView, @NonNull Button btnTop,
            @NonNull FrameLayout flHistoricalDataContainer, @NonNull FrameLayout flLoading,
            @NonNull RelativeLayout listTable, @NonNull ProgressBar progressBar,
            @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout,
            @NonNull ToolBarTitleWithSubBinding toolBarSimple, @NonNull TextView tvDataNotFound) {
        this.rootView = rootView;
        this.btnTop = btnTop;
        this.flHistoricalDataContainer = flHistoricalDataContainer;
        this.flLoading = flLoading;
        this.listTable = listTable;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.toolBarSimple = toolBarSimple;
        this.tvDataNotFound = tvDataNotFound;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HistoricalDataViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and then adding the root lets this method return the root itself;
        // attachToParent set to true with a null parent fails in addView.
        View root = inflater.inflate(R.layout.fragment_historical_data_view_controller, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HistoricalDataViewBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // The order of these checks decides what is reported: if both fl_loading and
            // progressBar are absent, the message names fl_loading because its check comes first.
            id = R.id.btnTop;
            Button btnTop = ViewBindings.findChildViewById(rootView, id);
            if (btnTop == null) {
                break missingId;
            }

            id = R.id.fl_historical_data_container;
            FrameLayout flHistoricalDataContainer = ViewBindings.findChildViewById(rootView, id);
            if (flHistoricalDataContainer == null) {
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

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.swipeRefreshLayout;
            SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.tool_bar_simple;
            // Looked up as a plain View because only its presence is checked here; its children
            // are handled by the nested binding below.
            View toolBarSimple = ViewBindings.findChildViewById(rootView, id);
            if (toolBarSimple == null) {
                break missingId;
            }
            // This method's missing-id check covers only the toolbar's root; whatever
            // ToolBarTitleWithSubBinding.bind does with the toolbar's children happens outside it.
            ToolBarTitleWithSubBinding binding_toolBarSimple = ToolBarTitleWithSubBinding.bind(toolBarSimple);

            id = R.id.tv_data_not_found;
            TextView tvDataNotFound = ViewBindings.findChildViewById(rootView, id);
            if (tvDataNotFound == null) {
                break missingId;
            }

            // The cast requires the root to be a FrameLayout, or it throws ClassCastException.
            return new HistoricalDataViewBinding((FrameLayout) rootView, btnTop,
                    flHistoricalDataContainer, flLoading, listTable, progressBar, recyclerView,
                    swipeRefreshLayout, binding_toolBarSimple, tvDataNotFound);
        }
        // id was last set by the failing lookup, so getResourceName turns it into the full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
