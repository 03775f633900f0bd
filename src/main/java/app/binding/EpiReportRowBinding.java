/*
 * Holds typed references to the views of one report row layout, either by inflating that layout or
 * by wrapping a view already inflated. inflate builds the view tree and passes it to bind. bind
 * looks up four required children by id, throws at the first one that is absent, and otherwise
 * builds the binding with the root cast to a LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class EpiReportRowBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout llContent;

    @NonNull
    public final TextView newsDate;

    @NonNull
    public final ImageView newsImg;

    @NonNull
    public final TextView newsTitle;

    public EpiReportRowBinding(@NonNull LinearLayout rootView,
                               @NonNull LinearLayout llContent, @NonNull TextView newsDate,
                               @NonNull ImageView newsImg, @NonNull TextView newsTitle) {
        this.rootView = rootView;
        this.llContent = llContent;
        this.newsDate = newsDate;
        this.newsImg = newsImg;
        this.newsTitle = newsTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EpiReportRowBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the parent only supplies layout parameters; the next step
        // does the attaching, so attachToParent must only be true when parent is non-null.
        View root = inflater.inflate(R.layout.epi_report_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EpiReportRowBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id in id before searching, so a break leaves id naming exactly
        // the missing view, and no lookup after it is tried. For example, if only the image is
        // absent, id holds R.id.new_properties_detail_news_img and the thrown message ends with
        // that id's resource name.
        missingId: {
            id = R.id.ll_content;
            LinearLayout llContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llContent == null) {
                break missingId;
            }

            id = R.id.new_properties_detail_news_date;
            TextView newsDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (newsDate == null) {
                break missingId;
            }

            id = R.id.new_properties_detail_news_img;
            ImageView newsImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (newsImg == null) {
                break missingId;
            }

            id = R.id.new_properties_detail_news_title;
            TextView newsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (newsTitle == null) {
                break missingId;
            }

            // The root is cast, not looked up, so a root that is not a LinearLayout fails here
            // with ClassCastException.
            return new EpiReportRowBinding((LinearLayout) rootView, llContent, newsDate, newsImg,
                    newsTitle);
        }
        // Reachable only through a break; getResourceName turns the id of the failed lookup into
        // readable text for the exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
