/*
 * Converts dp to pixels by the display density, rounding to the nearest pixel: 6 dp at density
 * 2.75 gives 16.5 + 0.5, so 17 px.
 */
package com.zentenix.sdk.ui.activities.pageRecyclerView;

import android.content.Context;

public class DimensionConvert {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
