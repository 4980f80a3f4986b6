/*
 * Shows the signed-in user's recent chat conversations in a RecyclerView. On activity creation it
 * first fills the list from a JSON cache stored under a per-user key, then asks
 * ConversationManager for fresh rooms. The callback drops rooms that have no conversation, that
 * ConversationHelper.isESQ flags, or that have no stored last message, then re-caches the list,
 * sorts it newest first and hands it to the adapter. The same refresh runs when the fragment is
 * shown again, resumed, or an ImTypeMessageEvent arrives on EventBus, which init registers for and
 * onDestroyView unregisters.
 */
package com.avoscloud.leanchatlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.adapter.ConversationListAdapter;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ConversationHelper;
import com.avoscloud.leanchatlib.controller.ConversationManager;
import com.avoscloud.leanchatlib.controller.RoomsTable;
import com.avoscloud.leanchatlib.event.ImTypeMessageEvent;
import com.avoscloud.leanchatlib.model.ConversationType;
import com.avoscloud.leanchatlib.model.Room;
import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.avoscloud.leanchatlib.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ta.utdid2.android.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.MyPhoneContactActivity_;
import org.rj.stars.beans.UserBean;
import org.rj.stars.event.ConversationItemClickEvent;
import org.rj.stars.fragments.BaseFragment;
import org.rj.stars.listener.ConversationDeleteListener;
import org.rj.stars.services.UserService;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 消息最近列表
 */
