package viewhelpers;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

/** View lookups for the hand-written bindings: a child of the root by id, or null. */
public class ViewLookup {

    @Nullable
    public static <T extends View> T findChildViewById(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }

    @Nullable
    public static <T extends View> T findChildView(View rootView, int id) {
        return findChildViewById(rootView, id);
    }

    @Nullable
    public static <T extends View> T findView(View rootView, int id) {
        return findChildViewById(rootView, id);
    }
}
