/*
 * Binds a list of phone-contact records to rows, each with an avatar, a name, a popularity count
 * and a button that either follows the contact or opens a chat. Each getView call builds a
 * UserBean from the record for the avatar and name views, and sets per-row click handlers that
 * capture that record. Following is handed to MyPhoneContactActivity.doAttention. The optional
 * OnDataChangeListener is told whether the list is empty each time the list view asks for the
 * count.
 */
package org.rj.stars.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.avoscloud.leanchatlib.activity.AVChatActivity;

import java.util.List;

import org.rj.stars.R;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.MyPhoneContactActivity;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.services.ContactService;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class ContactAdapter extends BaseAdapter implements View.OnClickListener {
    private MyPhoneContactActivity activity;
    /**
     * Holds the views of the row being bound and is overwritten on every getView call, so the
     * click handlers rely on the record they captured and on the clicked view, not on this field.
     */
    private ContactViewHolder mHolder;
    public OnDataChangeListener listener;
    private List<ContactService.ContactBean> contactList;


    public ContactAdapter(List<ContactService.ContactBean> contactList, MyPhoneContactActivity myPhoneContactActivity) {
        this.contactList = contactList;
        this.activity = myPhoneContactActivity;
    }

    @Override
    public int getCount() {
        // Runs on every count query, which the list view may make several times per layout: an
        // empty list sends 0 and a list of 3 contacts sends 1.
        if (listener != null) {
            int size = contactList.size();
            if (size == 0) {
                listener.setOnDataChange(0);
            } else {
                listener.setOnDataChange(1);
            }
        }
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated and its child views are looked up; a recycled row gets its
        // holder back from the tag set here.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_phone_contact, null);
            mHolder = new ContactViewHolder();
            mHolder.civMyHomeUserPhoto = (UserAvatarView) convertView.findViewById(R.id.civMyHomeUserPhoto);
            mHolder.tvMyHomeUserName = (UserNameView) convertView.findViewById(R.id.tvMyHomeUserName);
            mHolder.tvIntimacy = (TextView) convertView.findViewById(R.id.tvIntimacy);
            mHolder.bt_fouse = (Button) convertView.findViewById(R.id.bt_fouse);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ContactViewHolder) convertView.getTag();
        }

        final ContactService.ContactBean contactBean = contactList.get(position);

        UserBean userBean = new UserBean();
        // Only a type of "E" sets UserType.E; any other value leaves the UserBean's default type.
        if (contactBean.type.equals("E")) {
            userBean.setType(UserType.E);
        }
        userBean.setS_rank(contactBean.s_rank);
        userBean.setT_rank(contactBean.t_rank);
        userBean.setAvatar(contactBean.avatar);
        userBean.setNickname(contactBean.nickname);
        mHolder.civMyHomeUserPhoto.setUserBean(userBean);
        mHolder.civMyHomeUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsAgent.singleClick("42.3");
                Intent i = new Intent(activity, HomepageNewActivity_.class);
                i.putExtra("user_id", contactBean.id);
                activity.startActivity(i);
            }
        });
        mHolder.tvMyHomeUserName.setUserBean(userBean);
        // Status 0 gives the follow style and any other status gives the send-message style; the
        // click handler below branches on the same captured value.
        if (contactBean.status == 0) {
            mHolder.bt_fouse.setBackgroundResource(R.drawable.icon_btn_follow);
            mHolder.bt_fouse.setText(R.string.live_follow);
        } else {
            mHolder.bt_fouse.setBackgroundResource(R.drawable.icon_letter);
            mHolder.bt_fouse.setText(R.string.stars_send_message);
        }

        mHolder.bt_fouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactBean.status == 0) {
                    AnalyticsAgent.singleClick("42.1");

                    // v is this row's follow button
                    v.setBackgroundResource(R.drawable.icon_letter);
                    ((Button) v).setText(R.string.stars_send_message);
                    // The button switches to the message style before the follow request is sent
                    // along with the row position.
                    activity.doAttention(contactBean.id, position);
                } else {
                    AnalyticsAgent.singleClick("42.2");

                    // Opens the chat by the contact's IM client id, not by the user id used for
                    // the homepage.
                    AVChatActivity.gotoChatByMenberId(activity, contactBean.im_client_id);
                }
            }
        });
        mHolder.tvIntimacy.setText("收送礼：" + contactBean.popularity);
        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 当刷新数据时判断
     */
    public interface OnDataChangeListener {
        /**
         * Receives a flag rather than the real size: 0 for an empty list and 1 for any non-empty
         * one.
         */
        public void setOnDataChange(int size);
    }

    /**
     * 给适配器添加监听
     */
    public void setOnDataChangeListener(OnDataChangeListener on) {
        this.listener = on;
    }

    class ContactViewHolder {
        UserAvatarView civMyHomeUserPhoto;
        UserNameView tvMyHomeUserName;
        TextView tvIntimacy;
        Button bt_fouse;
    }
}
