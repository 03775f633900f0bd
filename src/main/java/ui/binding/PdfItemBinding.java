/*
 * Binds the views of one page item layout. inflate() creates the layout, and bind() finds the
 * nested progress layout and the page image by id and wraps them in one holder. In that holder,
 * rootView and container are the same FrameLayout. The nested progress block is bound through
 * PdfProgressBinding, so a missing progress bar inside it fails there. Any missing view ends in a
 * NullPointerException that names the absent resource.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rajat.pdfviewer.R;

public final class PdfItemBinding implements ViewBinding {

  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final PdfProgressBinding progressLayout;

  @NonNull
  public final ImageView imageView;

  public PdfItemBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout container, @NonNull PdfProgressBinding progressLayout,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.container = container;
    this.progressLayout = progressLayout;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the view by hand, so passing attachToParent true
    // needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.list_item_pdf_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // The root itself serves as the container. A root that is not a FrameLayout throws
      // ClassCastException here, before any lookup.
      FrameLayout container = (FrameLayout) rootView;
      id = R.id.pageLoadingLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      // Runs before the image lookup, so a failure inside the progress layout throws its own
      // message naming the progress bar id.
      PdfProgressBinding binding_progressLayout = PdfProgressBinding.bind(progressLayout);

      id = R.id.pageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      return new PdfItemBinding((FrameLayout) rootView, container, binding_progressLayout,
          imageView);
    }
    // id still holds the last id tried, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
