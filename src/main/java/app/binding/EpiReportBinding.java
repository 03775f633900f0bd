/*
 * Gives typed access to the views of the report layout. bind looks up the list container, the more
 * button and the title below a given root. inflate creates the layout and then binds it. The
 * lookups run in a fixed order inside a labeled block, and the first missing view breaks out with
 * its id still held in the variable. The code after the block turns that id into a resource name
 * for the exception.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

/**
 * A {@link ViewBinding} for the {@code epi_report} layout.
 */
public final class EpiReportBinding implements ViewBinding {
    /*
     The root of the layout file.
     */
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final LinearLayout reportList;
    @NonNull
    public final TextView moreButton;
    @NonNull
    public final TextView titleText;

    // The constructor for injecting variable values
    public EpiReportBinding(
            @NonNull LinearLayout root,
            @NonNull LinearLayout reportList,
            @NonNull TextView moreButton,
            @NonNull TextView titleText
    ) {
        this.root = root;
        this.reportList = reportList;
        this.moreButton = moreButton;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NonNull
    public static EpiReportBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ll_report_list;
            // findChildViewById searches below rootView for the id and returns null when the
            // layout has no such view.
            LinearLayout reportList = ViewBindings.findChildViewById(rootView, id);
            if (reportList == null) {
                break missingId;
            }

            id = R.id.tv_report_more_btn;
            TextView moreButton = ViewBindings.findChildViewById(rootView, id);
            if (moreButton == null) {
                break missingId;
            }

            id = R.id.tv_report_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // Reached only when all three lookups succeeded. The root itself is not looked up but
            // cast to LinearLayout directly.
            return new EpiReportBinding(
                (LinearLayout) rootView,
                reportList,
                moreButton,
                titleText
            );
        }
        // id still holds the lookup that failed. For example, a missing title makes the message
        // name tv_report_title's resource, and later ids are never tried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static EpiReportBinding inflate(
                @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent
    ) {
        // Inflated with attach false, so the returned view is the layout's own root, which bind
        // needs, not the parent.
        View rootView = inflater.inflate(R.layout.epi_report, parent, false);
        if (attachToParent) {
            // A true flag needs a non-null parent at this point.
            parent.addView(rootView);
        }
        return bind(rootView);
    }
}
