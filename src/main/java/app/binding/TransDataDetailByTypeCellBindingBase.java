package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torsavio.hse28_2.transactiondata.viewmodel.TransDataDetailByTypeCellViewModel;

/**
 * Data-binding base for a transaction row grouped by type; the subclass binds the seven texts.
 */
public abstract class TransDataDetailByTypeCellBindingBase extends ViewDataBinding {
    @NonNull
    public final TextView propertyDetailPriceDescExtraCurrency;
    @NonNull
    public final TextView propertyDetailWhiteGreenFormDesc;
    @NonNull
    public final TextView catfathername;
    @NonNull
    public final TextView catname;
    @NonNull
    public final TextView contract;
    @NonNull
    public final TextView dateDm;
    @NonNull
    public final TextView dateY;
    @NonNull
    public final TextView fullAddr;
    @NonNull
    public final TextView price;

    @Bindable
    public TransDataDetailByTypeCellViewModel viewModel;

    public TransDataDetailByTypeCellBindingBase(Object bindingComponent, View root, int localFieldCount,
            TextView propertyDetailPriceDescExtraCurrency, TextView propertyDetailWhiteGreenFormDesc,
            TextView catfathername, TextView catname, TextView contract, TextView dateDm, TextView dateY,
            TextView fullAddr, TextView price) {
        super(bindingComponent, root, localFieldCount);
        this.propertyDetailPriceDescExtraCurrency = propertyDetailPriceDescExtraCurrency;
        this.propertyDetailWhiteGreenFormDesc = propertyDetailWhiteGreenFormDesc;
        this.catfathername = catfathername;
        this.catname = catname;
        this.contract = contract;
        this.dateDm = dateDm;
        this.dateY = dateY;
        this.fullAddr = fullAddr;
        this.price = price;
    }
}
