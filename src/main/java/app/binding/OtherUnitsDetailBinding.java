/*
 * Gives typed access to the three views of the other-units detail layout, whose root must be a
 * LinearLayout. inflate creates the layout, and bind finds each child by id and throws a
 * NullPointerException naming the first id with no view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import hk.com.squarefoot.app.R;

public final class OtherUnitsDetailBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout flImgCrl;

  @NonNull
  public final View line;

  @NonNull
  public final TextView sectionTitle;

  public OtherUnitsDetailBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flImgCrl,
      @NonNull View line, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.flImgCrl = flImgCrl;
    this.line = line;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OtherUnitsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's own root, which bind needs. The root is
    // added to parent afterwards only when attachToParent is true, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.detail_other_units, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtherUnitsDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.fl_imgCrl;
      FrameLayout flImgCrl = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flImgCrl == null) {
        break missingId;
      }

      id = R.id.line;
      // Kept as a plain View with no cast, so any view class under the line id is accepted.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.section_title;
      TextView sectionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      // The root cast happens only after all three children were found, so a root that is not a
      // LinearLayout fails with a ClassCastException rather than the missing-view error.
      return new OtherUnitsDetailBinding((LinearLayout) rootView, flImgCrl, line, sectionTitle);
    }
    // id still holds the failed lookup, for example section_title if only that view is absent, and
    // its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
