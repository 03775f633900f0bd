/*
 * Gives typed access to the views of the estate list table layout. bind finds eight child views by
 * id in a fixed order inside a labeled block. At the first absent view it leaves the block, so the
 * code after it can name that id in a NullPointerException. inflate builds the layout without
 * attaching it, optionally adds it to the parent and then calls bind. Every view field is final
 * and set once by the constructor, so an instance stays tied to the view tree it was bound
 * against.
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

import androidx.viewbinding.ViewBindings;

/**
 * A {@link ViewBinding} for the {@code fragment_estate_list_table_view_controller} layout.
 */
public final class EstateListTableBinding implements ViewBinding {
    /*
     The root of the layout file.
     */
    @NonNull
    public final FrameLayout root;
    @NonNull
    public final Button btnSort;
    @NonNull
    public final Button btnTop;
    @NonNull
    public final FrameLayout loadingContainer;
    /*
     A RelativeLayout holding the list table.
     */
    @NonNull
    public final RelativeLayout listTable;
    /*
     A View that shows progress.
     */
    @NonNull
    public final ProgressBar progressBar;
    /*
     A RecyclerView for the list.
     */
    @NonNull
    public final RecyclerView recyclerView;
    /*
     The SwipeRefresh - a Layout that allows the list to be refreshed by a swipe of the finger.
     */
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull
    public final TextView tvDataNotFound;

    // The constructor for injecting variable values
    public EstateListTableBinding(
            @NonNull FrameLayout root,
            @NonNull Button btnSort,
            @NonNull Button btnTop,
            @NonNull FrameLayout loadingContainer,
            @NonNull RelativeLayout listTable,
            @NonNull ProgressBar progressBar,
            @NonNull RecyclerView recyclerView,
            @NonNull SwipeRefreshLayout swipeRefreshLayout,
            @NonNull TextView tvDataNotFound
    ) {
        // The constructor checks nothing itself; bind is the path that guarantees every view was
        // found. Two Buttons and two FrameLayouts share types, so swapping their argument
        // positions would still compile.
        this.root = root;
        this.btnSort = btnSort;
        this.btnTop = btnTop;
        this.loadingContainer = loadingContainer;
        this.listTable = listTable;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvDataNotFound = tvDataNotFound;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.root;
    }

    @NonNull
    public static EstateListTableBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so its last value survives the break and identifies
        // the missing view.
        int id;
        missingId: {
            id = R.id.btnSort;
            // The declared type drives the cast inside the generic lookup, so a view of another
            // type under this id fails with ClassCastException instead of breaking out.
            Button btnSort = ViewBindings.findChildViewById(rootView, id);
            if (btnSort == null) {
                break missingId;
            }

            id = R.id.btnTop;
            Button btnTop = ViewBindings.findChildViewById(rootView, id);
            if (btnTop == null) {
                break missingId;
            }

            id = R.id.fl_loading;
            FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
            if (loadingContainer == null) {
                break missingId;
            }

            // The list table, progress bar, recycler view and swipe layout are looked up
            // separately even if nested, so each must have its own id in the layout.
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

            id = R.id.tv_data_not_found;
            TextView tvDataNotFound = ViewBindings.findChildViewById(rootView, id);
            if (tvDataNotFound == null) {
                break missingId;
            }

            // Reached only after all eight lookups returned views. The root is cast to
            // FrameLayout, and a root of another type throws here.
            return new EstateListTableBinding(
                (FrameLayout) rootView,
                btnSort,
                btnTop,
                loadingContainer,
                listTable,
                progressBar,
                recyclerView,
                swipeRefreshLayout,
                tvDataNotFound
            );
        }
        // For example, if swipeRefreshLayout is absent, id holds R.id.swipeRefreshLayout, the
        // message names that resource, and tv_data_not_found is never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static EstateListTableBinding inflate(
                @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent
    ) {
        // Inflated detached so that the view passed to bind is the layout root and not the parent.
        View rootView = inflater.inflate(R.layout.fragment_estate_list_table_view_controller, parent, false);
        if (attachToParent) {
            // Attaching after inflation needs a non-null parent whenever the flag is true.
            parent.addView(rootView);
        }
        return bind(rootView);
    }
}
