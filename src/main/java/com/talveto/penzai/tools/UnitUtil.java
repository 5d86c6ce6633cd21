/*
 * Converts dp and sp values to whole pixels, using the display metrics of the application context
 * that ApplicationContextUtil returns.
 */
package com.talveto.penzai.tools;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class UnitUtil {

    /**
     * 把dip或dp单位的值转成px
     * @param dip dp值
     * @return px
     */
    public static int transformDipToPx(int dip){
        DisplayMetrics metrics = ApplicationContextUtil.getApplicationContext().getResources().getDisplayMetrics();
        // Adding 0.5f before the int cast rounds positive values to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5, then 5.0, so 5 px rather than 4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics) + 0.5f);
    }

    /**
     * 把sp单位的值转成px
     * @param sp sp值
     * @return px
     */
    public static int transformSpToPx(int sp){
        DisplayMetrics metrics = ApplicationContextUtil.getApplicationContext().getResources().getDisplayMetrics();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics) + 0.5f);
    }
}
