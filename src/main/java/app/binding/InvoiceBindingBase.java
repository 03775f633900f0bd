/*
 * Abstract data binding base for an invoice cell. It holds the cell's tag flexbox, loading bar and
 * six text views as final fields, along with the bindable Invoice_CellViewModel. Filling the views
 * is left to the concrete subclass's setViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.torsavio.hse28_2.member.viewmodel.Invoice_CellViewModel;

public abstract class InvoiceBindingBase extends ViewDataBinding {
    @NonNull
    public final FlexboxLayout tagsLayout;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView amountText;

    @NonNull
    public final TextView remarkText;

    @NonNull
    public final TextView referenceText;

    /**
     * Carries no null annotation, but setViewModel accepts null, so any code reading this field
     * must handle a null view model.
     */
    @Bindable
    public Invoice_CellViewModel viewModel;

    public InvoiceBindingBase(Object bindingComponent,
                                    View root,
                                    int localFieldCount,
                                    @NonNull FlexboxLayout tagsLayout,
                                    @NonNull ProgressBar loadingBar,
                                    @NonNull TextView titleText,
                                    @NonNull TextView dateText,
                                    @NonNull TextView statusText,
                                    @NonNull TextView amountText,
                                    @NonNull TextView remarkText,
                                    @NonNull TextView referenceText) {
        // localFieldCount goes straight to ViewDataBinding, which sizes its table of observed
        // fields from it; a subclass passes the number of observables it watches.
        super(bindingComponent,
                root,
                localFieldCount);
        this.tagsLayout = tagsLayout;
        this.loadingBar = loadingBar;
        this.titleText = titleText;
        this.dateText = dateText;
        this.statusText = statusText;
        this.amountText = amountText;
        this.remarkText = remarkText;
        this.referenceText = referenceText;
    }

    public abstract void setViewModel(@Nullable Invoice_CellViewModel viewModel);
}
