/*
 * Holds the views of the home_card layout. These are a LinearLayout root with a MaterialCardView,
 * a cover image inside a frame, a tag flexbox and a ConstraintLayout content area. The rest are
 * title, subtitle, price, description and more texts, two IconicsTextViews and a divider view.
 * inflate creates the tree and passes it to bind. bind checks all fourteen children in order and
 * either returns one holder of the fifteen references or throws an exception naming the first
 * missing id. The fields are final and set once, so a binding stays tied to the views it was built
 * from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

public final class HomeCardBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final MaterialCardView card;

    @NonNull
    public final FrameLayout flPropertyCover;

    @NonNull
    public final ImageView imgPropertyCover;

    /**
     * Filled from the view with id lb_tags_list; the field name and the id differ, so search for
     * the id when editing the layout.
     */
    @NonNull
    public final FlexboxLayout tagsList;

    /**
     * Filled from the view with id linearLayout2, which must be a ConstraintLayout despite that
     * id.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final LinearLayout llNewsMore;

    @NonNull
    public final TextView tvDesc;

    @NonNull
    public final TextView tvMore;

    @NonNull
    public final TextView tvPrice;

    /**
     * Typed as IconicsTextView, so the layout must use that class for tv_saleBuildArea_room or the
     * assignment in bind throws ClassCastException.
     */
    @NonNull
    public final IconicsTextView tvSaleBuildAreaRoom;

    /**
     * Same rule for tv_super_tag: any view that is not an IconicsTextView fails in bind.
     */
    @NonNull
    public final IconicsTextView tvSuperTag;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvTitleSub;

    /**
     * Typed as plain View, so any widget under v_line is accepted.
     */
    @NonNull
    public final View vLine;

    /**
     * Stores the references in the given order without checks; bind checks each one before calling
     * this.
     */
    public HomeCardBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView card,
            @NonNull FrameLayout flPropertyCover, @NonNull ImageView imgPropertyCover,
            @NonNull FlexboxLayout tagsList, @NonNull ConstraintLayout contentLayout,
            @NonNull LinearLayout llNewsMore, @NonNull TextView tvDesc, @NonNull TextView tvMore,
            @NonNull TextView tvPrice, @NonNull IconicsTextView tvSaleBuildAreaRoom,
            @NonNull IconicsTextView tvSuperTag, @NonNull TextView tvTitle,
            @NonNull TextView tvTitleSub, @NonNull View vLine) {
        this.rootView = rootView;
        this.card = card;
        this.flPropertyCover = flPropertyCover;
        this.imgPropertyCover = imgPropertyCover;
        this.tagsList = tagsList;
        this.contentLayout = contentLayout;
        this.llNewsMore = llNewsMore;
        this.tvDesc = tvDesc;
        this.tvMore = tvMore;
        this.tvPrice = tvPrice;
        this.tvSaleBuildAreaRoom = tvSaleBuildAreaRoom;
        this.tvSuperTag = tvSuperTag;
        this.tvTitle = tvTitle;
        this.tvTitleSub = tvTitleSub;
        this.vLine = vLine;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the layout's root is returned; it is added to parent only when
        // asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.home_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeCardBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // Checks run from card to v_line, and the first absent id ends the block, so at most
            // one missing view is reported per call.
            id = R.id.card;
            MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            id = R.id.fl_property_cover;
            FrameLayout flPropertyCover = ViewBindings.findChildViewById(rootView, id);
            if (flPropertyCover == null) {
                break missingId;
            }

            id = R.id.img_property_cover;
            ImageView imgPropertyCover = ViewBindings.findChildViewById(rootView, id);
            if (imgPropertyCover == null) {
                break missingId;
            }

            id = R.id.lb_tags_list;
            FlexboxLayout tagsList = ViewBindings.findChildViewById(rootView, id);
            if (tagsList == null) {
                break missingId;
            }

            // The ConstraintLayout under id linearLayout2 becomes contentLayout.
            id = R.id.linearLayout2;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.ll_news_more;
            LinearLayout llNewsMore = ViewBindings.findChildViewById(rootView, id);
            if (llNewsMore == null) {
                break missingId;
            }

            id = R.id.tv_desc;
            TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvDesc == null) {
                break missingId;
            }

            id = R.id.tv_more;
            TextView tvMore = ViewBindings.findChildViewById(rootView, id);
            if (tvMore == null) {
                break missingId;
            }

            id = R.id.tv_price;
            TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvPrice == null) {
                break missingId;
            }

            id = R.id.tv_saleBuildArea_room;
            IconicsTextView tvSaleBuildAreaRoom = ViewBindings.findChildViewById(rootView, id);
            if (tvSaleBuildAreaRoom == null) {
                break missingId;
            }

            id = R.id.tv_super_tag;
            IconicsTextView tvSuperTag = ViewBindings.findChildViewById(rootView, id);
            if (tvSuperTag == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tv_title_sub;
            TextView tvTitleSub = ViewBindings.findChildViewById(rootView, id);
            if (tvTitleSub == null) {
                break missingId;
            }

            id = R.id.v_line;
            View vLine = ViewBindings.findChildViewById(rootView, id);
            if (vLine == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new HomeCardBinding((LinearLayout) rootView, card, flPropertyCover,
                    imgPropertyCover, tagsList, contentLayout, llNewsMore, tvDesc, tvMore, tvPrice,
                    tvSaleBuildAreaRoom, tvSuperTag, tvTitle, tvTitleSub, vLine);
        }
        // When the block is left by break, id holds the id of the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
