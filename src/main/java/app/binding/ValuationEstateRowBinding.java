/*
 * Wraps one valuation estate row with a LinearLayout root. It looks up a next icon image, an
 * estate name text and a price-valuation text beneath the root. bind returns a binding only when
 * all three IDs resolve; otherwise it throws a NullPointerException naming the first missing one.
 * inflate creates the row from valuation_estate_row and hands it to bind.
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

import hk.com.squarefoot.app.R;

public final class ValuationEstateRowBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final ImageView nextIcon;

    @NonNull
    public final TextView estateName;

    @NonNull
    public final TextView withPriceValuationText;

    public ValuationEstateRowBinding(@NonNull LinearLayout root, @NonNull ImageView nextIcon,
                                     @NonNull TextView estateName, @NonNull TextView withPriceValuationText) {
        this.root = root;
        this.nextIcon = nextIcon;
        this.estateName = estateName;
        this.withPriceValuationText = withPriceValuationText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ValuationEstateRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for the root's layout params; attaching is optional and happens
        // next.
        View root = inflater.inflate(R.layout.valuation_estate_row, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ValuationEstateRowBinding bind(@NonNull View rootView) {
        // On a missing child view, id holds its ID for the exception below.
        int id;
        missingId: {
            // The check order is img_next_icon, tv_estate_name, then tv_is_with_price_valuation. A
            // row missing both text views therefore reports tv_estate_name.
            id = R.id.img_next_icon;
            ImageView nextIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (nextIcon == null) {
                break missingId;
            }

            id = R.id.tv_estate_name;
            TextView estateName = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (estateName == null) {
                break missingId;
            }

            id = R.id.tv_is_with_price_valuation;
            TextView withPriceValuationText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (withPriceValuationText == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; any other root type throws
            // ClassCastException.
            return new ValuationEstateRowBinding((LinearLayout) rootView, nextIcon, estateName,
                    withPriceValuationText);
        }
        // Reached only by a break, with id naming the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
