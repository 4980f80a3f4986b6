/*
 * Lists gift records, one row per SentGift, showing the gift image, the sender's avatar and
 * nickname, and when it was created; an empty list becomes a single placeholder row. Tapping an
 * avatar opens the sender's homepage, using the user id that was stored as the avatar's tag during
 * binding.
 */
package org.rj.stars.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.beans.SentGift;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.UserAvatarView;

public class SentGiftAdapter extends BaseAdapter implements View.OnClickListener {

    private List<SentGift> sentGifts;
    private Context context;
    private SimpleDateFormat dateFormat;

    public SentGiftAdapter(Context context, List<SentGift> gifts) {
        this.context = context;
        this.sentGifts = gifts;
        this.dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so that the placeholder can be shown.
        return sentGifts.size() == 0 ? 1 : sentGifts.size();
    }

    @Override
    public SentGift getItem(int position) {
        return sentGifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView;
        // The placeholder is created anew each time and tagged null, so if it is recycled into a
        // data row it fails the tag check and a real item layout is inflated.
        if (sentGifts.size() == 0 && position == 0) {
            EmptyView view = new EmptyView(context);
            resultView = view;
            view.showEmpty();
            view.setEmptyString(context.getString(R.string.no_receive_gift));
            view.setTag(null);
        } else {
            ViewHolder vh = null;
            if (convertView == null || convertView.getTag() == null) {
                vh = new ViewHolder();
                convertView = View.inflate(context, R.layout.moment_sentgift_item, null);

                vh.avatarView = (UserAvatarView)convertView.findViewById(R.id.iv_gift_avatar);
                vh.nameView = (TextView)convertView.findViewById(R.id.tv_gift_username);
                vh.timeView = (TextView)convertView.findViewById(R.id.tv_gift_time);
                vh.giftView = (ImageView)convertView.findViewById(R.id.iv_gift_image);

                vh.avatarView.setOnClickListener(this);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            SentGift data = sentGifts.get(position);
            StarApplication.mImageLoader.displayImage(data.getGift().getImage_url(), vh.giftView, StarApplication.giftDisplayOptions);
            vh.avatarView.setUserBean(data.getFrom_user());
            vh.nameView.setText(data.getFrom_user().getNickname());
            // getCreated() is in seconds; multiplying by 1000L as a long gives milliseconds for
            // Date without int overflow.
            vh.timeView.setText(dateFormat.format(new Date(data.getCreated()*1000L)));

            // The sender id is stored as a string and parsed back in onClick.
            vh.avatarView.setTag(""+data.getFrom_user().getId());

            resultView = convertView;
        }
        return resultView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_gift_avatar:
                // Only the avatar has this listener, and it always carries the string id set in
                // getView.
                int uid = Integer.parseInt(v.getTag().toString());
                Intent intent = new Intent(context, HomepageNewActivity_.class);
                intent.putExtra("user_id", uid);
                context.startActivity(intent);
                break;
        }
    }

    private class ViewHolder {
        public UserAvatarView avatarView;
        public TextView nameView;
        public TextView timeView;
        public ImageView giftView;
    }
}
