/*
 * Declares the fields a data-binding subclass fills in: two LinearLayout sections, twelve TextView
 * labels and a bindable view-model slot. All of these are passed through one constructor, which
 * also hands the binding component, root view and local field count to ViewDataBinding. The class
 * holds references only. Subclasses must implement setViewModel, the declared way to supply a
 * DorleVikCellViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import garvinex.usage.DorleVikCellViewModel;

/**
 * Data-binding base for a detail layout with two linear sections and twelve labels, driven by a
 * DorleVikCellViewModel.
 */
public abstract class PropertyDetailBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final TextView detailLabel1;

    @NonNull
    public final TextView detailLabel10;

    @NonNull
    public final TextView detailLabel11;

    @NonNull
    public final TextView detailLabel12;

    @NonNull
    public final TextView detailLabel2;

    @NonNull
    public final TextView detailLabel3;

    @NonNull
    public final TextView detailLabel4;

    @NonNull
    public final TextView detailLabel5;

    @NonNull
    public final TextView detailLabel6;

    @NonNull
    public final TextView detailLabel7;

    @NonNull
    public final TextView detailLabel8;

    @NonNull
    public final TextView detailLabel9;

    @Bindable
    public DorleVikCellViewModel mViewModel;

    /**
     * The label parameters arrive in numeric order 1 through 12, while the fields are declared in
     * string-sorted order (1, 10, 11, 12, 2 and so on). Each assignment matches by name, so
     * declaration order has no effect.
     */
    public PropertyDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 LinearLayout contentLayout, LinearLayout footerLayout,
                                 TextView detailLabel1, TextView detailLabel2, TextView detailLabel3,
                                 TextView detailLabel4, TextView detailLabel5, TextView detailLabel6,
                                 TextView detailLabel7, TextView detailLabel8, TextView detailLabel9,
                                 TextView detailLabel10, TextView detailLabel11, TextView detailLabel12) {
        // The three leading arguments go unchanged to ViewDataBinding; Java requires this call
        // before any field assignment.
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.detailLabel1 = detailLabel1;
        this.detailLabel2 = detailLabel2;
        this.detailLabel3 = detailLabel3;
        this.detailLabel4 = detailLabel4;
        this.detailLabel5 = detailLabel5;
        this.detailLabel6 = detailLabel6;
        this.detailLabel7 = detailLabel7;
        this.detailLabel8 = detailLabel8;
        this.detailLabel9 = detailLabel9;
        this.detailLabel10 = detailLabel10;
        this.detailLabel11 = detailLabel11;
        this.detailLabel12 = detailLabel12;
    }

    public abstract void setViewModel(@Nullable DorleVikCellViewModel viewModel);
}
