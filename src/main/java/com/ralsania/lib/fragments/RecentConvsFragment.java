package com.ralsania.lib.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.beans.UserType;
import com.ralsania.lib.db.ConversationStore;
import com.ralsania.lib.im.Conversation;
import com.ralsania.lib.im.ConversationApi;
import com.ralsania.lib.im.ConversationManager;
import com.ralsania.lib.im.NewConversationEvent;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.utils.analytics.EventTracker;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_conversation")
public class RecentConvsFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    @ViewById(resName = "list_conversation")
    ListView convList;

    private TextView newCommentsText;
    private TextView newGiftsText;
    private TextView newReplyText;
    private TextView newSystemText;

    private SharedPreferences prefs2;

    private BroadcastReceiver newMsgReceiver = new NewMessageReceiver(this);
    private int userId;

    @ViewById(resName="refresh_layout")
    SwipyRefreshLayout refreshLayout;

    ConversationManager conversationManager;
    List<Conversation> conversations;
    ConversationStore conversationStore;
    ConvListAdapter convAdapter;

    // fragment state
    boolean visible;

    public RecentConvsFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.visible = isVisibleToUser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @AfterViews
    void setupViews()
    {
        this.userId = UserSession.getInstance(activity).getUserId();

        View header = View.inflate(activity, R.layout.conv_list_header, null);
        ((ImageView)header.findViewById(R.id.iv_header)).setImageResource(R.drawable.icon_my_comments);
        ((TextView)header.findViewById(R.id.tv_header)).setText(R.string.my_comments);
        newCommentsText = ((TextView) header.findViewById(R.id.tv_new_msg));
        convList.addHeaderView(header, null, false);
        header.setOnClickListener(new MyCommentsClickListener(this));

        header = View.inflate(activity, R.layout.conv_list_header, null);
        ((ImageView)header.findViewById(R.id.iv_header)).setImageResource(R.drawable.icon_my_gifts);
        ((TextView)header.findViewById(R.id.tv_header)).setText(R.string.my_gifts);
        newGiftsText = ((TextView) header.findViewById(R.id.tv_new_msg));
        convList.addHeaderView(header, null, false);
        header.setOnClickListener(new MyGiftsClickListener(this));

        header = View.inflate(activity, R.layout.conv_list_header, null);
        ((ImageView)header.findViewById(R.id.iv_header)).setImageResource(R.drawable.icon_my_server);
        ((TextView)header.findViewById(R.id.tv_header)).setText(R.string.my_server);
        newReplyText = ((TextView) header.findViewById(R.id.tv_new_msg));
        convList.addHeaderView(header, null, false);
        header.setOnClickListener(new MyServerClickListener(this));

        header = View.inflate(activity, R.layout.conv_list_header, null);
        ((ImageView)header.findViewById(R.id.iv_header)).setImageResource(R.drawable.icon_system_notice);
        ((TextView)header.findViewById(R.id.tv_header)).setText(R.string.system_notice);
        newSystemText = ((TextView) header.findViewById(R.id.tv_new_msg));
        convList.addHeaderView(header, null, false);
        header.setOnClickListener(new SystemNoticeClickListener(this));

        convAdapter = new ConvListAdapter(this);
        convList.setAdapter(convAdapter);

        // load conversations
        new LoadConvsTask(this).execute();

        IntentFilter filter = new IntentFilter();
        filter.addAction("org.rj.star.new_conversation");
        filter.addAction("org.rj.star.new_unread_message");
        filter.addAction("com.ralsania.lib.new_reply");
        filter.addAction("com.ralsania.lib.new_gift");

        LocalBroadcastManager.getInstance(activity).registerReceiver(newMsgReceiver, filter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(conversationManager!=null){
            conversationManager.refresh();
        }
        if(convAdapter!=null){
            convAdapter.notifyDataSetChanged();
        }

        refreshGiftCount();
        refreshReplyCount();
        refreshSystemCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(newMsgReceiver);
    }

    @Override
    protected void onVisibleToUser()
    {
        if(activity!=null){
            // insert custom view to action bar
            activity.getActionBar().setCustomView(R.layout.actionbar_conv_customview);

            // analytics
            EventTracker.track("4");
        }
    }

    final void refreshReplyCount(){
        int replyCount = 0;
        if(prefs2==null){
            prefs2 = activity.getSharedPreferences("com.ralsania.lib.msg_" +userId, Context.MODE_PRIVATE);
        }
        replyCount = prefs2.getInt("new_reply", 0);

        replyCount = replyCount > 99 ? 99 : replyCount;

        if(replyCount>0){
            newCommentsText.setVisibility(View.VISIBLE);
            newCommentsText.setText("" + replyCount);
        }else{
            newCommentsText.setVisibility(View.GONE);
        }
    }

    final void refreshGiftCount(){
        int giftCount = 0;
        if(prefs2==null){
            prefs2 = activity.getSharedPreferences("com.ralsania.lib.msg_" +userId, Context.MODE_PRIVATE);
        }
        giftCount = prefs2.getInt("new_gift", 0);

        giftCount = giftCount > 99 ? 99 : giftCount;

        if(giftCount>0){
            newGiftsText.setVisibility(View.VISIBLE);
            newGiftsText.setText("" + giftCount);
        }else{
            newGiftsText.setVisibility(View.GONE);
        }
    }

    private void refreshSystemCount(){
        int systemCount = 0;
        if(prefs2==null){
            prefs2 = activity.getSharedPreferences("com.ralsania.lib.msg_" +userId, Context.MODE_PRIVATE);
        }
        systemCount = prefs2.getInt("new_system_notice", 0);

        systemCount = systemCount > 99 ? 99 : systemCount;

        if(systemCount>0){
            newSystemText.setVisibility(View.VISIBLE);
            newSystemText.setText("" + systemCount);
        }else{
            newSystemText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyDirection) {
        loadConversations();
    }

    final void loadConversations()
    {
        ConversationApi api = StarApplication.apiAdapter.create(ConversationApi.class);
        api.getLatestConvs(new LatestConvsCallback(this));
    }

    private void onNewConversation(NewConversationEvent evt)
    {
        if(evt.user.getType()==null || evt.user.getType()==UserType.K || evt.user.getId()==0
                || TextUtils.isEmpty(evt.user.getNickname())){
            // not create summary of k user
            return;
        }

        UserBean user = evt.user;
        for(Conversation c : conversations){
            if(c.getUser().getId()==user.getId()){
                c.setUser(user);
                LogUtils.d("im", "update user info");
                return;
            }
        }
        // add new conversation
        conversationManager.addConversation(evt.user, evt.message, evt.time, 0);
        conversationStore.saveConversation(evt.user.getId(), evt.message, evt.time);
        LogUtils.d("im", "add new conversation");
    }

}