@EFragment(R.layout.message_fragment)
public class ConversationRecentFragment extends BaseFragment implements
        ChatManager.ConnectionListener,
        View.OnClickListener, ConversationDeleteListener, ConversationListAdapter.OnDataChangeListener {

    /**
     * One shared Gson instance writes and reads the room list cache kept under the key
     * "recent_conversation_<uid>".
     */
    private static Gson gson = new Gson();
    @ViewById(R.id.fragment_conversation_srl_pullrefresh)
    protected SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.fragment_conversation_srl_view)
    protected RecyclerView recyclerView;
    @ViewById(R.id.im_client_state_view)
    View imClientStateView;
    protected LinearLayoutManager layoutManager;
    @ViewById(R.id.lly_contact)
    LinearLayout llyContact;
    @ViewById(R.id.iv_phoneContacts)
    ImageView ivPhoneContacts;
    @ViewById(R.id.chat_phone_contact_rlly)
    RelativeLayout chatPhoneontactlly;
    @ViewById(R.id.chat_show_lly)
    LinearLayout chatShowLly;

    protected ConversationListAdapter<Room> itemAdapter;
    /**
     * Holds the last value from onHiddenChanged so onResume skips refreshing while hidden; it
     * starts false, so the first resume refreshes.
     */
    private boolean hidden;
    private ConversationManager conversationManager;
    private UserService service;


    public static ConversationRecentFragment newInstance() {

        ConversationRecentFragment fragment = new ConversationRecentFragment_();
        return fragment;
    }

    /**
     * Creates itemAdapter, conversationManager and service; the cache load, the refresh callbacks
     * and the click and delete handlers all dereference these fields.
     */
    @AfterViews
    void init() {
        llyContact.setOnClickListener(this);
        ivPhoneContacts.setOnClickListener(this);
        service = StarApplication.mRestAdapter.create(UserService.class);
        conversationManager = ConversationManager.getInstance();
        // Pull-to-refresh is switched off, so the list is refreshed only by lifecycle callbacks
        // and EventBus events.
        refreshLayout.setEnabled(false);
        layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        itemAdapter = new ConversationListAdapter<>(this);
        itemAdapter.setOnDataChangeListener(this);
        recyclerView.setAdapter(itemAdapter);
        // Registration lets the onEvent methods below receive posts; it is undone in onDestroyView
        // so a destroyed view gets no more events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached list is shown at once, and the asynchronous refresh later replaces it through
        // setDataList.
        loadRoomListCache();
        updateConversationList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            updateConversationList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden)
            updateConversationList();
    }


    /**
     * Opens the chat screen for the conversation id carried by the click event.
     */
    public void onEvent(ConversationItemClickEvent event) {
        Intent intent = new Intent(mActivity, ChatRoomActivity.class);
        intent.putExtra(Constants.CONVERSATION_ID, event.conversationId);
        startActivity(intent);
    }

    public void onEvent(ImTypeMessageEvent event) {
        updateConversationList();
    }

    private void updateConversationList() {
        conversationManager.findAndCacheRooms(new Room.MultiRoomsCallback() {
            @Override
            public void done(List<Room> roomList, AVException exception) {
                // Only when filterException accepts the result does the list change; otherwise the
                // adapter keeps what it already shows.
                if (filterException(exception)) {
                    // updateLastMessage removes rooms from roomList in place, so both the cached
                    // and the sorted lists exclude them.
                    updateLastMessage(roomList);
                    cacheRoomList(roomList);
                    List<Room> sortedRooms = sortRooms(roomList);
                    itemAdapter.setDataList(sortedRooms);
                    itemAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Scans the adapter's list for the first room whose conversation id matches. On a match it
     * deletes the current user's record and that room from the RoomsTable for the user's
     * im_client_id, removes the room from the list, redraws and returns true; with no match
     * nothing changes and it returns false.
     */
    @Override
    public boolean onConversationDelete(AVIMConversation conversation) {
        boolean result = false;
        List<Room> rooms = itemAdapter.getDataList();
        Iterator<Room> iter = rooms.iterator();
        while (iter.hasNext()) {

            if (conversation.getConversationId().equals(iter.next().getConversationId())) {

                /* 删除消息时，数据库记录和list中的都要删除 */

                UserBean userBean = SessionManager.getmInstance(mActivity).getUser();
                RoomsTable.getInstanceByUserId(userBean.getIm_client_id()).deleteUser(userBean.getId());
                RoomsTable.getInstanceByUserId(userBean.getIm_client_id()).deleteRoom(conversation.getConversationId());
                iter.remove();
                itemAdapter.notifyDataSetChanged();
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * For each room: a null or ESQ conversation is deleted from the rooms table and dropped from
     * the list; otherwise the other participant's profile is fetched if not cached and the last
     * message is read from the table. A room with no stored message is dropped from the list but
     * kept in the table. Example: three rooms, one with a null conversation and one with no
     * message, leave one room.
     */
    private void updateLastMessage(List<Room> roomList) {
        Iterator<Room> iter = roomList.iterator();
        while (iter.hasNext()) {
            Room room = iter.next();
            AVIMConversation conversation = room.getConversation();
            if (conversation == null || ConversationHelper.isESQ(conversation)) {
                ChatManager.getInstance().getRoomsTable().deleteRoom(room.getConversationId());
                iter.remove();
                itemAdapter.notifyDataSetChanged();
            } else {
                updateUserInfo(conversation);
                AVIMMessage avimMessage = ChatManager.getInstance().getRoomsTable().getLastMessage(conversation
                        .getConversationId());
                if (avimMessage != null) {
                    room.setLastMessage(avimMessage);
                    itemAdapter.notifyDataSetChanged();
                } else {
                    iter.remove();
                    itemAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Looks up the other participant in the user cache by client id; on a miss it requests the
     * profile asynchronously, caches it under the returned user's im_client_id and redraws the
     * list. A failed request caches nothing, so the next refresh asks again.
     */
    private void updateUserInfo(AVIMConversation conversation) {
        UserBean userBean = AVUserCacheUtils.getCachedUser(ConversationHelper.otherIdOfConversation(conversation));
        if (userBean == null) {
            String toUserClientId = ConversationHelper.otherIdOfConversation(conversation);
            service.getInfoByClientId(toUserClientId, new Callback<UserService.UserInfoHolder>() {

                @Override
                public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
                    if (userInfoHolder != null && userInfoHolder.getUser() != null) {
                        AVUserCacheUtils.cacheUser(userInfoHolder.getUser().getIm_client_id(), userInfoHolder.getUser());
                        itemAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Writes the cache only for a non-empty list and a nonzero uid, so an empty result leaves the
     * previous cache in place. Example: uid 42 writes under "recent_conversation_42". Errors are
     * logged and swallowed so the refresh still reaches the adapter.
     */
    private void cacheRoomList(List<Room> roomList) {
        int uid = 0;
        try {
            uid = SessionManager.getmInstance(mActivity).getID();
            if (roomList != null && !roomList.isEmpty() && uid != 0) {
                saveCache(String.format("recent_conversation_%s", uid), gson.toJson(roomList));
            }
        } catch (Exception e) {
            Log.e("ConversationRecent", "cacheRoomList failed!!! uid=" + uid, e);
        }
    }

    /**
     * Reads the same per-user key; a zero uid or a null or empty cache leaves the adapter
     * untouched. The TypeToken gives Gson the generic List<Room> type, and a parse error is only
     * logged.
     */
    private void loadRoomListCache() {
        int uid = 0;
        try {
            uid = SessionManager.getmInstance(mActivity).getID();
            if (uid != 0) {
                String cache = loadCache(String.format("recent_conversation_%s", uid));
                if (cache != null && !StringUtils.isEmpty(cache)) {
                    List<Room> cacheList = gson.fromJson(cache, new TypeToken<List<Room>>() {
                    }.getType());
                    itemAdapter.setDataList(cacheList);
                    itemAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Log.e("ConversationRecent", "loadRoomListCache failed!!! uid=" + uid, e);
        }
    }

    /**
     * Collects the other participant's id from each single-type conversation and caches them all
     * in one batch call, redrawing the list when it completes whether or not it failed.
     */
    private void cacheRelatedUsers(List<Room> rooms) {
        List<String> needCacheUsers = new ArrayList<String>();
        for (Room room : rooms) {
            AVIMConversation conversation = room.getConversation();
            if (ConversationHelper.typeOfConversation(conversation) == ConversationType.Single) {
                needCacheUsers.add(ConversationHelper.otherIdOfConversation(conversation));
            }
        }

        AVUserCacheUtils.cacheUsers(needCacheUsers,
                new AVUserCacheUtils.CacheUserCallback() {
                    @Override
                    public void done(Exception e) {
                        itemAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Sorts a copy, so the caller's list keeps its order; a null input yields an empty list.
     */
    private List<Room> sortRooms(List<Room> roomList) {
        List<Room> sortedList = new ArrayList<Room>();
        if (roomList != null) {
            sortedList.addAll(roomList);
            Collections.sort(sortedList, new Comparator<Room>() {

                @Override
                public int compare(Room lhs, Room rhs) {
                    // Ordering follows the sign of the difference, giving newest first:
                    // last-modify times 100 and 250 put the 250 room ahead.
                    long value = lhs.getLastModifyTime() - rhs.getLastModifyTime();
                    if (value > 0) {
                        return -1;
                    } else if (value < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return sortedList;
    }

    @Override
    public void onConnectionChanged(boolean connect) {
        // The connection warning view is shown only while the chat client is disconnected.
        imClientStateView.setVisibility(connect ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
    }

    @Override
    public void onClick(View v) {
        // Both the contact row and the phone-contacts icon open the same contact activity; only
        // the icon also records an analytics click.
        switch (v.getId()) {
            case R.id.lly_contact: {
                Intent intent = new Intent(mActivity, MyPhoneContactActivity_.class);
                startActivity(intent);
            }
            break;
            case R.id.iv_phoneContacts: {
                //统计门店专区 通讯录点击
                AnalyticsAgent.singleClick("4.2");
                Intent contactIntent = new Intent(mActivity, MyPhoneContactActivity_.class);
                startActivity(contactIntent);
            }
            break;
            default:
                break;
        }


    }

    public void setChatShowllyVisibility(List list) {
    }

    /**
     * The adapter reports its item count here; an empty list shows the phone-contact prompt, and
     * any items hide it with INVISIBLE, which keeps its layout space.
     */
    @Override
    public void setOnDataChange(int size) {
        if (size == 0) {
            chatPhoneontactlly.setVisibility(View.VISIBLE);
        } else {
            chatPhoneontactlly.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Records an analytics tab switch each time the fragment becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //统计门店专区菜单切换
            AnalyticsAgent.tabClick("4");
        }
    }
}
