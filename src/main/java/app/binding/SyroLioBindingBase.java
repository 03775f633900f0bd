/*
 * Abstract data binding base for a layout with three rows, a details block, label, value and total
 * texts, and three divider views. It only stores these views as final fields after passing the
 * binding component, root and observed-field count to ViewDataBinding. It declares no bindable
 * variable or setter, so any binding logic lives in a subclass.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SyroLioBindingBase extends ViewDataBinding {
    @NonNull
    public final RelativeLayout firstRow;

    @NonNull
    public final RelativeLayout secondRow;

    @NonNull
    public final RelativeLayout thirdRow;

    @NonNull
    public final LinearLayout detailsLayout;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView totalText;

    @NonNull
    public final View dividerOne;

    @NonNull
    public final View dividerTwo;

    @NonNull
    public final View dividerThree;

    public SyroLioBindingBase(Object bindingComponent,
                                       View root,
                                       int localFieldCount,
                                       @NonNull RelativeLayout firstRow,
                                       @NonNull RelativeLayout secondRow,
                                       @NonNull RelativeLayout thirdRow,
                                       @NonNull LinearLayout detailsLayout,
                                       @NonNull TextView labelText,
                                       @NonNull TextView valueText,
                                       @NonNull TextView totalText,
                                       @NonNull View dividerOne,
                                       @NonNull View dividerTwo,
                                       @NonNull View dividerThree) {
        // The superclass must be constructed before the final view fields are assigned;
        // localFieldCount tells ViewDataBinding how many observable fields the subclass watches.
        super(bindingComponent,
                root,
                localFieldCount);
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.detailsLayout = detailsLayout;
        this.labelText = labelText;
        this.valueText = valueText;
        this.totalText = totalText;
        this.dividerOne = dividerOne;
        this.dividerTwo = dividerTwo;
        this.dividerThree = dividerThree;
    }
}
