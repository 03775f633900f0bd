/*
 * Binds a news list cell view model to two text views: the title LiveData feeds newsTitle and the
 * content LiveData feeds newsSource. The photo, super-tag, read and tags-list views are only
 * collected and passed to the superclass. LiveData callbacks and setters set bits in mDirtyFlags
 * and request a rebind, and executeBindings consumes those bits and updates the matching text. Bit
 * 0x1 marks a title change, 0x2 a content change, 0x4 a new view model and 0x8 a full
 * invalidation.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.com.squarefoot.app.R;

public class NewsListCellBinding2 extends NewsListCellBinding {

    /**
     * Assigns slots 3 to 6 of the mapped array to the photo, super-tag, read and tags-list views
     * by id; slots 0 to 2 are not listed here.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
    	sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_item_photo, 3);
        sViewsWithIds.put(R.id.tv_super_tag, 4);
        sViewsWithIds.put(R.id.tv_read, 5);
        sViewsWithIds.put(R.id.lb_tags_list, 6);
    }
    // views
    @NonNull
    public final LinearLayout rootContainer;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x8.
     */
    public long mDirtyFlags = -1;

    public NewsListCellBinding2(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Uses seven slots, the root at 0 and six child views, which the next constructor passes
        // on in the order the superclass expects.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    public NewsListCellBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root0
            , Object[] bindings) {
        // The 2 is the number of observed LiveData slots: 0 for title and 1 for content.
        super(bindingComponent, root0, 2
                , (android.widget.ImageView) bindings[3]
                , (com.google.android.flexbox.FlexboxLayout) bindings[6]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[5]
                , (com.mikepenz.iconics.view.IconicsTextView) bindings[4]
                , (android.widget.TextView) bindings[2]
        );
        this.rootContainer = (LinearLayout) bindings[0];
        // Only the root and the two bound texts have their tags cleared; the other four views keep
        // theirs.
        this.rootContainer.setTag(null);
        this.newsTitle.setTag(null);
        this.newsSource.setTag(null);

        setRootTag(root0);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the setters' lock keeps a change that arrives during
        // this run for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTitleGetValue = null;
        com.torsavio.hse28_2.news.viewmodel.NewsListCellViewModel viewModel = this.viewModel;
        java.lang.String viewModelContentGetValue = null;

        if ((dirtyFlags & 0xfL) != 0) {

            // read viewModel.title.getValue()
            if ((dirtyFlags & 0xdL) != 0) {
                // Mask 0xd covers title's bit plus 0x4 and 0x8. A content-only change (0x2) skips
                // this block, so the title observer and title text stay as they are.
                androidx.lifecycle.LiveData viewModelTitle = null;
                if (viewModel != null) {
                    viewModelTitle = viewModel.getTitle();
                }
                // Moves the slot 0 observer onto the current title LiveData; onFieldChange routes
                // slot 0 back to onChangeTitle.
                updateLiveDataRegistration(0, viewModelTitle);


                if (viewModelTitle != null) {
                    viewModelTitleGetValue = (String) viewModelTitle.getValue();
                }
            }
            // read viewModel.content.getValue()
            if ((dirtyFlags & 0xeL) != 0) {
                // Mask 0xe mirrors the title mask for content, so any of 0x2, 0x4 or 0x8 triggers
                // this block.
                androidx.lifecycle.LiveData viewModelContent = null;
                if (viewModel != null) {
                    viewModelContent = viewModel.getContent();
                }
                updateLiveDataRegistration(1, viewModelContent);


                if (viewModelContent != null) {
                    viewModelContentGetValue = (String) viewModelContent.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xeL) != 0) {
            // The text is null when there is no view model or LiveData, and it is written only
            // when its mask matched.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.newsSource, viewModelContentGetValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.newsTitle, viewModelTitleGetValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x8 alone satisfies both masks.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The case numbers must match the slots used in executeBindings, or a change would refresh
        // the wrong text.
        switch (localFieldId) {
            case 0:
                return onChangeTitle((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1:
                return onChangeContent((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeTitle(androidx.lifecycle.MutableLiveData<String> ViewModelTitle, int fieldId) {
        // Only field id 0 sets the title bit; any other id returns false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeContent(androidx.lifecycle.MutableLiveData<String> ViewModelContent, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.torsavio.hse28_2.news.viewmodel.NewsListCellViewModel Viewmodel) {
        super.viewModel = Viewmodel;
        // mark dirty
        synchronized (this) {
            // 0x4 is in both masks, so replacing the view model refreshes both texts and both
            // observers.
            mDirtyFlags |= 0x4L;
        }
        // notify observers of the view model property
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, meaning the variable was not handled.
        if (13 == variableId) {
            setViewModel((com.torsavio.hse28_2.news.viewmodel.NewsListCellViewModel) variable);
            return true;
        }
        return false;
    }
}
