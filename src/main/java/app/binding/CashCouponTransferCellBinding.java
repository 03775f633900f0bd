/*
 * Declares an abstract data-binding holder for one cash coupon transfer cell. It holds an image,
 * two RelativeLayout sections, six text views and a bindable CashCouponTransferCellViewModel. A
 * concrete subclass passes the views into the constructor and implements setViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponTransferCellViewModel;

public abstract class CashCouponTransferCellBinding extends ViewDataBinding {
  @NonNull
  public final TextView amountText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView descText;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout layoutBottom;

  @NonNull
  public final RelativeLayout layoutTop;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView statusText;

  /**
   * The constructor leaves this null. Its name differs from the setter's parameter name.
   */
  @Bindable
  public CashCouponTransferCellViewModel cashCouponTransferCellViewModel;

  /**
   * Six of these parameters are TextViews, and five of them sit in a row. Passing them out of
   * order still compiles but puts text into the wrong view. The body then assigns each one by
   * name, not by field order.
   */
  public CashCouponTransferCellBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imageView, RelativeLayout layoutBottom,
      RelativeLayout layoutTop, TextView amountText, TextView dateText, TextView descText,
      TextView nameText, TextView priceText, TextView statusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amountText = amountText;
    this.dateText = dateText;
    this.descText = descText;
    this.imageView = imageView;
    this.layoutBottom = layoutBottom;
    this.layoutTop = layoutTop;
    this.nameText = nameText;
    this.priceText = priceText;
    this.statusText = statusText;
  }

  public abstract void setViewModel(@Nullable CashCouponTransferCellViewModel viewModel);
}
