/*
 * Wraps an inflated statistics section whose root is a LinearLayout, exposing that root and
 * twenty-four descendant views as final fields. inflate builds the view tree and passes it to
 * bind. bind looks up each required child by resource ID and calls the constructor only after
 * every lookup has succeeded. Callers can either use inflate or pass an already inflated root to
 * bind, and both routes end in the same lookup. A missing child stops the whole bind with a
 * NullPointerException that names the first ID not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

/**
 * View binding for the estate_stats_section layout.
 */
public final class EstateStatsSectionBinding implements ViewBinding {
    
    
    /**
     * Same object as the view passed to bind, cast to LinearLayout; getRoot returns it.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final IconicsTextView itvTurnoverTitle;

    @NonNull
    public final FlexboxLayout llAvgPrice;

    @NonNull
    public final TableLayout tablePriceStats;

    @NonNull
    public final TableRow trProfitRatio;

    @NonNull
    public final TableRow trProfitRatioUnderLine;

    @NonNull
    public final TableRow trSaleRent;

    @NonNull
    public final TextView tvAvgChange;

    @NonNull
    public final TextView tvAvgPrice;

    @NonNull
    public final TextView tvAvgPriceTitle;

    @NonNull
    public final TextView tvLossRatio;

    @NonNull
    public final TextView tvLossRatioTitle;

    @NonNull
    public final TextView tvNote;

    @NonNull
    public final TextView tvProfitRatio;

    @NonNull
    public final TextView tvProfitRatioTitle;

    @NonNull
    public final TextView tvSaleLink;

    @NonNull
    public final TextView tvSalePriceRange;

    @NonNull
    public final TextView tvSalePriceRange2;

    @NonNull
    public final TextView tvSalePriceRangeTitle;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvTurnover;

    @NonNull
    public final TextView tvUpdateInfo;

    @NonNull
    public final TextView tvVolValue;

    @NonNull
    public final TextView tvVolValueTitle;

    /**
     * Typed as a plain View, so bind accepts any view type under the v_line ID without a cast.
     */
    @NonNull
    public final View vLine;

    public EstateStatsSectionBinding(@NonNull LinearLayout rootView, @NonNull IconicsTextView itvTurnoverTitle, @NonNull FlexboxLayout llAvgPrice, @NonNull TableLayout tablePriceStats, @NonNull TableRow trProfitRatio, @NonNull TableRow trProfitRatioUnderLine, @NonNull TableRow trSaleRent, @NonNull TextView tvAvgChange, @NonNull TextView tvAvgPrice, @NonNull TextView tvAvgPriceTitle, @NonNull TextView tvLossRatio, @NonNull TextView tvLossRatioTitle, @NonNull TextView tvNote, @NonNull TextView tvProfitRatio, @NonNull TextView tvProfitRatioTitle, @NonNull TextView tvSaleLink, @NonNull TextView tvSalePriceRange, @NonNull TextView tvSalePriceRange2, @NonNull TextView tvSalePriceRangeTitle, @NonNull TextView tvTitle, @NonNull TextView tvTurnover, @NonNull TextView tvUpdateInfo, @NonNull TextView tvVolValue, @NonNull TextView tvVolValueTitle, @NonNull View vLine) {
        this.rootView = rootView;
        this.itvTurnoverTitle = itvTurnoverTitle;
        this.llAvgPrice = llAvgPrice;
        this.tablePriceStats = tablePriceStats;
        this.trProfitRatio = trProfitRatio;
        this.trProfitRatioUnderLine = trProfitRatioUnderLine;
        this.trSaleRent = trSaleRent;
        this.tvAvgChange = tvAvgChange;
        this.tvAvgPrice = tvAvgPrice;
        this.tvAvgPriceTitle = tvAvgPriceTitle;
        this.tvLossRatio = tvLossRatio;
        this.tvLossRatioTitle = tvLossRatioTitle;
        this.tvNote = tvNote;
        this.tvProfitRatio = tvProfitRatio;
        this.tvProfitRatioTitle = tvProfitRatioTitle;
        this.tvSaleLink = tvSaleLink;
        this.tvSalePriceRange = tvSalePriceRange;
        this.tvSalePriceRange2 = tvSalePriceRange2;
        this.tvSalePriceRangeTitle = tvSalePriceRangeTitle;
        this.tvTitle = tvTitle;
        this.tvTurnover = tvTurnover;
        this.tvUpdateInfo = tvUpdateInfo;
        this.tvVolValue = tvVolValue;
        this.tvVolValueTitle = tvVolValueTitle;
        this.vLine = vLine;
    }

