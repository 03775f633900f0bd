/*
 * Declares an abstract binding for a comment list cell that holds final references to seventeen
 * views of the cell and a single view model slot. A concrete subclass passes the views in through
 * the constructor and must implement setViewModel; because the fields are final, the set of views
 * is fixed once the binding exists.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.google.android.flexbox.FlexboxLayout;
import com.torsavio.hse28_2.basic.controller.commentlist.CommentList_CellViewModel;

public abstract class CommentListCellBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final TextView tvUserName;

    @NonNull
    public final TextView tvCommentTime;

    @NonNull
    public final TextView tvReplyCount;

    @NonNull
    public final FlexboxLayout tagsLayout;

    @NonNull
    public final ImageView ivAvatar;

    @NonNull
    public final ImageView ivLike;

    @NonNull
    public final LinearLayout llActions;

    @NonNull
    public final RelativeLayout rlFirst;

    @NonNull
    public final RelativeLayout rlSecond;

    @NonNull
    public final RelativeLayout rlThird;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final TextView tvLikeCount;

    @NonNull
    public final TextView tvDislikeCount;

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final TextView tvRating;

    @NonNull
    public final TextView tvReport;

    @NonNull
    public final TextView tvExtra;

    public CommentListCellBinding(Object bindingComponent, View root, int localFieldCount,
                                     TextView tvUserName,
                                     TextView tvCommentTime,
                                     TextView tvReplyCount,
                                     FlexboxLayout tagsLayout,
                                     ImageView ivAvatar,
                                     ImageView ivLike,
                                     LinearLayout llActions,
                                     RelativeLayout rlFirst,
                                     RelativeLayout rlSecond,
                                     RelativeLayout rlThird,
                                     TextView tvContent,
                                     TextView tvLikeCount,
                                     TextView tvDislikeCount,
                                     TextView tvDate,
                                     TextView tvRating,
                                     TextView tvReport,
                                     TextView tvExtra) {
        super(bindingComponent, root, localFieldCount);
        this.tvUserName = tvUserName;
        this.tvCommentTime = tvCommentTime;
        this.tvReplyCount = tvReplyCount;
        this.tagsLayout = tagsLayout;
        this.ivAvatar = ivAvatar;
        this.ivLike = ivLike;
        this.llActions = llActions;
        this.rlFirst = rlFirst;
        this.rlSecond = rlSecond;
        this.rlThird = rlThird;
        this.tvContent = tvContent;
        this.tvLikeCount = tvLikeCount;
        this.tvDislikeCount = tvDislikeCount;
        this.tvDate = tvDate;
        this.tvRating = tvRating;
        this.tvReport = tvReport;
        this.tvExtra = tvExtra;
    }

    /**
     * Abstract, so each concrete subclass decides how a new or null view model reaches the views.
     */
    public abstract void setViewModel(@Nullable CommentList_CellViewModel viewModel);

    @Bindable
    public CommentList_CellViewModel viewModel;


}
