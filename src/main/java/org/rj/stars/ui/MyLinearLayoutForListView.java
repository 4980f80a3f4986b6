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

    private ItemProvider mAdapter;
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

    public void setItemProvider(ItemProvider adapter) {
        this.mAdapter = adapter;
        populateViews();
    }

    private void populateViews() {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View view = mAdapter.getView(i);
                Object item = mAdapter.getItem(i);
                view.setOnClickListener(new ItemClickListener(this, item, i));
                addView(view);
            }
        }
    }
}
