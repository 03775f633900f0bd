/*
 * Gives typed access to a tool bar layout with a back area, title areas, a close text and three
 * icon texts. bind looks up ten views by id in a fixed order inside a labeled block. At the first
 * one not found it leaves the block with that id, so the exception can name it. The class offers
 * bind but no inflate, so callers pass a view tree that already exists. All fields are final and
 * set once.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

/**
 * A {@link ViewBinding} for a tool bar layout with back, close, title and icon views.
 */
public final class ToolBarIconsBinding implements ViewBinding {
    /*
     The root of the layout file.
     */
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final LinearLayout iconLayout;
    @NonNull
    public final LinearLayout titleLayout;
    @NonNull
    public final RelativeLayout backLayout;
    @NonNull
    public final RelativeLayout titleWithSubLayout;
    @NonNull
    public final TextView closeText;
    @NonNull
    public final IconicsTextView iconText1;
    @NonNull
    public final IconicsTextView iconText2;
    @NonNull
    public final IconicsTextView iconText3;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView titleText;

    // The constructor for injecting variable values
    public ToolBarIconsBinding(
                @NonNull LinearLayout root,
                @NonNull LinearLayout iconLayout,
                @NonNull LinearLayout titleLayout,
                @NonNull RelativeLayout backLayout,
                @NonNull RelativeLayout titleWithSubLayout,
                @NonNull TextView closeText,
                @NonNull IconicsTextView iconText1,
                @NonNull IconicsTextView iconText2,
                @NonNull IconicsTextView iconText3,
                @NonNull TextView subtitleText,
                @NonNull TextView titleText
    ) {
        // The three IconicsTextView arguments sit next to each other, and so do several TextViews,
        // so their positions must match bind's call; a swap still compiles.
        this.root = root;
        this.iconLayout = iconLayout;
        this.titleLayout = titleLayout;
        this.backLayout = backLayout;
        this.titleWithSubLayout = titleWithSubLayout;
        this.closeText = closeText;
        this.iconText1 = iconText1;
        this.iconText2 = iconText2;
        this.iconText3 = iconText3;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NonNull
    public static ToolBarIconsBinding bind(@NonNull View rootView) {
        // Declared before the block so the value from the failing lookup is still readable after
        // the break.
        int id;
        missingId: {
            id = R.id.ll_tool_bar_icon;
            // The declared type drives the generic cast, so a view of a different class under this
            // id throws ClassCastException instead of breaking out.
            LinearLayout iconLayout = ViewBindings.findChildViewById(rootView, id);
            if (iconLayout == null) {
                break missingId;
            }

            id = R.id.ll_tool_bar_title;
            LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleLayout == null) {
                break missingId;
            }

            id = R.id.rl_tool_bar_back;
            RelativeLayout backLayout = ViewBindings.findChildViewById(rootView, id);
            if (backLayout == null) {
                break missingId;
            }

            id = R.id.rl_tool_bar_title_with_sub;
            RelativeLayout titleWithSubLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleWithSubLayout == null) {
                break missingId;
            }

            id = R.id.tv_tool_bar_close;
            TextView closeText = ViewBindings.findChildViewById(rootView, id);
            if (closeText == null) {
                break missingId;
            }

            id = R.id.tv_tool_bar_icon1;
            // Typed IconicsTextView, so the layout must use that class for all three icon ids; a
            // plain TextView there fails the cast.
            IconicsTextView iconText1 = ViewBindings.findChildViewById(rootView, id);
            if (iconText1 == null) {
                break missingId;
            }

            id = R.id.tv_tool_bar_icon2;
            IconicsTextView iconText2 = ViewBindings.findChildViewById(rootView, id);
            if (iconText2 == null) {
                break missingId;
            }

            id = R.id.tv_tool_bar_icon3;
            IconicsTextView iconText3 = ViewBindings.findChildViewById(rootView, id);
            if (iconText3 == null) {
                break missingId;
            }

            id = R.id.tv_tool_bar_sub_title;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.tv_tool_bar_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // Reached only when all ten lookups found views. The root is cast to LinearLayout,
            // which throws for a root of another class.
            return new ToolBarIconsBinding(
                (LinearLayout) rootView,
                iconLayout,
                titleLayout,
                backLayout,
                titleWithSubLayout,
                closeText,
                iconText1,
                iconText2,
                iconText3,
                subtitleText,
                titleText
            );
        }
        // For example, if tv_tool_bar_icon3 is missing, id holds that value, the message names its
        // resource, and the subtitle and title are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
