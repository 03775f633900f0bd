/*
 * Wraps the agent table layout in a typed object. The root RelativeLayout itself serves as
 * tableLayout. A progress bar, recycler view, swipe-refresh layout and not-found text are each
 * looked up in turn beneath it. bind stops at the first ID that cannot be found and throws a
 * NullPointerException naming that ID, so a returned binding has every field set. inflate creates
 * the view with the parent's layout params and hands it to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;

public final class AgentListTableViewBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final RelativeLayout tableLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final TextView tvDataNotFound;

    public AgentListTableViewBinding(@NonNull RelativeLayout root, @NonNull RelativeLayout tableLayout,
                                     @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
                                     @NonNull SwipeRefreshLayout swipeRefreshLayout,
                                     @NonNull TextView tvDataNotFound) {
        this.root = root;
        this.tableLayout = tableLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvDataNotFound = tvDataNotFound;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static AgentListTableViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; attaching, if requested, happens on the
        // next lines.
        View root = inflater.inflate(R.layout.fragment_agent_list_table_view_controller, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AgentListTableViewBinding bind(@NonNull View rootView) {
        // On a missing child view, id holds its ID for the exception below.
        int id;
        missingId: {
            // tableLayout is the root view itself, not a child lookup, so root and tableLayout
            // refer to the same object. A root that is not a RelativeLayout throws
            // ClassCastException here, before any ID is checked.
            RelativeLayout tableLayout = (RelativeLayout) rootView;

            // Lookups run in a fixed order and each one sets id first. For example, with
            // progressBar present but rv_agent_list absent, the loop breaks at the second step and
            // the message names rv_agent_list.
            id = R.id.progressBar;
            ProgressBar progressBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.rv_agent_list;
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

            return new AgentListTableViewBinding((RelativeLayout) rootView, tableLayout, progressBar,
                    recyclerView, swipeRefreshLayout, tvDataNotFound);
        }
        // getResourceName turns the numeric ID into its full resource name, so the exception text
        // is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
