/*
 * Gives typed access to the valuation screen layout. The layout covers a web view container,
 * loading and valuation containers, a list with progress and no-data views, a turnstile layout and
 * an included simple toolbar. bind resolves ten ids in a fixed order inside a labeled block and
 * leaves at the first one missing, so the code after the block can name it in the exception.
 * inflate builds the layout detached and passes its root to bind. The toolbar is found as a plain
 * View and wrapped in its own ToolbarBinding, which is stored instead of the view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

/**
 * A {@link ViewBinding} for the {@code fragment_valuation_view_controller} layout.
 */
public final class ValuationViewBinding implements ViewBinding {
    /*
     The root of the layout file.
     */
    @NonNull
    public final FrameLayout root;
    @NonNull
    public final Button btnTop;
    @NonNull
    public final FrameLayout webViewContainer;
    @NonNull
    public final FrameLayout loadingContainer;
    @NonNull
    public final FrameLayout valuationContainer;
    @NonNull
    public final RelativeLayout listTable;
    /*
     The Linear Layout that holds the Cloudflare Turnstile.
     */
    @NonNull
    public final LinearLayout turnstileLayout;
    /*
     A View that shows progress.
     */
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView recyclerView;
    /*
     Binding of the included toolbar with ID tool_bar_simple.
     */
    @NonNull
    public final ToolbarBinding toolbar;
    @NonNull
    public final TextView tvDataNotFound;

    // The constructor for injecting variable values
    public ValuationViewBinding(
            @NonNull FrameLayout root,
            @NonNull Button btnTop,
            @NonNull FrameLayout webViewContainer,
            @NonNull FrameLayout loadingContainer,
            @NonNull FrameLayout valuationContainer,
            @NonNull RelativeLayout listTable,
            @NonNull LinearLayout turnstileLayout,
            @NonNull ProgressBar progressBar,
            @NonNull RecyclerView recyclerView,
            @NonNull ToolbarBinding toolbar,
            @NonNull TextView tvDataNotFound
    ) {
        // Four FrameLayout arguments come first after the button, so their order must match bind's
        // call exactly; a swap would compile and mix up the containers.
        this.root = root;
        this.btnTop = btnTop;
        this.webViewContainer = webViewContainer;
        this.loadingContainer = loadingContainer;
        this.valuationContainer = valuationContainer;
        this.listTable = listTable;
        this.turnstileLayout = turnstileLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.tvDataNotFound = tvDataNotFound;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.root;
    }

    @NonNull
    public static ValuationViewBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it still names the view that
        // was not found.
        int id;
        missingId: {
            id = R.id.btnTop;
            // Each declared type drives the generic cast, so a view of another class under the id
            // throws ClassCastException instead of breaking out.
            Button btnTop = ViewBindings.findChildViewById(rootView, id);
            if (btnTop == null) {
                break missingId;
            }

            // The id prefixes differ from lookup to lookup, so each line must use the exact id
            // from the layout; renaming an id there means editing its line here.
            id = R.id.ff_webViewContainer;
            FrameLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (webViewContainer == null) {
                break missingId;
            }

            id = R.id.fl_loading;
            FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
            if (loadingContainer == null) {
                break missingId;
            }

            id = R.id.fl_valuation_container;
            FrameLayout valuationContainer = ViewBindings.findChildViewById(rootView, id);
            if (valuationContainer == null) {
                break missingId;
            }

            id = R.id.listTable;
            RelativeLayout listTable = ViewBindings.findChildViewById(rootView, id);
            if (listTable == null) {
                break missingId;
            }

            id = R.id.ll_cloudflare_turnstile;
            LinearLayout turnstileLayout = ViewBindings.findChildViewById(rootView, id);
            if (turnstileLayout == null) {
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

            id = R.id.tool_bar_simple;
            // Found as a plain View because only the nested binding built next is kept in the
            // toolbar field.
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Runs in the middle of the sequence, so the toolbar binding is built before
            // tv_data_not_found is checked.
            ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

            id = R.id.tv_data_not_found;
            TextView tvDataNotFound = ViewBindings.findChildViewById(rootView, id);
            if (tvDataNotFound == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeeded. The root is cast to FrameLayout and
            // throws if the layout root is another class.
            return new ValuationViewBinding(
                (FrameLayout) rootView,
                btnTop,
                webViewContainer,
                loadingContainer,
                valuationContainer,
                listTable,
                turnstileLayout,
                progressBar,
                recyclerView,
                toolbarBinding,
                tvDataNotFound
            );
        }
        // For example, a missing ll_cloudflare_turnstile leaves id at that value, so the message
        // names it and the later lookups are skipped.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ValuationViewBinding inflate(
                @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent
    ) {
        // Inflated detached so that bind receives the layout's own root and not the parent.
        View rootView = inflater.inflate(R.layout.fragment_valuation_view_controller, parent, false);
        if (attachToParent) {
            // Adding to the parent needs a non-null parent whenever attachToParent is true.
            parent.addView(rootView);
        }
        return bind(rootView);
    }
}
