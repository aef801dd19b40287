/*
 * Draws one small dot per page in a centered horizontal row, with the on drawable for the current
 * page and the off drawable for the others. initIndicator rebuilds the row from scratch and
 * selects page 0. setSelectedPage only swaps backgrounds, so it has dots to paint only after
 * initIndicator has run.
 */
package com.zentenix.sdk.ui.activities.pageRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zentenix.sdk.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of dots, one a page; the dot of the current page is highlighted.
 */
public class PageIndicatorView extends LinearLayout {

    private final List<View> dots = new ArrayList<>();

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * A count of zero or less leaves the row empty, and setSelectedPage(0) then paints nothing.
     */
    public void initIndicator(int pages) {
        removeAllViews();
        dots.clear();
        int size = DimensionConvert.dip2px(getContext(), 6);
        int margin = DimensionConvert.dip2px(getContext(), 4);
        for (int i = 0; i < pages; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
            dots.add(dot);
        }
        setSelectedPage(0);
    }

    /**
     * A page outside 0 to count minus one leaves every dot off.
     */
    public void setSelectedPage(int page) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setBackgroundResource(ResourceUtils.getResourceID(getContext(),
                    i == page ? "R.drawable.ug_frag_dot_on" : "R.drawable.ug_frag_dot_off"));
        }
    }

    public int getPageCount() {
        return dots.size();
    }
}
