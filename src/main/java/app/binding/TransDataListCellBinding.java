/*
 * Holds the views of one transaction-data list row together with the TransDataListCellViewModel
 * shown in it. The views are text views for price, area, type, date, time, name, address, status,
 * detail, remark and footer, plus two IconicsTextView icons. The constructor only stores the
 * views, and no setter for the model is declared here.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torsavio.hse28_2.transactiondata.viewmodel.TransDataListCellViewModel;
import com.mikepenz.iconics.view.IconicsTextView;

public abstract class TransDataListCellBinding extends ViewDataBinding {
  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView areaText;

  @NonNull
  public final TextView typeText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final IconicsTextView iconText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final IconicsTextView iconStatus;

  @NonNull
  public final TextView remarkText;

  @NonNull
  public final TextView footerText;

  /**
   * Bindable and public; it stays null until something assigns it.
   */
  @Bindable
  public TransDataListCellViewModel mViewModel;

  /**
   * Arguments are stored in their declared order, so swapping two TextView arguments quietly
   * attaches the wrong views to the fields.
   */
  public TransDataListCellBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView priceText, TextView areaText, TextView typeText, TextView dateText, TextView timeText,
      TextView nameText, TextView addressText, TextView statusText, IconicsTextView iconText,
      TextView detailText, IconicsTextView iconStatus, TextView remarkText, TextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.priceText = priceText;
    this.areaText = areaText;
    this.typeText = typeText;
    this.dateText = dateText;
    this.timeText = timeText;
    this.nameText = nameText;
    this.addressText = addressText;
    this.statusText = statusText;
    this.iconText = iconText;
    this.detailText = detailText;
    this.iconStatus = iconStatus;
    this.remarkText = remarkText;
    this.footerText = footerText;
  }
}
