package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * 列表项的基类：加载布局，bindData 填数据
 */
public abstract class CommonViewHolder extends RecyclerView.ViewHolder {

    public CommonViewHolder(Context context, ViewGroup root, int layoutRes) {
        super(LayoutInflater.from(context).inflate(layoutRes, root, false));
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public abstract void bindData(Object o);
}
