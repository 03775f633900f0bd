/*
 * Abstract data-binding base for a news list cell: final references to an image, a tag flexbox,
 * title, date, icon and source views, plus a bindable view-model field whose setter is left to a
 * subclass.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.torsavio.hse28_2.news.viewmodel.NewsListCellViewModel;
import com.mikepenz.iconics.view.IconicsTextView;

public abstract class NewsListCellBinding extends ViewDataBinding {
  @NonNull
  public final ImageView newsImage;
  
  @NonNull
  public final TextView newsDate;
  
  @NonNull
  public final IconicsTextView newsIcon;
  
  /**
   * Not final and not set by the constructor, so it is null after construction; setViewModel is
   * the declared way to supply it.
   */
  @Bindable
  public NewsListCellViewModel viewModel;
  
  @NonNull
  public final FlexboxLayout tagsLayout;
  
  @NonNull
  public final TextView newsSource;
  
  @NonNull
  public final TextView newsTitle;
  
  /**
   * Views arrive in the order image, tags, title, date, icon, source, which differs from the order
   * of the field declarations; localFieldCount goes straight to ViewDataBinding.
   */
  public NewsListCellBinding(Object bindingComponent, View root, int localFieldCount, ImageView newsImage, FlexboxLayout tagsLayout, TextView newsTitle, TextView newsDate, IconicsTextView newsIcon, TextView newsSource) {
    super(bindingComponent, root, localFieldCount);
    this.newsImage = newsImage;
    this.tagsLayout = tagsLayout;
    this.newsTitle = newsTitle;
    this.newsDate = newsDate;
    this.newsIcon = newsIcon;
    this.newsSource = newsSource;
  }
  
  public abstract void setViewModel(@Nullable NewsListCellViewModel viewModel);
}
