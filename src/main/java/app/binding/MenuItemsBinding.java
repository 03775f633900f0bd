/*
 * Data-binding class for the menu items section that has no variables and no observed fields, so
 * binding never changes any view content. The constructor maps the layout's views into nine slots,
 * hands them to SectionBaseBinding and marks a rebind as pending; executeBindings only clears that
 * mark.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import hk.com.squarefoot.app.R;

public class MenuItemsBinding extends SectionBaseBinding {

    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        // Maps each view id to its slot in the array mapBindings fills. Slot 0 isn't listed, so
        // that view is found through its binding tag instead of an id.
        VIEWS_WITH_IDS.put(R.id.main_menu_loc, 1);
        VIEWS_WITH_IDS.put(R.id.tv_menu_loc, 2);
        VIEWS_WITH_IDS.put(R.id.main_menu_price, 3);
        VIEWS_WITH_IDS.put(R.id.tv_menu_price, 4);
        VIEWS_WITH_IDS.put(R.id.main_menu_type, 5);
        VIEWS_WITH_IDS.put(R.id.tv_menu_type, 6);
        VIEWS_WITH_IDS.put(R.id.main_menu_more, 7);
        VIEWS_WITH_IDS.put(R.id.tv_menu_more, 8);
    }

    /**
     * Non-zero means a rebind is pending. The constructor's invalidateAll replaces the initial
     * all-bits value with 1, and executeBindings sets it to 0.
     */
    public long dirtyFlags = -1L;

    public MenuItemsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, VIEWS_WITH_IDS));
    }

    public MenuItemsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots go in as loc, more, price, type for both the RelativeLayouts (1, 7, 3, 5) and
        // their TextViews (2, 8, 4, 6), not in slot order. The 0 means no observed fields.
        super(bindingComponent, root, 0, (LinearLayout) bindings[0], (RelativeLayout) bindings[1], (RelativeLayout) bindings[7], (RelativeLayout) bindings[3], (RelativeLayout) bindings[5], (TextView) bindings[2], (TextView) bindings[8], (TextView) bindings[4], (TextView) bindings[6]);
        this.sectionContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout declares no variables.
        return false;
    }
}
