/*
 * Declares the six views of a loading-state panel: a title, a progress bar, an icon, a message, an
 * action text and their RelativeLayout container. Subclasses supply the binding logic, because
 * this abstract type stores only the view references.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LoadingStateBinding extends ViewDataBinding {

    @NonNull
    public final TextView titleText;
    @NonNull
    public final ProgressBar loadingBar;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final RelativeLayout containerLayout;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final TextView actionText;
    /**
     * _localFieldCount is the count of observable slots passed to ViewDataBinding. The views are
     * kept as given.
     */
    public LoadingStateBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  @NonNull TextView titleText,
                                  @NonNull ProgressBar loadingBar,
                                  @NonNull ImageView iconImage,
                                  @NonNull RelativeLayout containerLayout,
                                  @NonNull TextView messageText,
                                  @NonNull TextView actionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.loadingBar = loadingBar;
        this.iconImage = iconImage;
        this.containerLayout = containerLayout;
        this.messageText = messageText;
        this.actionText = actionText;
    }

}
