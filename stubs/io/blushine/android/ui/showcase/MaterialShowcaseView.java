// Stand-in for MaterialShowcaseView (io.blushine.android.ui.showcase, not served here): only the members this app calls.
package io.blushine.android.ui.showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * A tip over the whole window: a tinted layer that rings the target, with a title and a text.
 * Touching the target reports onTargetPressed, touching elsewhere dismisses when allowed. A
 * single-use tip is shown once per id (kept in SharedPreferences).
 */
public class MaterialShowcaseView extends FrameLayout {
    private static final String PREFS = "material_showcaseview_prefs";
    private final Activity activity;
    private final List<ShowcaseListener> listeners = new ArrayList<>();
    private final TextView titleView;
    private final TextView contentView;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect targetRect = new Rect();
    private View target;
    private int backgroundColor = Color.parseColor("#dd335075");
    private boolean dismissOnTouch;
    private String singleUseId;
    private long delay;
    private boolean renderOverNavigationBar;

    public MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        texts.setPadding(pad, pad, pad, pad);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20f);
        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(16f);
        texts.addView(titleView);
        texts.addView(contentView);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(4 * activity.getResources().getDisplayMetrics().density);
        setVisibility(GONE);
    }

    public void setTarget(View target) {
        this.target = target;
    }

    public void addShowcaseListener(ShowcaseListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void setRenderOverNavigationBar(boolean renderOverNavigationBar) {
        this.renderOverNavigationBar = renderOverNavigationBar;
    }

    private boolean alreadyShown() {
        return singleUseId != null && activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean("status_" + singleUseId, false);
    }

    /** Adds the tip to the window after the delay; a single-use tip already seen is not shown. */
    public boolean show() {
        if (alreadyShown()) return false;
        if (singleUseId != null) {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putBoolean("status_" + singleUseId, true).apply();
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity.isFinishing()) return;
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
            decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setVisibility(VISIBLE);
            for (ShowcaseListener l : new ArrayList<>(listeners)) l.onShowcaseDisplayed(this);
        }, delay);
        return true;
    }

    /** Removes the tip and reports it dismissed. */
    public void hide() {
        boolean wasShown = getParent() != null;
        setVisibility(GONE);
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (wasShown) for (ShowcaseListener l : new ArrayList<>(listeners)) l.onShowcaseDismissed(this);
    }

    /** Forgets that the single-use tip was seen, so it can be shown again. */
    public void resetSingleUse() {
        if (singleUseId != null) {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .remove("status_" + singleUseId).apply();
        }
    }

    private boolean updateTargetRect() {
        if (target == null || !target.isShown()) return false;
        int[] t = new int[2];
        int[] me = new int[2];
        target.getLocationInWindow(t);
        getLocationInWindow(me);
        targetRect.set(t[0] - me[0], t[1] - me[1], t[0] - me[0] + target.getWidth(), t[1] - me[1] + target.getHeight());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        if (updateTargetRect()) {
            float radius = Math.max(targetRect.width(), targetRect.height()) / 2f + ringPaint.getStrokeWidth() * 2;
            canvas.drawCircle(targetRect.exactCenterX(), targetRect.exactCenterY(), radius, ringPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return true;
        if (updateTargetRect() && targetRect.contains((int) event.getX(), (int) event.getY())) {
            for (ShowcaseListener l : new ArrayList<>(listeners)) l.onTargetPressed(this);
            hide();
        } else if (dismissOnTouch) {
            hide();
        }
        return true;
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.setTarget(target);
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            view.titleView.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentView.setText(text);
            return this;
        }

        public Builder setBackgroundColor(int color) {
            view.backgroundColor = color;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder singleUse(String id) {
            view.singleUseId = id;
            return this;
        }

        public Builder setDelay(int delayMillis) {
            view.delay = delayMillis;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
