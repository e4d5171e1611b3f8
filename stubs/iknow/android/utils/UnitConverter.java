/*
 * Stand-in for iknow.android.utils (a small Android helper library the editor uses), which no
 * registry serves: the members the app calls.
 */
package iknow.android.utils;

public class UnitConverter {

    /**
     * dp to whole pixels at the screen's density (after BaseUtils.init).
     */
    public static int dpToPx(int dp) {
        float density = BaseUtils.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
