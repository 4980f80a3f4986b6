/*
 * Shows the user's fans as rows with avatar, name, latest post and a follow button. `followedIds`
 * collects ids followed through this adapter. Together with `FriendBean.isFriend()`, it decides
 * whether a row shows the followed state, so rows drawn later stay correct without changing the
 * beans. Tapping the button reads the row position from its tag, then either sends
 * `UserService.addAttention` or shows a toast. The request goes through the shared
 * `StarApplication.mRestAdapter`. Its callback records the id and restyles the tapped button.
 */
package org.rj.stars.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.FriendBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFansAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<FriendBean> fansList;
    /**
     * Both are overwritten on every `getView` call and only describe the row being bound.
     */
    private FansItemViewHolder holder;
    private UserBean user;
    /**
     * Ids followed successfully through this adapter; `getView` and `onClick` treat them the same
     * as `isFriend()` being true.
     */
    private Set<Integer> followedIds = new HashSet<Integer>();

    public MyFansAdapter(Context context, List<FriendBean> data) {
        mContext = context;
        fansList = data;
    }

    @Override
    public int getCount() {
        return fansList.size();
    }

    @Override
    public Object getItem(int position) {

        return fansList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LogUtil.d("fans", "get view at:" + position);
        if (view == null) {
            view = View.inflate(mContext, R.layout.lvitem_my_fans, null);
            holder = new FansItemViewHolder();
            holder.ivFansHeadPhoto = (UserAvatarView) view.findViewById(R.id.ivItemMyFansPhoto);
            holder.tvFansNickName = (UserNameView) view.findViewById(R.id.tvItemMyFansName);
            holder.tvFansPost = (EmoticonsTextView) view.findViewById(R.id.ivItemMyFansPost);
            holder.tvAttention = (TextView) view.findViewById(R.id.tv_add_attention);
            // The listener is attached once per inflated row; the row's current position is
            // written into the tag on each bind instead.
            holder.tvAttention.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (FansItemViewHolder) view.getTag();
        }

        user = fansList.get(position).getUser();
        holder.ivFansHeadPhoto.setUserBean(user);
        holder.tvFansNickName.setUserBean(fansList.get(position).getUser());

        if (TextUtils.isEmpty(fansList.get(position).getLatest_post())) {
            holder.tvFansPost.setText(R.string.no_recent_blog);
        } else {
            holder.tvFansPost.setText(fansList.get(position).getLatest_post());
        }

        // A fan counts as followed if the server marked them a friend or they were followed in
        // this adapter. Background colour 0 is fully transparent, so the followed state has no
        // button background.
        if (fansList.get(position).isFriend() || followedIds.contains(fansList.get(position).getUser().getId())) {
            holder.tvAttention.setBackgroundColor(0);
            holder.tvAttention.setText(R.string.has_attention);
        } else {
            holder.tvAttention.setBackgroundResource(R.drawable.fan_add_atten_bg);
            holder.tvAttention.setText(R.string.add_attention);
        }

        // Stored as a string because `onClick` reads it back via `toString()` and
        // `Integer.parseInt`.
        holder.tvAttention.setTag("" + position);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The position refers to the current `fansList`, so the list must not change between
        // binding and the click.
        int pos = Integer.parseInt(v.getTag().toString());
        // Re-checks the followed state so a repeat tap shows a toast instead of sending a second
        // request.
        if (!fansList.get(pos).isFriend() && !followedIds.contains(fansList.get(pos).getUser().getId())) {
            doAttention((TextView)v, fansList.get(pos).getUser().getId());
        } else {
            Utils.showToast(mContext, R.string.has_attention);
        }
    }

    private void doAttention(final TextView textView, final int uid) {
        // A new service proxy is created per request from the application-wide Retrofit adapter.
        UserService userService = StarApplication.mRestAdapter.create(UserService.class);
        userService.addAttention(uid, new Callback<Response>() {
            @Override
            public void success(Response data, Response response) {
                // Adding the id before restyling means later binds of this fan also show the
                // followed state.
                followedIds.add(uid);
                Utils.showToast(mContext, R.string.add_attention_success);
                textView.setBackgroundColor(0);
                textView.setText(R.string.has_attention);
            }

            @Override
            public void failure(RetrofitError error) {
                // HTTP status 408, 405 and 406 each get their own message. Any other status, or an
                // error without a response such as a network failure, gets the generic failure
                // toast.
                if (error.getResponse() != null) {
                    LogUtil.d("attention", "add attention response code:" + error.getResponse().getStatus());
                    if (error.getResponse().getStatus() == 408 ) {
                        Utils.showToast(mContext, R.string.attention_reject);
                    } else if (error.getResponse().getStatus() == 405) {
                        Utils.showToast(mContext, R.string.attention_max);
                    } else if (error.getResponse().getStatus() == 406) {
                        Utils.showToast(mContext, R.string.attention_already);
                    } else {
                        Utils.showToast(mContext, R.string.add_attention_failed);
                    }
                } else {
                    Utils.showToast(mContext, R.string.add_attention_failed);
                }

            }

        });
    }

    class FansItemViewHolder {
        UserAvatarView ivFansHeadPhoto;
        UserNameView tvFansNickName;
        EmoticonsTextView tvFansPost;
        TextView tvAttention;
    }
}
