/*
 * Drives one ListView inside a SwipyRefreshLayout, switching it by page number between a
 * weibo-feed adapter and an intro adapter. mPage is the shared state: setPage swaps the adapter
 * and swipe direction, and refreshData and moreData forward swipe callbacks to the adapter for the
 * current page. User-info and weibo updates go straight to their own adapter whatever page is
 * showing.
 */
package org.rj.stars.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.rj.stars.R;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.beans.UserBean;
import org.rj.stars.interfaces.UpdateData;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class HomePageAdapterManager implements UpdateData{

	private ListView mListView;
	private BaseActivity baseActivity;
	private WeiboAdapter mWeiboAdapter;
	private RankingAdapter mRankingAdapter;
	private IntroAdapter mIntroAdapter;
	
	/**
	 * Current page, where 0 is the weibo feed and 1 is the intro page; it indexes poss and
	 * posTops, so it must stay below 4.
	 */
	private int mPage = 0;

	private int[] posTops;//listview位置高度
	private int[] poss;//listview第一个可见的位置
	private SwipyRefreshLayout mSwipyRefresh;

	private Context mContext;
	
	public HomePageAdapterManager(BaseActivity activity,SwipyRefreshLayout swipyRefreshLayout,UserBean user){
		baseActivity=activity;
		mContext=activity;
		mListView=(ListView) swipyRefreshLayout.findViewById(R.id.list_homepage);
		mSwipyRefresh=swipyRefreshLayout;
		
		mWeiboAdapter=new WeiboAdapter(activity,user,mSwipyRefresh);
		mIntroAdapter=new IntroAdapter(mContext,user,swipyRefreshLayout);
		mListView.setAdapter(mWeiboAdapter);
		
		poss=new int[4];
		posTops=new int[4];
	}
	
	public void setPage(int page){
		if(mPage!=page){
			// Records where the old page was scrolled before its adapter is replaced: the first
			// visible row and the pixel offset of its top edge.
			int pos=mListView.getFirstVisiblePosition();
			int top=0;
			View view=mListView.getChildAt(0);
			if(view!=null){
				top=view.getTop();
			}
			poss[mPage]=pos;
			posTops[mPage]=top;

			mPage=page;
			// Page 0 allows swiping both ways and page 1 only from the bottom; any other page
			// number keeps the current adapter and swipe settings.
			switch(mPage){
				case 0://微博页
					mSwipyRefresh.setEnabled(true);
					mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
					mListView.setAdapter(mWeiboAdapter);
					AnalyticsAgent.tabClick("6.2");
					break;
				case 1://简介页
					mSwipyRefresh.setEnabled(true);
					mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
					mListView.setAdapter(mIntroAdapter);
					AnalyticsAgent.tabClick("6.1");
					break;
			}
			// Scroll is carried over only near the top: row 1 with top -40 opens the new page at
			// row 1, -40, while row 5 opens it at row 1 with top 0.
			if(pos<=1){
				mListView.setSelectionFromTop(pos, top);
			}else{
				mListView.setSelectionFromTop(1, 0);
			}
		}
	}
	
	@Override
	public void refreshData(UpdateData.Callback callback){
		// Page numbers other than 0 and 1 ignore the request and never call the callback.
		switch(mPage){
			case 0://微博页
				mWeiboAdapter.refreshData(callback);
				break;
			case 1://简介页
				mIntroAdapter.refreshData(callback);
				break;
		}
	}
	
	@Override
	public void moreData(UpdateData.Callback callback){
		switch(mPage){
			case 0://微博页
				mWeiboAdapter.moreData(callback);
				break;
			case 1://简介页
				mIntroAdapter.moreData(callback);
				break;
		}
	}
	
	public void updateGiftList(){
	}
	
	/**
	 * 更新用户信息
	 * @param userBean
	 * @param action
	 */
	public void updateUserInfo(UserBean userBean,String action){
		mIntroAdapter.updateUserInfo(userBean, action);
	}
	
	/**
	 * 删除微博信息
	 * @param wid
	 */
	public void deleteWeibo(int wid){
		mWeiboAdapter.deleteWeibo(wid);
	}
	
	/**
	 * 更新微博评论数、被送礼物数
	 * @param wid
	 * @param comment
	 * @param popularity
	 */
	public void updateWeiboNum(int wid,int comment,int popularity){
		mWeiboAdapter.updateWeiboNum(wid, comment, popularity);
	}
	
	
	
}
