/*
 * LinearLayout that shows every item of a LinearLayoutBaseAdapter as a child at once, with no
 * recycling or scrolling of its own, so it can sit inside another list. setAdapter creates one
 * view per item. It gives each view a click listener that forwards the item and its position to
 * mItemClickDispatcher.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可嵌套的listview用来在listview中嵌套项目。
 * 
 */
public class MyLinearLayoutForListView extends LinearLayout {

    private LinearLayoutBaseAdapter mAdapter;
    /**
     * 点击接口传递器。
     */
    ItemClickDispatcher mItemClickDispatcher;

    public MyLinearLayoutForListView(Context context) {
        super(context);
    }

    public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(LinearLayoutBaseAdapter adapter) {
        this.mAdapter = adapter;
        populateViews();
    }

    private void populateViews() {
        if (mAdapter != null) {
            // Views are appended after any existing children, in adapter order, with the position
            // captured for each listener.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View view = mAdapter.getView(i);
                Object item = mAdapter.getItem(i);
                view.setOnClickListener(new ItemClickListener(this, item, i));
                addView(view);
            }
        }
    }

    /**
     * 行点击的回调
     */
    public interface ItemClickDispatcher {
        void onItemClick(View view, Object item, int position);
    }

    /**
     * 某一行的点击：交给 mItemClickDispatcher
     */
    static class ItemClickListener implements OnClickListener {
        private final MyLinearLayoutForListView layout;
        private final Object item;
        private final int position;

        ItemClickListener(MyLinearLayoutForListView layout, Object item, int position) {
            this.layout = layout;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The dispatcher is read at click time, so it may be set after setAdapter; with none
            // set, clicks are ignored.
            if (layout.mItemClickDispatcher != null) {
                layout.mItemClickDispatcher.onItemClick(v, item, position);
            }
        }
    }
}
