/*
 * Abstract data-binding base for a news list cell, holding nine view references fixed at
 * construction and a bindable NewsListCellViewModel field. Subclasses must implement setViewModel.
 * The constructor only forwards the binding component, root and observed-field count to
 * ViewDataBinding and stores the views.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.torsavio.hse28_2.news.viewmodel.NewsListCellViewModel;

public abstract class NewsListItemBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final android.widget.FrameLayout container;

  @NonNull
  public final android.widget.ImageView thumbnailImage;

  @NonNull
  public final android.widget.ImageView iconImage;

  @NonNull
  public final com.google.android.flexbox.FlexboxLayout flexboxLayout;

  @NonNull
  public final android.widget.TextView titleText;

  @NonNull
  public final android.widget.TextView sourceText;

  @NonNull
  public final android.widget.TextView dateText;

  @NonNull
  public final android.widget.TextView summaryText;

  @NonNull
  public final android.widget.TextView viewCountText;

  /**
   * Holds the view model last assigned; it is null by default until a value is assigned.
   */
  @Bindable
  public NewsListCellViewModel mViewModel;

  public NewsListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.FrameLayout container,
      android.widget.ImageView thumbnailImage, android.widget.ImageView iconImage,
      com.google.android.flexbox.FlexboxLayout flexboxLayout, android.widget.TextView titleText,
      android.widget.TextView sourceText, android.widget.TextView dateText,
      android.widget.TextView summaryText, android.widget.TextView viewCountText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.thumbnailImage = thumbnailImage;
    this.iconImage = iconImage;
    this.flexboxLayout = flexboxLayout;
    this.titleText = titleText;
    this.sourceText = sourceText;
    this.dateText = dateText;
    this.summaryText = summaryText;
    this.viewCountText = viewCountText;
  }

  /**
   * Takes a nullable view model, so implementations must accept null for a cell with no model.
   */
  public abstract void setViewModel(@Nullable NewsListCellViewModel viewModel);
}
