package com.ralsania.lib.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.BaseActivity;
import com.ralsania.lib.activities.MomentDetailActivity_;
import com.ralsania.lib.adapters.MomentsAdapter;
import com.ralsania.lib.beans.BlogBean;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.loader.UserInfoLoader;
import com.ralsania.lib.services.BlogService;
import com.ralsania.lib.ui.UserAvatarView;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils2;
import com.ralsania.lib.utils.UserSession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Moments list fragment.
 */
@EFragment(resName = "fragment_moments")
public class MomentsFragment
        extends BaseFragment
        implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    // views
    @ViewById(resName = "list_motion")
    ListView motionList;
    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;

    private View headerView;

    MomentsAdapter adapter;
    List<BlogBean> blogs;
    View footerView;

    View noMoreView;

    private UserAvatarView userAvatar;

    private TextView userNameText;

    ImageView headerBgImage;

    private ImageView headerBgOverlay;
    private TextView tyrankLabel;
    private TextView superLabel;

    private BlogService blogService;

    boolean loading = false;

    public MomentsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        blogService = StarApplication.apiAdapter.create(BlogService.class);
    }

    @AfterViews
    void setupViews()
    {
        blogs = new ArrayList<BlogBean>();

        headerView = View.inflate(activity, R.layout.actionbar_customview_moments, null);
        headerView.findViewById(R.id.btn_post).setOnClickListener(new PostButtonClickListener(this));

        RelativeLayout layout = (RelativeLayout) View.inflate(activity, R.layout.moments_list_header, null);
        headerBgImage = (ImageView) layout.findViewById(R.id.iv_moment_header_bg);
        headerBgImage.setTag("");
        headerBgImage.setOnClickListener(new HeaderBgClickListener(this));
        ViewGroup.LayoutParams params = headerBgImage.getLayoutParams();
        params.height = ScreenUtils2.getMomentBgHeight(activity);
        headerBgImage.setLayoutParams(params);
        headerBgOverlay = (ImageView) layout.findViewById(R.id.iv_moment_bg);
        headerBgOverlay.setLayoutParams(params);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = ScreenUtils2.getMomentHeaderHeight(activity);
        layout.setLayoutParams(layoutParams);

        tyrankLabel = (TextView) layout.findViewById(R.id.tv_tyrank_label);
        superLabel = (TextView) layout.findViewById(R.id.tv_super_label);

        motionList.addHeaderView(layout,  null, false);

        // set footer view
        noMoreView = View.inflate(activity, R.layout.moment_no_more, null);
        motionList.addFooterView(noMoreView, null, false);
        ScreenUtils2.hideView(noMoreView);

        loadCachedBlogs();

        adapter = new MomentsAdapter((BaseActivity)activity, blogs);
        motionList.setAdapter(adapter);
        motionList.setOnItemClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);

        motionList.setOnScrollListener(new PauseOnScrollListener(StarApplication.imageLoader, false, true));

        UserSession session = UserSession.getInstance(activity);
        UserBean user = session.getUser();

        if(user!=null){
            userAvatar = (UserAvatarView) layout.findViewById(R.id.iv_user_avatar);
            userAvatar.setUser(user);
            userNameText = (TextView) layout.findViewById(R.id.tv_user_name);
            userNameText.setText(user.getNickname());
            userAvatar.setOnClickListener(new MomentsAvatarClickListener(this));
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout.setRefreshing(true);
        loadBlogs(0);
    }

    private void showBgPicker(View anchor){
        final Dialog dlg = new Dialog(activity, R.style.my_dialog);
        dlg.setContentView(R.layout.dialog_pick_moment_bg);
        Window dlgWindow = dlg.getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        lp.width = ScreenUtils2.getScreenWidth(activity) * 3 / 4;
        dlgWindow.setAttributes(lp);

        dlg.findViewById(R.id.tv_change_bg).setOnClickListener(new BgPickDialogClickListener(this, dlg));

        dlg.show();
    }

    private void loadBlogs(int max)
    {
        if(max==0){
            ScreenUtils2.hideView(noMoreView);

            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        }
        blogService.getBlogs(max, 10, new BlogsCallback(this, max));
    }

    final void showNoMoreFooter(){
        ScreenUtils2.showView(noMoreView);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
    }

    private void loadCachedBlogs()
    {
        String json = prefs.getString("moments fragment", null);

        if(json!=null){
            Gson gson = new Gson();
            Type objectType = new TypeToken<List<BlogBean>>() {
            }.getType();
            List<BlogBean> ublogs = gson.fromJson(json, objectType);

            blogs.addAll(ublogs);
        }
    }

    final void saveCachedBlogs(){
        if(blogs==null || blogs.size()==0){
            return;
        }

        Gson gson = new Gson();

        prefs.edit().putString("moments fragment", gson.toJson(blogs)).commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onVisibleToUser()
    {
        super.onVisibleToUser();

        if(activity!=null)
        {
            activity.getActionBar().setCustomView(headerView);

            refreshUserInfo();
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyDirection) {
        if(swipyDirection== SwipyRefreshLayoutDirection.TOP){
            loadBlogs(0);
        }else{
            int maxId = 0;
            if(blogs.size()>0){
                maxId = blogs.get(blogs.size()-1).getId();
            }
            loadBlogs(maxId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(activity, MomentDetailActivity_.class);
        int p = position - motionList.getHeaderViewsCount();
        intent.putExtra("moment", blogs.get(p));
        intent.putExtra("moment_position", p);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("moment", "onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
        if(requestCode==100 && resultCode==Activity.RESULT_OK){
            refreshLayout.setRefreshing(true);
            loadBlogs(0);
        } else if(requestCode==101){
            if(resultCode==10){
                int pos = data.getIntExtra("moment_position", -1);
                if(pos>=0 && pos<blogs.size()){
                    blogs.remove(pos);
                    adapter.notifyDataSetChanged();
                }
            }else if(resultCode==11){
                LogUtils.d("moment", "num changed");
                int pos = data.getIntExtra("moment_position", -1);
                if(pos>=0 && pos<blogs.size()){
                    BlogBean blog = blogs.get(pos);
                    if(data.getIntExtra("comment_count", -1)>0){
                        blog.setComments(data.getIntExtra("comment_count", -1));
                    }
                    if(data.getIntExtra("popularity_num", -1)>0){
                        blog.setGifts(data.getIntExtra("popularity_num", -1));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshUserInfo()
    {
        // user info if modified
        UserSession session = UserSession.getInstance(activity);
        if(userAvatar!=null&& !userAvatar.getAvatarTag().equals(session.getAvatar())){
            userAvatar.setUser(session.getUser());
            userAvatar.setTag(session.getAvatar());
            updateAvatar(session.getUserId(), session.getAvatar());
        }
        if(userNameText!=null && !userNameText.getText().toString().equals(session.getNickname())){
            userNameText.setText(session.getNickname());
            updateNickname(session.getUserId(), session.getNickname());
        }
        if(headerBgImage!=null && !session.getMomentBg().equals(headerBgImage.getTag().toString())){
            // change header bg
            StarApplication.imageLoader.loadImage(session.getMomentBg(), new BgImageLoadListener(this));
        }
        loadUserRank(session.getUserId());
    }

    private void updateAvatar(int userId, String avatar){
        boolean changed = false;
        for(BlogBean b : blogs){
            if(b.getUser().getId()==userId){
                b.getUser().setAvatar(avatar);
                changed = true;
            }
        }
        if(changed){
            adapter.notifyDataSetChanged();
        }
    }

    private void updateNickname(int userId, String nickname){
        boolean changed = false;
        for(BlogBean b : blogs){
            if(b.getUser().getId()==userId){
                b.getUser().setNickname(nickname);
                changed = true;
            }
        }
        if(changed){
            adapter.notifyDataSetChanged();
        }
    }

    private void loadUserRank(int userId){
        UserInfoLoader.getInstance().loadUser(userId, activity.getApplicationContext(), new UserRankCallback(this));
    }

    private void showRankBadges(UserBean user){
        if(user.getT_rank()>0){
            tyrankLabel.setVisibility(View.VISIBLE);
            if(user.getT_rank()==1){
                tyrankLabel.setBackgroundResource(R.drawable.local_tyrank_circle_1);
            }else if(user.getT_rank()==2){
                tyrankLabel.setBackgroundResource(R.drawable.local_tyrank_circle_2);
            }else if(user.getT_rank()==3){
                tyrankLabel.setBackgroundResource(R.drawable.local_tyrank_circle_3);
            }else{
                tyrankLabel.setBackgroundResource(R.drawable.local_tyrank_circle_others);
            }
            tyrankLabel.setText(""+user.getT_rank());
        }else{
            tyrankLabel.setVisibility(View.GONE);
        }
        if(user.getS_rank()>0){
            superLabel.setVisibility(View.VISIBLE);
            if(user.getS_rank()==1){
                superLabel.setBackgroundResource(R.drawable.super_star_circle_1);
            }else if(user.getS_rank()==2){
                superLabel.setBackgroundResource(R.drawable.super_star_circle_2);
            }else if(user.getS_rank()==3){
                superLabel.setBackgroundResource(R.drawable.super_star_circle_3);
            }else{
                superLabel.setBackgroundResource(R.drawable.super_star_circle_others);
            }
            superLabel.setText(""+user.getS_rank());
        }else{
            superLabel.setVisibility(View.GONE);
        }
    }

}
