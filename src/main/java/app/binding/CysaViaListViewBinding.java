/*
 * Wraps a list screen under a FrameLayout root. It binds a top button, a progress bar, a recycler
 * view, a swipe-refresh layout, an included toolbar wrapped in its own ToolBarIconsBinding, and a
 * not-found text. bind checks the IDs in a fixed order. The toolbar is tested with an inverted
 * condition, so only a found toolbar continues to the last lookup. Any missing view ends in a
 * NullPointerException carrying that view's resource name, so a returned binding is complete.
 * inflate builds the view and delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;

public final class CysaViaListViewBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final Button button;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds a nested binding for the included layout at tool_bar_title_with_icon, not the included
     * View itself.
     */
    @NonNull
    public final ToolBarIconsBinding toolbarTitle;

    @NonNull
    public final TextView tvDataNotFound;

    public CysaViaListViewBinding(@NonNull FrameLayout root, @NonNull Button button,
                                    @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
                                    @NonNull SwipeRefreshLayout swipeRefreshLayout,
                                    @NonNull ToolBarIconsBinding toolbarTitle, @NonNull TextView tvDataNotFound) {
        this.root = root;
        this.button = button;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.toolbarTitle = toolbarTitle;
        this.tvDataNotFound = tvDataNotFound;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static CysaViaListViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params for the new root; attaching is handled next.
        View root = inflater.inflate(R.layout.fragment_scam_phone_list_view_controller, parent, false);
        // A true attachToParent with a null parent throws at addView, so a parent is required in
        // that case.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CysaViaListViewBinding bind(@NonNull View rootView) {
        // On a missing child view, id holds its ID for the exception below.
        int id;
        missingId: {
            id = R.id.btnTop;
            Button button = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // This layout's recycler view uses rv_scam_phone, while the progress bar and
            // swipe-refresh IDs match those in the agent list bindings.
            id = R.id.rv_scam_phone;
            RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.swipeRefreshLayout;
            SwipeRefreshLayout swipeRefreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.tool_bar_title_with_icon;
            View toolbarTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            // When the toolbar is absent, the block ends without a break. Control falls through to
            // the throw with id still set to tool_bar_title_with_icon, the same outcome as any
            // other failed check.
            if (toolbarTitle != null) {
                // ToolBarIconsBinding.bind runs on the included view before tv_data_not_found is
                // looked up, so an error inside the toolbar layout surfaces first.
                ToolBarIconsBinding binding_toolbarTitle = ToolBarIconsBinding.bind(toolbarTitle);
                id = R.id.tv_data_not_found;
                TextView tvDataNotFound = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (tvDataNotFound == null) {
                    break missingId;
                }

                // The cast requires a FrameLayout root; any other root type throws
                // ClassCastException here.
                return new CysaViaListViewBinding((FrameLayout) rootView, button, progressBar,
                        recyclerView, swipeRefreshLayout, binding_toolbarTitle, tvDataNotFound);
            }
        }
        // Reached only when a lookup failed; id names the first view found missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
