/*
 * Abstract data-binding base that holds three TextView references and a bindable
 * ChangeLogCellViewModel, storing the views and forwarding the rest to ViewDataBinding.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.changelog.cell.ChangeLogCellViewModel;

public abstract class PropertyBindingBase extends ViewDataBinding {
  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  /**
   * Nothing in this class assigns it, so it stays null until other code does.
   */
  @Bindable
  public ChangeLogCellViewModel viewModel;

  public PropertyBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView firstText, TextView secondText, TextView thirdText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
  }

  /**
   * Accepts null, so implementations must handle a missing view model.
   */
  public abstract void setViewModel(@Nullable ChangeLogCellViewModel viewModel);
}
