// Stand-in for MaterialShowcaseView (io.blushine.android.ui.showcase, not served here): only the members this app calls.
package io.blushine.android.ui.showcase;

public interface ShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);

    void onShowcaseSkipped(MaterialShowcaseView showcaseView);

    void onTargetPressed(MaterialShowcaseView showcaseView);
}
