/*
 * Provides typed references to the views of the mortgage bank offers list screen, whose root is a
 * FrameLayout. inflate builds the view from its layout and delegates to bind. bind looks up seven
 * required children in a fixed order and throws on the first absent one, naming it in the message.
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

public final class MortgageBankOffersListBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final Button btnTop;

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

    @NonNull
    public final TextView tvDataNotFound;

    /**
     * Stores the given views with no checks of its own; only bind verifies that they exist under
     * the root.
     */
    public MortgageBankOffersListBinding(@NonNull FrameLayout rootView, @NonNull Button btnTop, @NonNull FrameLayout flLoading, @NonNull RelativeLayout listTable, @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvDataNotFound) {
        this.rootView = rootView;
        this.btnTop = btnTop;
        this.flLoading = flLoading;
        this.listTable = listTable;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvDataNotFound = tvDataNotFound;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MortgageBankOffersListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false gives the inflated root layout parameters from
        // parent without adding it. The view is added below only when attachToParent is true, and
        // that case needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_mortgage_bank_offers_list_view_controller, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MortgageBankOffersListBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, so a break out of missingId leaves the missing
        // view's id here for the message.
        int id;
        missingId: {
            // If, say, progressBar is missing, btnTop, fl_loading and listTable are found first.
            // id is then set to R.id.progressBar, that lookup returns null, and the exception
            // message names progressBar.
            id = R.id.btnTop;
            Button btnTop = (Button)ViewBindings.findChildViewById(rootView, id);
            if (btnTop == null) {
                break missingId;
            }

            id = R.id.fl_loading;
            FrameLayout flLoading = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
            if (flLoading == null) {
                break missingId;
            }

            id = R.id.listTable;
            RelativeLayout listTable = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
            if (listTable == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.swipeRefreshLayout;
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.tv_data_not_found;
            TextView tvDataNotFound = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvDataNotFound == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the layout root is not a FrameLayout;
            // each child cast above does the same for a view of the wrong type.
            return new MortgageBankOffersListBinding((FrameLayout) rootView, btnTop, flLoading,
                    listTable, progressBar, recyclerView, swipeRefreshLayout, tvDataNotFound);
        }
        // Runs only after a break, so id is the first required view, in lookup order, that was not
        // found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
