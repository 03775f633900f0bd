/*
 * Gives typed access to the title and paragraph TextViews of the learn-more content layout. It
 * gets them from a fresh inflation or from an existing view tree. bind checks the paragraph first
 * and then the title, and it throws with the first missing view's resource name if either one is
 * absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class LearnMoreContentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvLearnMoreParagraph;

  @NonNull
  public final TextView tvLearnMoreTitle;

  public LearnMoreContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvLearnMoreParagraph, @NonNull TextView tvLearnMoreTitle) {
    this.rootView = rootView;
    this.tvLearnMoreParagraph = tvLearnMoreParagraph;
    this.tvLearnMoreTitle = tvLearnMoreTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LearnMoreContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because the view is added to it by
    // hand after inflation.
    View root = inflater.inflate(R.layout.learn_more_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LearnMoreContentBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id on the view that failed. Example: if only the title is missing, the
    // paragraph lookup succeeds first and the message names tv_learn_more_title.
    missingId: {
      id = R.id.tv_learn_more_paragraph;
      TextView tvLearnMoreParagraph = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLearnMoreParagraph == null) {
        break missingId;
      }

      id = R.id.tv_learn_more_title;
      TextView tvLearnMoreTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLearnMoreTitle == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws.
      return new LearnMoreContentBinding((LinearLayout) rootView, tvLearnMoreParagraph,
          tvLearnMoreTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
