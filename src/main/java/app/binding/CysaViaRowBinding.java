/*
 * Holds direct references to a row layout's linear root and its three IconicsTextView children, so
 * callers avoid repeated lookups. inflate creates the row and hands it to bind. bind looks up each
 * child by id and throws, naming the first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

public final class CysaViaRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final IconicsTextView phoneText;

  @NonNull
  public final IconicsTextView phoneDateText;

  @NonNull
  public final IconicsTextView remarkText;

  public CysaViaRowBinding(@NonNull LinearLayout rootView, @NonNull IconicsTextView phoneText,
      @NonNull IconicsTextView phoneDateText, @NonNull IconicsTextView remarkText) {
    this.rootView = rootView;
    this.phoneText = phoneText;
    this.phoneDateText = phoneDateText;
    this.remarkText = remarkText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CysaViaRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the row by hand, so bind always receives the row
    // itself. Passing attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.scam_phone_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CysaViaRowBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block exits at the first missing view with id still holding that view's id, so
    // the message names it. A binding is returned only when all three views exist.
    missingId: {
      id = R.id.tv_phone;
      IconicsTextView phoneText = (IconicsTextView) ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      id = R.id.tv_phone_date;
      IconicsTextView phoneDateText = (IconicsTextView) ViewBindings.findChildViewById(rootView, id);
      if (phoneDateText == null) {
        break missingId;
      }

      id = R.id.tv_remark;
      IconicsTextView remarkText = (IconicsTextView) ViewBindings.findChildViewById(rootView, id);
      if (remarkText == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout; any other type throws
      // ClassCastException.
      return new CysaViaRowBinding((LinearLayout) rootView, phoneText, phoneDateText, remarkText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
