// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

/** The chart's description label; the app only switches it off. */
public class Description extends ComponentBase {
}
