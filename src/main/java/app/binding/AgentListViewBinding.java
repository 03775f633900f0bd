/*
 * Wraps a list layout whose root is a FrameLayout. It pulls a top button, a RelativeLayout list
 * table and the list widgets (progress bar, recycler view, swipe-refresh layout, not-found text)
 * from beneath the root. Unlike the table binding, listTable here is found by ID as a child rather
 * than taken from the root. bind checks each ID in order and throws on the first absent one, so
 * callers get either a complete binding or an exception. inflate builds the view and routes it
 * through bind.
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

import hk.com.squarefoot.app.R;

public final class AgentListViewBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    /**
     * Bound from the btnTop ID.
     */
    @NonNull
    public final Button button;

    @NonNull
    public final RelativeLayout listTable;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Bound from the recyclerView ID, whereas the table binding uses rv_agent_list. Both bindings
     * share the progressBar, swipeRefreshLayout and tv_data_not_found IDs.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final TextView tvDataNotFound;

    public AgentListViewBinding(@NonNull FrameLayout root, @NonNull Button button,
                                @NonNull RelativeLayout listTable, @NonNull ProgressBar progressBar,
                                @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout,
                                @NonNull TextView tvDataNotFound) {
        this.root = root;
        this.button = button;
        this.listTable = listTable;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvDataNotFound = tvDataNotFound;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static AgentListViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so its layout params apply to the new root; attaching is done
        // below if requested.
        View root = inflater.inflate(R.layout.fragment_l_a_list_view_controller, parent, false);
        // A true attachToParent with a null parent fails at addView, so callers must pass a parent
        // in that case.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AgentListViewBinding bind(@NonNull View rootView) {
        // On a missing child view, id holds its ID for the exception below.
        int id;
        missingId: {
            // Each step sets id before its lookup and breaks out on null. The labeled break skips
            // the return and lands on the throw, with id naming the failing view. For example, a
            // layout lacking btnTop fails at this first check.
            id = R.id.btnTop;
            Button button = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.listTable;
            RelativeLayout listTable = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (listTable == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.swipeRefreshLayout;
            SwipeRefreshLayout swipeRefreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.tv_data_not_found;
            TextView tvDataNotFound = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (tvDataNotFound == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a FrameLayout; otherwise a
            // ClassCastException is thrown here.
            return new AgentListViewBinding((FrameLayout) rootView, button, listTable, progressBar,
                    recyclerView, swipeRefreshLayout, tvDataNotFound);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
