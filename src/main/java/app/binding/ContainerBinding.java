/*
 * Wraps a layout whose root is a single LinearLayout in a data-binding object with no variables
 * and no observed fields. Its dirty flag is set by invalidateAll and cleared by executeBindings,
 * and nothing else ever changes it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ContainerBinding extends BaseViewBinding {
    @Nullable
    public static final SparseIntArray sIncludes = null;

    public long mDirtyFlags = -1L;
    @NonNull
    public final LinearLayout mainLayout;

    public ContainerBinding(@Nullable DataBindingComponent component, @NonNull View view) {
        // Maps the view tree into a one-slot array, and slot 0 becomes mainLayout in the other
        // constructor.
        this(component, view, ViewDataBinding.mapBindings(component, view, 1, null, sIncludes));
    }

    public ContainerBinding(DataBindingComponent component, View view, Object[] monitors) {
        super(component, view, 0);
        this.mainLayout = (LinearLayout) monitors[0];
        this.mainLayout.setTag(null);
        setRootTag(view);
        // Marks the binding dirty, so hasPendingBindings reports true until the first
        // executeBindings runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // No views are bound here, so executing only clears the flag.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout declares no variables.
        return false;
    }
}
