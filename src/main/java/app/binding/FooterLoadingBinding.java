/*
 * Data binding for a list footer whose six child views are located once and never filled from
 * data. The layout has no variables and observes nothing. So executeBindings does no view work and
 * only clears dirtyFlags, while setVariable and onFieldChange always return false.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.com.squarefoot.app.R;

public class FooterLoadingBinding extends LoadingStateBinding {

    @Nullable
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        // Slot numbers index the seven-entry array built by mapBindings. Slot 0, the root
        // LinearLayout, is not listed here and is read directly in the constructor.
        viewIds.put(R.id.footerProgressBar, 1);
        viewIds.put(R.id.footerNoMoreData, 2);
        viewIds.put(R.id.ll_direct_to_other, 3);
        viewIds.put(R.id.img_check_msg_member_icon, 4);
        viewIds.put(R.id.tv_other_paramSearchStr, 5);
        viewIds.put(R.id.tv_show_more, 6);
    }

    @NonNull
    public final android.widget.LinearLayout rootLayout;
    /**
     * Starting at -1 makes hasPendingBindings true until the first pass clears it.
     */
    public long dirtyFlags = -1L;

    public FooterLoadingBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIds));
    }

    public FooterLoadingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields, which is why onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[2]
                , (android.widget.ProgressBar) bindings[1]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.RelativeLayout) bindings[3]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[6]
        );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing the flags is all a pass does. hasPendingBindings then reports false until
            // invalidateAll sets 0x1 again.
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout declares no variables.
        return false;
    }
}
