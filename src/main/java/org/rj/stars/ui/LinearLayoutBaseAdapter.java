package org.rj.stars.ui;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * MyLinearLayoutForListView 的适配器：按位置给出每一行的view。
 */
public abstract class LinearLayoutBaseAdapter {

    protected Context context;
    private List<? extends Object> list;

    public LinearLayoutBaseAdapter(Context context, List<? extends Object> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    protected abstract View getView(int position);
}
