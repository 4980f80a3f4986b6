package com.avoscloud.leanchatlib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.avoscloud.leanchatlib.viewholder.CommonViewHolder;
import com.avoscloud.leanchatlib.viewholder.ConversationItemHolder;

import java.util.ArrayList;
import java.util.List;

import org.rj.stars.listener.ConversationDeleteListener;

/**
 * 最近会话列表；数据变化时告诉 OnDataChangeListener 现在有几项
 */
public class ConversationListAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    private List<T> dataList = new ArrayList<T>();
    private ConversationDeleteListener conversationDeleteListener;
    private OnDataChangeListener onDataChangeListener;

    public interface OnDataChangeListener {
        void setOnDataChange(int size);
    }

    public ConversationListAdapter(ConversationDeleteListener listener) {
        this.conversationDeleteListener = listener;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (onDataChangeListener != null) {
                    onDataChangeListener.setOnDataChange(dataList.size());
                }
            }
        });
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.onDataChangeListener = listener;
    }

    public void setDataList(List<T> datas) {
        dataList.clear();
        if (datas != null) {
            dataList.addAll(datas);
        }
    }

    public List<T> getDataList() {
        return dataList;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationItemHolder(parent, conversationDeleteListener);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        holder.bindData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
