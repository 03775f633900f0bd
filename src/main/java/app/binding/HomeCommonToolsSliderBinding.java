/*
 * Binds the home_common_tools_slider layout, a FrameLayout root around a single FlexboxLayout of
 * tools. inflate creates the layout and delegates to bind, which throws, naming that child's id,
 * when the child is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class HomeCommonToolsSliderBinding implements ViewBinding {
    @NonNull
    public final FlexboxLayout commonToolsLayout;
    @NonNull
    public final FrameLayout rootFrame;

    public HomeCommonToolsSliderBinding(@NonNull FrameLayout rootFrame2, @NonNull FlexboxLayout commonToolsLayout2) {
        this.rootFrame = rootFrame2;
        this.commonToolsLayout = commonToolsLayout2;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootFrame;
    }

    @NonNull
    public static HomeCommonToolsSliderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the returned view is this layout's root, then added by
        // hand when requested; parent must be non-null in that case.
        View root = inflater.inflate(R.layout.home_common_tools_slider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeCommonToolsSliderBinding bind(@NonNull View rootView) {
        FlexboxLayout commonToolsLayout2 = (FlexboxLayout) ViewBindings.findChildViewById(rootView, R.id.fl_home_common_tools);
        if (commonToolsLayout2 != null) {
            // The cast assumes the root is a FrameLayout; any other root type throws
            // ClassCastException.
            return new HomeCommonToolsSliderBinding((FrameLayout) rootView, commonToolsLayout2);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.fl_home_common_tools)));
    }
}