    /**
     * Narrows the ViewBinding return type to LinearLayout, so callers can use layout methods
     * without casting.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false, because the attach step calls
     * parent.addView.
     */
    @NonNull
    public static EstateStatsSectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still lets the parent supply layout parameters for the
        // root, but leaves attaching to the next step. The root is added by hand only when
        // attachToParent is true, and bind runs in either case.
        View root = inflater.inflate(R.layout.estate_stats_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a LinearLayout that holds every required child. A wrong root type fails
     * with ClassCastException at construction, which happens only after all lookups have passed.
     */
    @NonNull
    public static EstateStatsSectionBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so that, after a break, it still holds the ID
        // whose lookup failed and the error message can name it.
        int id;
        // Each lookup below follows one pattern: set id, search the descendants of rootView, and
        // break out of missingId on null. The first missing view stops the search, so later views
        // are never looked up. For example, if both tvNote and tvTitle are absent, only tvNote's
        // ID is reported.
        missingId:{
            id = R.id.itvTurnoverTitle;
            // The cast fails with ClassCastException if a view with this ID exists but has another
            // type; only a null result takes the break path.
            IconicsTextView itvTurnoverTitle = (IconicsTextView)ViewBindings.findChildViewById(rootView, id);
            if (itvTurnoverTitle == null) {
                break missingId;
            }

            id = R.id.ll_avg_price;
            FlexboxLayout llAvgPrice = (FlexboxLayout)ViewBindings.findChildViewById(rootView, id);
            if (llAvgPrice == null) {
                break missingId;
            }

            id = R.id.tablePriceStats;
            TableLayout tablePriceStats = (TableLayout)ViewBindings.findChildViewById(rootView, id);
            if (tablePriceStats == null) {
                break missingId;
            }

            id = R.id.trProfitRatio;
            TableRow trProfitRatio = (TableRow)ViewBindings.findChildViewById(rootView, id);
            if (trProfitRatio == null) {
                break missingId;
            }

            id = R.id.trProfitRatioUnderLine;
            TableRow trProfitRatioUnderLine = (TableRow)ViewBindings.findChildViewById(rootView, id);
            if (trProfitRatioUnderLine == null) {
                break missingId;
            }

            id = R.id.trSaleRent;
            TableRow trSaleRent = (TableRow)ViewBindings.findChildViewById(rootView, id);
            if (trSaleRent == null) {
                break missingId;
            }

            id = R.id.tvAvgChange;
            TextView tvAvgChange = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvAvgChange == null) {
                break missingId;
            }

            id = R.id.tvAvgPrice;
            TextView tvAvgPrice = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvAvgPrice == null) {
                break missingId;
            }

            id = R.id.tvAvgPriceTitle;
            TextView tvAvgPriceTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvAvgPriceTitle == null) {
                break missingId;
            }

            id = R.id.tvLossRatio;
            TextView tvLossRatio = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvLossRatio == null) {
                break missingId;
            }

            id = R.id.tvLossRatioTitle;
            TextView tvLossRatioTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvLossRatioTitle == null) {
                break missingId;
            }

            id = R.id.tvNote;
            TextView tvNote = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvNote == null) {
                break missingId;
            }

            id = R.id.tvProfitRatio;
            TextView tvProfitRatio = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvProfitRatio == null) {
                break missingId;
            }

            id = R.id.tvProfitRatioTitle;
            TextView tvProfitRatioTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvProfitRatioTitle == null) {
                break missingId;
            }

            id = R.id.tvSaleLink;
            TextView tvSaleLink = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvSaleLink == null) {
                break missingId;
            }

            id = R.id.tvSalePriceRange;
            TextView tvSalePriceRange = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvSalePriceRange == null) {
                break missingId;
            }

            id = R.id.tvSalePriceRange2;
            TextView tvSalePriceRange2 = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvSalePriceRange2 == null) {
                break missingId;
            }

            id = R.id.tvSalePriceRangeTitle;
            TextView tvSalePriceRangeTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvSalePriceRangeTitle == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tvTurnover;
            TextView tvTurnover = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvTurnover == null) {
                break missingId;
            }

            id = R.id.tvUpdateInfo;
            TextView tvUpdateInfo = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvUpdateInfo == null) {
                break missingId;
            }

            id = R.id.tvVolValue;
            TextView tvVolValue = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvVolValue == null) {
                break missingId;
            }

            id = R.id.tvVolValueTitle;
            TextView tvVolValueTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvVolValueTitle == null) {
                break missingId;
            }

            id = R.id.v_line;
            // Any view type is accepted for v_line, so only absence can fail this step.
            View vLine = ViewBindings.findChildViewById(rootView, id);
            if (vLine == null) {
                break missingId;
            }

            // Reached only when all twenty-four lookups returned non-null views, so the
            // constructor never receives a null from this path.
            return new EstateStatsSectionBinding((LinearLayout) rootView, itvTurnoverTitle, llAvgPrice, tablePriceStats, trProfitRatio, trProfitRatioUnderLine, trSaleRent, tvAvgChange, tvAvgPrice, tvAvgPriceTitle, tvLossRatio, tvLossRatioTitle, tvNote, tvProfitRatio, tvProfitRatioTitle, tvSaleLink, tvSalePriceRange, tvSalePriceRange2, tvSalePriceRangeTitle, tvTitle, tvTurnover, tvUpdateInfo, tvVolValue, tvVolValueTitle, vLine);
        }
        // Reached only through a break. getResourceName turns the numeric ID held in id into its
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers of bind and inflate get either a
        // complete binding or an exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
