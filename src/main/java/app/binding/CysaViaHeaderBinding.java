/*
 * Builds a view binding for the search header layout by inflating it and looking up four required
 * child views by id under a LinearLayout root. inflate never attaches during inflation; it adds
 * the root itself when asked, then delegates to bind. bind either returns a fully populated
 * binding or throws, naming the first view it could not find.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

public final class CysaViaHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextInputEditText edtSearch;

  @NonNull
  public final TextInputLayout tilSearch;

  @NonNull
  public final IconicsTextView tvHeader;

  @NonNull
  public final TextView tvSubmit;

  public CysaViaHeaderBinding(@NonNull LinearLayout root, @NonNull TextInputEditText edtSearch,
      @NonNull TextInputLayout tilSearch, @NonNull IconicsTextView tvHeader,
      @NonNull TextView tvSubmit) {
    this.root = root;
    this.edtSearch = edtSearch;
    this.tilSearch = tilSearch;
    this.tvHeader = tvHeader;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static CysaViaHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view as the layout root rather than
    // the parent, so bind receives the LinearLayout it casts below.
    View root = inflater.inflate(R.layout.scam_phone_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CysaViaHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it still holds the id that failed, and
    // the exception message names it.
    missingId: {
      id = R.id.edtSearch;
      TextInputEditText edtSearch = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (edtSearch == null) {
        break missingId;
      }

      id = R.id.tilSearch;
      TextInputLayout tilSearch = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilSearch == null) {
        break missingId;
      }

      id = R.id.tv_header;
      IconicsTextView tvHeader = (IconicsTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      TextView tvSubmit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      return new CysaViaHeaderBinding((LinearLayout) rootView, edtSearch, tilSearch, tvHeader,
          tvSubmit);
    }
    // Turns the numeric id into its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
