/*
 * Declares the abstract data-binding holder for an agreement list cell. It keeps final references
 * to the cell's layouts and text views, which are handed in once through the constructor, plus a
 * bindable view model slot. A concrete subclass must supply setViewModel, and that is where the
 * view model reaches the views. This class does no binding work itself.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.torsavio.hse28_2.propertyagreement.viewModel.AgreementList_CellViewModel;

public abstract class AgreementListCellBinding extends ViewDataBinding {

  // views
  @NonNull
  public final FlexboxLayout flexboxLayout;
  @NonNull
  public final LinearLayout lytTop;
  @NonNull
  public final LinearLayout lytMiddle;
  @NonNull
  public final LinearLayout lytBottom;
  @NonNull
  public final LinearLayout lytFooter;
  @NonNull
  public final RelativeLayout rlContainer;
  @NonNull
  public final TextView tvTitle;
  @NonNull
  public final TextView tvSubtitle;
  @NonNull
  public final TextView tvPrice;
  @NonNull
  public final TextView tvDate;
  @NonNull
  public final TextView tvArea;
  @NonNull
  public final TextView tvStatus;
  @NonNull
  public final TextView tvAgent;
  @NonNull
  public final TextView tvCompany;
  @NonNull
  public final TextView tvContact;
  @NonNull
  public final TextView tvRemark;
  @NonNull
  public final TextView tvRemarkExtra;
  @NonNull
  public final TextView tvDuration;
  /**
   * Each view argument is stored unchanged into its same-named final field. The first three
   * arguments go straight to ViewDataBinding, where _localFieldCount tells it how many observable
   * fields the subclass will track.
   */
  public AgreementListCellBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FlexboxLayout flexboxLayout, LinearLayout lytTop,
      LinearLayout lytMiddle, LinearLayout lytBottom, LinearLayout lytFooter,
      RelativeLayout rlContainer, TextView tvTitle, TextView tvSubtitle, TextView tvPrice,
      TextView tvDate, TextView tvArea, TextView tvStatus, TextView tvAgent, TextView tvCompany,
      TextView tvContact, TextView tvRemark, TextView tvRemarkExtra, TextView tvDuration,
      TextView tvNote) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flexboxLayout = flexboxLayout;
    this.lytTop = lytTop;
    this.lytMiddle = lytMiddle;
    this.lytBottom = lytBottom;
    this.lytFooter = lytFooter;
    this.rlContainer = rlContainer;
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
    this.tvPrice = tvPrice;
    this.tvDate = tvDate;
    this.tvArea = tvArea;
    this.tvStatus = tvStatus;
    this.tvAgent = tvAgent;
    this.tvCompany = tvCompany;
    this.tvContact = tvContact;
    this.tvRemark = tvRemark;
    this.tvRemarkExtra = tvRemarkExtra;
    this.tvDuration = tvDuration;
    this.tvNote = tvNote;
  }
  /**
   * This field is declared after the constructor but still assigned in it, so like the other view
   * fields it is set exactly once per instance.
   */
  @NonNull
  public final TextView tvNote;
  @Bindable
  public AgreementList_CellViewModel viewModel;

  public abstract void setViewModel(
      @Nullable AgreementList_CellViewModel viewModel);
}
