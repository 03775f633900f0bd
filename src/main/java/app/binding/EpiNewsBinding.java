/*
 * Holds references to the five required child views of the epi_news layout, rooted at a
 * LinearLayout: one image and four text views. inflate creates the view tree and delegates to
 * bind. bind finds each child by ID, then either builds the binding or throws naming the first ID
 * not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class EpiNewsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageView imgEvaEstateNews;

  @NonNull
  public final TextView tvEpiDesc;

  @NonNull
  public final TextView tvEpiDescMore;

  @NonNull
  public final TextView tvEvaEstateNews;

  @NonNull
  public final TextView tvEvaPropertyIndex;

  /**
   * Four parameters are TextViews, so callers must follow this signature's order. A swap compiles
   * but points fields at the wrong views.
   */
  public EpiNewsBinding(@NonNull LinearLayout rootLayout, @NonNull ImageView imgEvaEstateNews,
      @NonNull TextView tvEpiDesc, @NonNull TextView tvEpiDescMore,
      @NonNull TextView tvEvaEstateNews, @NonNull TextView tvEvaPropertyIndex) {
    this.rootLayout = rootLayout;
    this.imgEvaEstateNews = imgEvaEstateNews;
    this.tvEpiDesc = tvEpiDesc;
    this.tvEpiDescMore = tvEpiDescMore;
    this.tvEvaEstateNews = tvEvaEstateNews;
    this.tvEvaPropertyIndex = tvEvaPropertyIndex;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static EpiNewsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false returns the epi_news root itself for bind. Attaching afterwards by hand needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.epi_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpiNewsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so a break leaves it holding the ID that failed. Lookups run
    // from img_eva_estate_news through tv_eva_property_index.
    missingId: {
      id = R.id.img_eva_estate_news;
      ImageView imgEvaEstateNews = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgEvaEstateNews == null) {
        break missingId;
      }

      id = R.id.tv_epi_desc;
      TextView tvEpiDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEpiDesc == null) {
        break missingId;
      }

      id = R.id.tv_epi_desc_more;
      TextView tvEpiDescMore = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEpiDescMore == null) {
        break missingId;
      }

      id = R.id.tv_eva_estate_news;
      TextView tvEvaEstateNews = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEvaEstateNews == null) {
        break missingId;
      }

      id = R.id.tv_eva_property_index;
      TextView tvEvaPropertyIndex = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEvaPropertyIndex == null) {
        break missingId;
      }

      // Only reached when all five lookups succeed. The root must be a LinearLayout, or the cast
      // throws.
      return new EpiNewsBinding((LinearLayout) rootView, imgEvaEstateNews, tvEpiDesc, tvEpiDescMore,
          tvEvaEstateNews, tvEvaPropertyIndex);
    }
    // Converts the failing numeric ID to its resource name for the message. Throwing here, rather
    // than returning null, keeps the result @NonNull.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
