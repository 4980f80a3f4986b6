/*
 * Shows live audience members in a horizontal list and loads them in pages from the server.
 * onCreate wires the list's edge callbacks to LiveService: at the left edge it reloads from offset
 * 0, and at the right edge it requests more starting at the current list size. Both success
 * handlers change the shared userBeans list in place, set a new count on the adapter, then call
 * notifyDataSetChanged. The adapter's hlvaMore callback clears the view's isRefresh flag. The
 * gesture callbacks only toast their event name.
 */
package org.rj.stars.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.HorizontalListViewAdapter;
import org.rj.stars.beans.UserBeanNew;
import org.rj.stars.services.LiveService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.HorizontalListView;
import org.rj.stars.utils.Utils;

public class HorizontalListViewActivity extends Activity implements GestureDetector.OnGestureListener {
    private HorizontalListView hlv;
    private HorizontalListViewAdapter hlva;
    /**
     * This list object is handed to the adapter's constructor, so the network callbacks clear and
     * add to it in place instead of assigning a new list.
     */
    private List<UserBeanNew> userBeans = new ArrayList<UserBeanNew>();
    private Context mContext;
    private boolean isLeft = false;
    private boolean isRight = false;
    private int liveId;
    /**
     * Starts at 10 and is handed to the adapter. A refresh resets it to 5, and each load-more adds
     * one, so a refresh followed by two loads leaves 7.
     */
    private int count = 10;
    private final String TAG = "HorizontalListViewActivity";

    //主界面加载
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.horizontallistview_act);
        // If the intent carries no LIVEID extra, the id defaults to 0.
        liveId = getIntent().getIntExtra("LIVEID", 0);

        mContext = this;
        hlv = (HorizontalListView) findViewById(R.id.horizontallistview1);
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.showToast(mContext, position + "_" + id);
            }
        });

        hlv.setOnHrlRefreashListener(new HorizontalListView.HrlRefreashListener() {//hrllistview设置事件监听器
            @Override
            public void hlvRefresh() {
                // The decision uses the view's own isLeft flag, which is read when the view fires
                // the refresh callback.
                if (hlv.isLeft) {
                    LiveService liveService = StarApplication.mRestAdapterNew.create(LiveService.class);
                    liveService.getLiveAudiences(liveId, 0, new ServiceResult<List<UserBeanNew>>(HorizontalListViewActivity.this) {
                        @Override
                        public void success(List<UserBeanNew> userBeanNews) {
                            super.success(userBeanNews);
                            if (userBeans != null) {
                                // Clearing before addAll means a refresh replaces the contents
                                // with the first page from offset 0 rather than appending to them.
                                userBeans.clear();
                            }
                            userBeans.addAll(userBeanNews);
                            count = 5;
                            // The adapter keeps its own count field, so it must be set directly
                            // before notifyDataSetChanged redraws.
                            hlva.count = 5;
                            hlva.notifyDataSetChanged();
                            Utils.showToast(HorizontalListViewActivity.this, "isLeft");
                        }
                    });
                } else {
                    Utils.showToast(HorizontalListViewActivity.this, "isNotLeft");
                }
            }

            @Override
            public void hlvNoRefresh() {
            }

            @Override
            public void hlvMore() {
                if (hlv.isRight) {
                    Utils.showToast(HorizontalListViewActivity.this, "isRight");
                    LiveService liveService = StarApplication.mRestAdapterNew.create(LiveService.class);
                    // The number of users already loaded is the offset, so with 12 loaded the
                    // request starts at position 12.
                    liveService.getLiveAudiences(liveId, userBeans.size(), new ServiceResult<List<UserBeanNew>>(HorizontalListViewActivity.this) {
                        @Override
                        public void success(List<UserBeanNew> userBeanNews) {
                            super.success(userBeanNews);
                            userBeans.addAll(userBeanNews);
                            count = count + 1;
                            hlva.count = count;
                            hlva.notifyDataSetChanged();

                        }
                    });
                } else {
                    Utils.showToast(HorizontalListViewActivity.this, "isNotRight");
                }
            }
        });

        // hlva is assigned only here, after the view listeners are installed; those listeners read
        // hlva only inside their success callbacks.
        hlva = new HorizontalListViewAdapter(this, count, userBeans);
        hlva.setOnRefreshListener(new HorizontalListViewAdapter.RefreshListener() {//设置hrlview的适配器监听事件
            @Override
            public void hlvaRefresh() {
            }

            @Override
            public void hlvaMore() {
                // When the adapter reports a load-more, this clears the view's isRefresh flag.
                hlv.isRefresh = false;
            }

            @Override
            public void hlvaNoRefresh() {
            }
        });
        hlva.notifyDataSetChanged();
        // The adapter is attached last, once its listener is set.
        hlv.setAdapter(hlva);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Utils.showToast(this, "onDown");
        // Returning false leaves the down event unconsumed. The other boolean gesture callbacks
        // below do the same.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Utils.showToast(this, "onFling");
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Utils.showToast(this, "onLongPress");
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Utils.showToast(this, "onScroll");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Utils.showToast(this, "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Utils.showToast(this, "onSingleTapUp");
        return false;
    }

}
