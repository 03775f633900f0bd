/*
 * Gives typed access to the views of the detail_cards_slider layout: a LinearLayout root holding
 * an image FrameLayout, an inspiration section, a buy/rent RadioGroup and two TextViews. inflate
 * builds the layout and hands its root to bind. bind looks up each child by id in a fixed order
 * and either returns a binding holding all five or throws on the first one it can't find. The
 * constructor only stores the views it is given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class DetailCardsSliderBinding implements ViewBinding {
    @NonNull
    public final LinearLayout inspirationSection;
    @NonNull
    public final RadioGroup buyRentGroup;
    @NonNull
    public final FrameLayout imageLayout;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView showMoreText;
    @NonNull
    public final TextView titleText;

    /**
     * Stores the views exactly as passed, with no lookup or check, so a caller that skips bind
     * must supply matching views itself.
     */
    public DetailCardsSliderBinding(@NonNull LinearLayout rootLayout2, @NonNull FrameLayout imageLayout2, @NonNull LinearLayout inspirationSection2, @NonNull RadioGroup buyRentGroup2, @NonNull TextView showMoreText2, @NonNull TextView titleText2) {
        this.rootLayout = rootLayout2;
        this.imageLayout = imageLayout2;
        this.inspirationSection = inspirationSection2;
        this.buyRentGroup = buyRentGroup2;
        this.showMoreText = showMoreText2;
        this.titleText = titleText2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    @NonNull
    public static DetailCardsSliderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false returns the layout's own root, which is what bind
        // needs; LayoutInflater would return the parent if it attached. The root is added
        // afterwards instead, so a true flag needs a non-null parent.
        View root = inflater.inflate(R.layout.detail_cards_slider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailCardsSliderBinding bind(@NonNull View rootView) {
        // Holds the id of the first child not found; the nested checks stop at the first miss, so
        // only one id is reported.
        int missingId;
        FrameLayout imageLayout2 = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_imgCrl);
        if (imageLayout2 == null) {
            missingId = R.id.fl_imgCrl;
        } else {
            LinearLayout inspirationSection2 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ll_inspiration_section);
            if (inspirationSection2 == null) {
                missingId = R.id.ll_inspiration_section;
            } else {
                RadioGroup buyRentGroup2 = (RadioGroup) ViewBindings.findChildViewById(rootView, R.id.rg_buy_rent);
                if (buyRentGroup2 == null) {
                    missingId = R.id.rg_buy_rent;
                } else {
                    TextView showMoreText2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_show_more);
                    if (showMoreText2 == null) {
                        missingId = R.id.tv_show_more;
                    } else {
                        TextView titleText2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_title);
                        if (titleText2 != null) {
                            return new DetailCardsSliderBinding((LinearLayout) rootView, imageLayout2, inspirationSection2, buyRentGroup2, showMoreText2, titleText2);
                        }
                        missingId = R.id.tv_title;
                    }
                }
            }
        }
        // Reached only when a lookup failed. getResourceName turns the numeric id into its
        // package:type/name form, so a missing tv_title is reported by that entry's full resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }
}
