/*
 * Abstract data-binding base for a transaction data detail cell, holding fifteen view references
 * and a bindable TransDataDetailCellViewModel. One reference is a LinearLayout container, twelve
 * are plain TextViews, and two, statusIcon and actionIcon, are IconicsTextViews. The constructor
 * forwards the binding component, root and observed-field count to ViewDataBinding and stores the
 * views; nothing in this class reads mViewModel.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;

import com.torsavio.hse28_2.transactiondata.viewmodel.TransDataDetailCellViewModel;

public abstract class TransDataDetailBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final android.widget.LinearLayout containerLayout;

  @NonNull
  public final android.widget.TextView dateText;

  @NonNull
  public final android.widget.TextView refNoText;

  @NonNull
  public final android.widget.TextView typeText;

  @NonNull
  public final android.widget.TextView amountText;

  @NonNull
  public final android.widget.TextView priceText;

  @NonNull
  public final android.widget.TextView areaText;

  @NonNull
  public final android.widget.TextView statusText;

  @NonNull
  public final android.widget.TextView addressText;

  @NonNull
  public final android.widget.TextView remarkText;

  @NonNull
  public final com.mikepenz.iconics.view.IconicsTextView statusIcon;

  @NonNull
  public final android.widget.TextView descriptionText;

  @NonNull
  public final com.mikepenz.iconics.view.IconicsTextView actionIcon;

  @NonNull
  public final android.widget.TextView footerText;

  @NonNull
  public final android.widget.TextView totalText;

  /**
   * The field is public and has no setter in this class, so assigning it is a plain field write
   * that by itself does not request a rebind.
   */
  @Bindable
  public TransDataDetailCellViewModel mViewModel;

  public TransDataDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.LinearLayout containerLayout, android.widget.TextView dateText,
      android.widget.TextView refNoText, android.widget.TextView typeText,
      android.widget.TextView amountText, android.widget.TextView priceText,
      android.widget.TextView areaText, android.widget.TextView statusText,
      android.widget.TextView addressText, android.widget.TextView remarkText,
      com.mikepenz.iconics.view.IconicsTextView statusIcon,
      android.widget.TextView descriptionText,
      com.mikepenz.iconics.view.IconicsTextView actionIcon, android.widget.TextView footerText,
      android.widget.TextView totalText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerLayout = containerLayout;
    this.dateText = dateText;
    this.refNoText = refNoText;
    this.typeText = typeText;
    this.amountText = amountText;
    this.priceText = priceText;
    this.areaText = areaText;
    this.statusText = statusText;
    this.addressText = addressText;
    this.remarkText = remarkText;
    this.statusIcon = statusIcon;
    this.descriptionText = descriptionText;
    this.actionIcon = actionIcon;
    this.footerText = footerText;
    this.totalText = totalText;
  }
}
