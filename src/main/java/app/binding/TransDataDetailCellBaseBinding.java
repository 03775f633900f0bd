package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.mikepenz.iconics.view.IconicsTextView;
import com.torsavio.hse28_2.transactiondata.viewmodel.TransDataDetailCellViewModel;

/**
 * Data-binding base for a transaction detail row; the subclass binds the ten texts.
 */
public abstract class TransDataDetailCellBaseBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout llSaleAreaBuildingArea;
    @NonNull
    public final TextView propertyDetailPriceDescExtraCurrency;
    @NonNull
    public final TextView propertyDetailWhiteGreenFormDesc;
    @NonNull
    public final TextView tvAddress;
    @NonNull
    public final TextView tvActArea;
    @NonNull
    public final TextView tvArea;
    @NonNull
    public final TextView tvContract;
    @NonNull
    public final TextView tvDistrictEstate;
    @NonNull
    public final TextView tvDateDm;
    @NonNull
    public final TextView tvDateY;
    @NonNull
    public final IconicsTextView tvFullAddr;
    @NonNull
    public final TextView tvPrice;
    @NonNull
    public final IconicsTextView tvSqActprice;
    @NonNull
    public final TextView tvSqPrice;
    @NonNull
    public final TextView tvWinloss;

    @Bindable
    public TransDataDetailCellViewModel mViewModel;

    public TransDataDetailCellBaseBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout llSaleAreaBuildingArea, TextView propertyDetailPriceDescExtraCurrency,
            TextView propertyDetailWhiteGreenFormDesc, TextView tvAddress, TextView tvActArea, TextView tvArea,
            TextView tvContract, TextView tvDistrictEstate, TextView tvDateDm, TextView tvDateY,
            IconicsTextView tvFullAddr, TextView tvPrice, IconicsTextView tvSqActprice, TextView tvSqPrice,
            TextView tvWinloss) {
        super(bindingComponent, root, localFieldCount);
        this.llSaleAreaBuildingArea = llSaleAreaBuildingArea;
        this.propertyDetailPriceDescExtraCurrency = propertyDetailPriceDescExtraCurrency;
        this.propertyDetailWhiteGreenFormDesc = propertyDetailWhiteGreenFormDesc;
        this.tvAddress = tvAddress;
        this.tvActArea = tvActArea;
        this.tvArea = tvArea;
        this.tvContract = tvContract;
        this.tvDistrictEstate = tvDistrictEstate;
        this.tvDateDm = tvDateDm;
        this.tvDateY = tvDateY;
        this.tvFullAddr = tvFullAddr;
        this.tvPrice = tvPrice;
        this.tvSqActprice = tvSqActprice;
        this.tvSqPrice = tvSqPrice;
        this.tvWinloss = tvWinloss;
    }
}
