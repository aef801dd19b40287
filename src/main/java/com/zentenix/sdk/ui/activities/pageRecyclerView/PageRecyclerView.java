/*
 * Turns a horizontal GridLayoutManager into a paged grid. PageAdapter pads the data to whole pages
 * and maps grid positions to data indexes, the item decoration sets the side margins, and the
 * scroll overrides snap to page boundaries. scrolledX follows the offset from onScrolled. A fling,
 * or an idle stop off a boundary, calls scrollToPage; when scrolling settles on a boundary,
 * currentPage and the indicator are updated. setPageSize must run before setAdapter, because it
 * installs the layout manager and the rows and columns used for page counts.
 */
package com.zentenix.sdk.ui.activities.pageRecyclerView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A grid that scrolls sideways one page at a time. Each page holds rows x columns items, filled
 * row by row; the indicator shows the current page.
 */
public class PageRecyclerView extends RecyclerView {

    public interface CallBack {
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

        void onItemClickListener(View view, int position);

        void onItemLongClickListener(View view, int position);
    }

    /**
     * rows and columns start at 1, so the divisions by them and by their product have a nonzero
     * divisor before setPageSize.
     */
    private int rows = 1;
    private int columns = 1;
    private int pageMargin = 0;
    private PageIndicatorView indicator;
    /**
     * Sum of every dx seen since the last setAdapter, that is, the current horizontal offset in
     * pixels.
     */
    private int scrolledX = 0;
    private int currentPage = 0;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // Positions run down each grid column first, so position / rows is the grid column
                // and % columns is its place within the page. The first column of a page gets the
                // left margin; the last gets the right margin plus the pixels lost to integer item
                // widths.
                int column = (parent.getChildAdapterPosition(view) / rows) % columns;
                outRect.set(column == 0 ? pageMargin : 0, 0, column == columns - 1 ? pageMargin + remainder() : 0, 0);
            }
        });
    }

    public void setIndicator(PageIndicatorView indicator) {
        this.indicator = indicator;
    }

    public void setPageSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        setLayoutManager(new GridLayoutManager(getContext(), rows, GridLayoutManager.HORIZONTAL, false));
    }

    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        scrolledX = 0;
        currentPage = 0;
        if (indicator != null && adapter != null) {
            // The division is exact with PageAdapter, whose count is padded to whole pages: 7
            // items on a 2x3 page give 12 slots and 2 dots.
            indicator.initIndicator(adapter.getItemCount() / (rows * columns));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Items bound at another width are bound again at this one.
        if (w != oldw && getAdapter() != null) {
            // Posted rather than called at once, so the rebind runs after the current layout pass;
            // RecyclerView throws IllegalStateException if notified while it computes a layout.
            post(new Runnable() {
                @Override
                public void run() {
                    getAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    private int pageWidth() {
        // Prefers the layout manager's width and falls back to the view's own width while that
        // width is still 0, as before the first layout.
        int width = getLayoutManager() != null ? getLayoutManager().getWidth() : 0;
        return width > 0 ? width : getWidth();
    }

    private int itemWidth() {
        // Width 1080, margin 20 and 4 columns give (1080 - 40) / 4 = 260 pixels per item.
        return (pageWidth() - 2 * pageMargin) / columns;
    }

    private int remainder() {
        // Pixels left over by the integer division in itemWidth: width 1081, margin 20 and 4
        // columns give 1041 - 1040 = 1. The decoration adds this to the last column, so each page
        // fills exactly pageWidth.
        return pageWidth() - 2 * pageMargin - itemWidth() * columns;
    }

    private int pageCount() {
        // Counts whole pages only; this depends on PageAdapter rounding its item count up.
        return getAdapter() == null ? 0 : getAdapter().getItemCount() / (rows * columns);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        scrolledX += dx;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Any fling moves exactly one page in its direction, whatever its speed. super.fling is
        // never called, so the default momentum scroll never starts.
        int page = currentPage + (velocityX > 0 ? 1 : velocityX < 0 ? -1 : 0);
        scrollToPage(page);
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE && pageWidth() > 0) {
            // Rounds to the nearest page: with pageWidth 1000 and scrolledX 1600 the page is 2,
            // and the check below scrolls the remaining 400 pixels.
            int page = Math.round((float) scrolledX / pageWidth());
            // A page is committed only when the offset sits exactly on its boundary; otherwise the
            // snap scroll runs and a later idle state commits it.
            if (scrolledX != page * pageWidth()) {
                scrollToPage(page);
                return;
            }
            currentPage = page;
            if (indicator != null) {
                indicator.setSelectedPage(currentPage);
            }
        }
    }

    private void scrollToPage(int page) {
        // Clamped to 0..pageCount()-1; with no pages the upper bound is -1, and max then yields 0.
        page = Math.max(0, Math.min(page, pageCount() - 1));
        // Scrolls from the current offset to the page start: page 1 at width 1000 from offset 300
        // is 700 pixels.
        smoothScrollBy(page * pageWidth() - scrolledX, 0);
    }

    /**
     * Hands the items to the CallBack with their index in data; the empty cells of the last page
     * stay blank.
     */
    public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Read at bind time, so its size decides which padded slots stay blank.
         */
        private final List<?> data;
        private final CallBack callBack;

        public PageAdapter(List<?> data, CallBack callBack) {
            this.data = data;
            this.callBack = callBack;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return callBack.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Every cell is sized at bind time from the current page width, which is why
            // onSizeChanged rebinds everything when the width changes.
            params.width = itemWidth();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            final int index = dataIndex(position);
            // Padding slots past the end of data are made INVISIBLE, which keeps their space. They
            // also lose their listeners, because a recycled holder may still carry a previous
            // item's.
            if (index >= data.size()) {
                holder.itemView.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                return;
            }
            holder.itemView.setVisibility(View.VISIBLE);
            callBack.onBindViewHolder(holder, index);
            // index is captured, so a click reports the data index, not the adapter position.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onItemClickListener(v, index);
                }
            });
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callBack.onItemLongClickListener(v, index);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            int pageSize = rows * columns;
            // Rounds up to whole pages: 7 items at pageSize 6 give (7 + 5) / 6 * 6 = 12, and 0
            // items give 0.
            return (data.size() + pageSize - 1) / pageSize * pageSize;
        }

        /**
         * The grid lays positions out column by column; the pages show data row by row.
         */
        private int dataIndex(int position) {
            // With 2 rows and 3 columns, position 7 is grid column 3, row 1 and page 1, so the
            // index is 6 + 3 + 0 = 9.
            int column = position / rows;
            int row = position % rows;
            int page = column / columns;
            return page * rows * columns + row * columns + column % columns;
        }
    }
}
