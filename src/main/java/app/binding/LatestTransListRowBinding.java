/*
 * Wraps a list row layout whose linear root holds two text views, giving callers direct fields
 * instead of lookups. inflate builds the row and calls bind, which finds both views by id and
 * throws, naming the first one it cannot find.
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
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class LatestTransListRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView dateYearWeekText;

  @NonNull
  public final TextView indexValueText;

  public LatestTransListRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dateYearWeekText, @NonNull TextView indexValueText) {
    this.rootView = rootView;
    this.dateYearWeekText = dateYearWeekText;
    this.indexValueText = indexValueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LatestTransListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the row by hand; a null parent with attachToParent
    // true throws at addView.
    View root = inflater.inflate(R.layout.latest_trans_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LatestTransListRowBinding bind(@NonNull View rootView) {
    int id;
    // Both views are required. The lookup order decides which id is reported when both are
    // missing.
    missingId: {
      id = R.id.tv_date_yearweek;
      TextView dateYearWeekText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dateYearWeekText == null) {
        break missingId;
      }

      id = R.id.tv_index_value;
      TextView indexValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (indexValueText == null) {
        break missingId;
      }

      return new LatestTransListRowBinding((LinearLayout) rootView, dateYearWeekText,
          indexValueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
