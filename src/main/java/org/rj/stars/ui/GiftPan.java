/*
 * Gift selection panel: a ViewPager of 8-cell grid pages, a single highlighted selection, and a
 * send button that hands the chosen gift to a listener. The gift list is first read from a JSON
 * cache in default shared preferences and drawn at once. A Retrofit call then fetches the server
 * list; if it differs from the cached one, it replaces the list, rewrites the cache and rebuilds
 * the pages. Selection is kept as one gift id shared by all page adapters, so each cell is
 * highlighted by comparing its gift's id with it.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.PrepaidActivity_;
import org.rj.stars.beans.GiftBean;
import org.rj.stars.emoji.EmoViewPagerAdapter;
import org.rj.stars.services.GiftService;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EViewGroup(R.layout.support_gift_layout)
public class GiftPan extends LinearLayout {
	
	@ViewById(R.id.pager_emo)
	ViewPager pager_emo;
	
	private List<GiftBean> gifts;
	private List<GiftAdapter> adapters;
	private onSendGiftListener listener;
	/**
	 * Id of the selected gift, -1 when nothing is selected.
	 */
	private int selectedId;
	private int normalColor;
	private int selectedColor;
	/**
	 * Fixed pixel size of each grid cell, computed in init.
	 */
	private int itemWidth,itemHeight;
	/**
	 * Analytics event name sent when the prepaid button is clicked; nothing is sent when it is
	 * null.
	 */
	private String report;
	/**
	 * Shared-preferences key holding the gift list as JSON.
	 */
	private final String CACHE ="gift_cache";
	private Context mContext;
	
	@ViewById(R.id.indicator)
	CirclePageIndicator indicator;
	public interface onSendGiftListener{
		
		/**
		 * Called when the selected gift is sent.
		 * @param gift The gift bean of the selected item.
		 */
		public void onSendGift(GiftBean gift);
		
	}
	
	public GiftPan(Context context) {
		super(context);
        mContext = context;
	}

	public GiftPan(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setReport(String report){
		this.report = report;
	}
	
	@AfterViews
	void init(){
		setOrientation(VERTICAL);
		selectedColor = Color.parseColor("#fae4ee");
		normalColor = mContext.getResources().getColor(R.color.gift_pan_fore_color);
		selectedId = -1;
		// The width computed below splits the screen into four columns less three dividers, e.g.
		// 1080 px wide with 4 px dividers gives (1080-12)/4 = 267.
		itemHeight = getResources().getDimensionPixelSize(R.dimen.gift_pan_item_height);
		//in order to display the gift list in good normal, it should divide 4 in here cause the gift has 4 items every line in the page. 
		itemWidth = (ViewUtils.getScreenWidth(mContext)-
				mContext.getResources().getDimensionPixelSize(R.dimen.gift_pan_divider_width)*3)/4;
		adapters = new ArrayList<GiftPan.GiftAdapter>();
		// getGifts fills gifts synchronously from the cache before the network reply arrives, so
		// the initGiftView call after it can draw the cached gifts.
		getGifts();
		//Here we call initGiftView() manually in order to load gift info if there is some saved data before the server datas callbacked.
		initGiftView();
	}

	private void initGiftView() {
		// With no gifts, nothing is drawn and any existing pages stay as they are.
		if(gifts.size()==0) return;
		// Cleared because getGridView appends one adapter per page. Without this, a rebuild would
		// keep stale adapters and the page indices used by item clicks would point at them.
		adapters.clear();
		pager_emo = (ViewPager)findViewById(R.id.pager_emo);
		// Pages of 8, rounded up: 10 gifts give 10/8 = 1 plus 1 for the remainder, so 2 pages.
		int screenCount = gifts.size() / 8 ;
		if (gifts.size() % 8 > 0) {
			screenCount++;
		}
		List<View> views = new ArrayList<View>();
		for(int i=0; i<screenCount; i++){
			views.add(getGridView(i));
		}
		pager_emo.setAdapter(new EmoViewPagerAdapter(views));
		indicator.setViewPager(pager_emo);
		if(screenCount <= 1){
			indicator.setVisibility(View.GONE);
			findViewById(R.id.v_indicator_divider).setVisibility(View.GONE);
		}
	}
	
	@Click(R.id.btn_pre_paid)
	void prePaid(){
		if(report!=null ){
			AnalyticsAgent.singleClick(report);
		}
		mContext.startActivity(new Intent(mContext,PrepaidActivity_.class));
	}
	
	@Click(R.id.btn_send)
	void sendGift(){
		if(selectedId==-1){
			Utils.showToast(mContext, R.string.please_select_gift);
			return;
		}
		// Without a listener nothing is sent and the panel stays visible.
		if(listener==null) return;
		for(GiftBean gift:gifts){
			if(gift.getId()==selectedId){
				listener.onSendGift(gift);
				break;
			}
		}
		// The panel is hidden after a send.
		setVisibility(View.GONE);
	}
	
	private void getGifts(){
		gifts = new ArrayList<GiftBean>();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		String cache = sp.getString(CACHE, null);
		if(cache != null){
			Gson gson = new Gson();
			// Replaces the empty list with the cached one.
			gifts = gson.fromJson(cache, new TypeToken<List<GiftBean>>(){}.getType());
		}
		GiftService service = StarApplication.mRestAdapter.create(GiftService.class);
		service.getSupportGift(new Callback<List<GiftBean>>(){

			@Override
			public void failure(RetrofitError e) {
				LogUtil.d("gift", "get gift failed:"+e.getMessage());
			}

			@Override
			public void success(List<GiftBean> res, Response arg1) {
				LogUtil.d("gift", "get gift success:"+res.size());
				// Equal-size lists are compared index by index with GiftBean.equals, and the first
				// mismatch saves the server list. A different size always saves it. Identical
				// lists leave the cache and pages untouched.
				if(gifts.size() == res.size()){ //save the server data only when it differs from the local data.
					for(int i=0; i<res.size(); i++){
						LogUtil.d("gift", "get gift id:"+gifts.get(i).getId());
						if(!gifts.get(i).equals(res.get(i))){
							saveNewDatas(res);
							break;
						}
					}
				}else{
					saveNewDatas(res);
				}
			}
		});
	}
	
	private void saveNewDatas(List<GiftBean> res){
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		// The server list becomes the shared list read by every adapter before the pages are
		// rebuilt.
		gifts = res;
		Gson gson = new Gson();
		String str = gson.toJson(gifts);
		edit.putString(CACHE, str).apply();
		initGiftView();
	}

	private View getGridView(final int i) {
		LogUtil.d("gift", "get  gridview:"+i);
		NoScrollGridView gridview = (NoScrollGridView)View.inflate(mContext, R.layout.support_gift_page, null);
		GiftAdapter gridAdapter = new GiftAdapter(i);
		gridview.setAdapter(gridAdapter);
		adapters.add(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Object obj = arg1.getTag();
				// Blank padding cells carry a null tag, so tapping one clears the selection.
				if(obj == null){
					selectedId = -1;
				}else{
					selectedId = Integer.parseInt(obj.toString());
					// Only this page's adapter is refreshed; cells on other pages keep their old
					// highlight until they are redrawn.
					adapters.get(i).notifyDataSetChanged();		
				}
			}
		});
		return gridview;
	}
	
	public void setSendGiftListener(onSendGiftListener l){
		listener = l;
	}
	
	private class GiftAdapter extends BaseAdapter{
		
		private int page;

		private GiftAdapter(int position){
			page = position;
		}
		
		@Override
		public int getCount() {
			// Every page reports 8 cells, and the last page pads the missing gifts with blank
			// cells.
			return 8;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(mContext, R.layout.support_gift_item, null);
			}
			
			ImageView thumb = (ImageView)view.findViewById(R.id.iv_gift_thumb);
			MarqueeTextView name = (MarqueeTextView)view.findViewById(R.id.tv_gift_name);
			MarqueeTextView price = (MarqueeTextView)view.findViewById(R.id.tv_gift_price);
			
			int current = position;
			if(page>0){
				// Maps a page cell to a list index: page 1, position 3 gives 11.
				current = position + page*8;
			}
			LogUtil.d("gift", "get view at:"+current);
			// Past the end of the list, e.g. index 11 with 10 gifts, the cell is blanked and its
			// tag cleared.
			if(current > gifts.size()-1){
				thumb.setVisibility(View.INVISIBLE);
				name.setVisibility(View.INVISIBLE);
				price.setVisibility(View.INVISIBLE);
				view.setBackgroundColor(normalColor);
				view.setTag(null);
			}else{
				GiftBean gift = gifts.get(current);
				StarApplication.mImageLoader.displayImage(gift.getImage_url(), thumb, StarApplication.giftDisplayOptions);
				name.setText(gift.getName());
				// The int cast drops the fraction, so a price of 9.9 shows as 9.
				price.setText(mContext.getString(R.string.gift_price,""+(int)gift.getPrice()));
				// The id is stored as a string tag and parsed back in the item click handler.
				view.setTag(gift.getId()+"");
				if(gift.getId() == selectedId){
					view.setBackgroundColor(selectedColor);
				}else{
					view.setBackgroundColor(normalColor);
				}
			}
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemHeight);
			view.setLayoutParams(params);
			return view;
		}
		
		private String subZero(String str){
			// Only strings with a dot after the first character are trimmed: "12.500" becomes
			// "12.5", and "12.000" becomes "12." and then "12.0".
			if(str.indexOf(".")>0){
				str = str.replaceAll("0+?$", "");//去掉多余的0
				str = str.replaceAll("[.]$", ".0");//如最后一位是.则保留一位0
			}
			return str;
		}
	}
}
