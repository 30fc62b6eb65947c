package app;

import nz.co.mitetia.timetracker.R;

/**
 * Attribute arrays of the app's own views, as aapt builds them from res/values/attrs.xml.
 */
public final class Styleables {

    /**
     * Indexes 0 to 6: checkable, checked, checkedDrawable, circleColor, text, textColor, textSize.
     */
    public static final int[] CheckableCircleView = R.styleable.CheckableCircleView;

    private Styleables() {}
}
