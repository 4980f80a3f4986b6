/*
 * Supplies the text shown for each wheel row from a generic list: each row's label is the element
 * itself if it is a CharSequence, otherwise its toString(). The row count is the list size, and
 * the whole list can be swapped later with a change notice.
 */
package org.rj.stars.ui.wheel.adapters;

import android.content.Context;
import android.graphics.Color;

import java.util.List;

public class ListWheelAdapter<T> extends AbstractWheelTextAdapter {


    private List<T> items;

    public ListWheelAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
        setTextColor(Color.parseColor("#282b2a"));
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside 0..size-1 gives null instead of throwing, e.g. index 5 on a 5-item
        // list.
        if (index >= 0 && index < items.size()) {
            Object item = items.get(index);
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    /**
     * Replaces the list reference and then calls notifyDataChangedEvent so the change is reported
     * to whatever watches this adapter.
     */
    public void setDatas(List<T> datas) {
        this.items = datas;
        notifyDataChangedEvent();
    }
}
