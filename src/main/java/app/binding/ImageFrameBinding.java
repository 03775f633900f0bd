/*
 * Abstract data-binding base for a layout with a FrameLayout content frame holding an ImageView;
 * the constructor forwards the binding component, root and local field count to ViewDataBinding,
 * then stores both views.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ImageFrameBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final ImageView imageView;

  public ImageFrameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout contentFrame, ImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentFrame = contentFrame;
    this.imageView = imageView;
  }
}
