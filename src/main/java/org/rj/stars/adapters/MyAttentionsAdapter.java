/*
 * Backs an expandable list whose groups are the strings in `groups`. Each group's children are the
 * `FriendBean` entries stored under that string in `myAttentions`. Group headers are inflated
 * fresh on every call. Child rows are recycled through a `ChildViewHolder` kept in the view tag.
 * Ids are plain positions, and the adapter reports them as unstable.
 */
package org.rj.stars.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.rj.stars.R;
import org.rj.stars.beans.FriendBean;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;

public class MyAttentionsAdapter extends BaseExpandableListAdapter {
    /**
     * Order defines group positions; each entry is also the key used to look up that group's
     * children in `myAttentions`.
     */
    private List<String> groups;
    private Map<String, List<FriendBean>> myAttentions;
    private Context mContext;

    /**
     * Overwritten on every `getChildView` call, so it only holds the row being bound at that
     * moment.
     */
    private ChildViewHolder childViewHolder;

    private FriendBean friendBean;

    /**
     * Keeps the given list and map references, so later edits to them appear after the list is
     * told the data changed.
     */
    public MyAttentionsAdapter(Context context, List<String> groups, Map<String, List<FriendBean>> myAttentions) {
        this.groups = groups;
        this.myAttentions = myAttentions;
        this.mContext = context;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key with no entry in the map counts as zero children, so an empty or unloaded group
        // still shows its header.
        return myAttentions.get(groups.get(groupPosition)) == null ? 0 : myAttentions.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Needs a list under the group's key; groups without one report zero children, so the list
        // never asks for their children.
        return myAttentions.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever items move, which this flag tells the list
        // view.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Ignores `convertView` and inflates a new header each time; the layout's root view must
        // be a `TextView` for the cast.
        TextView groupItemView = (TextView) View.inflate(mContext, R.layout.elvgrpitem_my_follow, null);
        // A position past the end of `groups` gets an empty header instead of an index exception.
        if (groupPosition >= groups.size()) {
            groupItemView.setText("");
        } else {
            groupItemView.setText(groups.get(groupPosition));
        }
        return groupItemView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.lvitem_my_attentions, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.ivHeadPhoto = (UserAvatarView) convertView.findViewById(R.id.iv_attention_avatar);
            childViewHolder.tvNickName = (UserNameView) convertView.findViewById(R.id.tv_attention_name);
            childViewHolder.tvRecentBlog = (EmoticonsTextView) convertView.findViewById(R.id.tv_attention_recent);
            childViewHolder.divider = convertView.findViewById(R.id.v_divider_line);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        friendBean = myAttentions.get(groups.get(groupPosition)).get(childPosition);
        // Only the last row of each group hides its divider, e.g. with 3 children position 2 hides
        // it. `INVISIBLE` keeps the row height unchanged.
        if (childPosition == myAttentions.get(groups.get(groupPosition)).size() - 1) {
            childViewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            childViewHolder.divider.setVisibility(View.VISIBLE);
        }
        childViewHolder.tvNickName.setUserBean(friendBean.getUser());
        // Covers both null and empty text, showing the placeholder string instead.
        if (TextUtils.isEmpty(friendBean.getLatest_post())) {
            childViewHolder.tvRecentBlog.setText(R.string.no_recent_blog);
        } else {
            childViewHolder.tvRecentBlog.setText(friendBean.getLatest_post());
        }
        childViewHolder.ivHeadPhoto.setUserBean(friendBean.getUser());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    class ChildViewHolder {
        UserAvatarView ivHeadPhoto;
        UserNameView tvNickName;
        EmoticonsTextView tvRecentBlog;
        View divider;

    }
}
