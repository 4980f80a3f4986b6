/*
 * Shows the gift catalog as pages of eight-cell grids in a ViewPager, lets the user pick one gift
 * and send it through the registered listener, and displays the coin balance. init runs after the
 * child views are bound: it loads the gift list, sizes the cells, builds one GiftAdapter per page
 * and prepares a three-second countdown. Sending a gift whose id is not 106, 107 or 108 swaps the
 * send button for a combo button. Each combo tap resends the selected gift with the same combo id
 * and restarts the countdown, and the countdown's end restores the send button. The balance is a
 * static field shared by every instance.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.activities.PrepaidActivity_;
import org.rj.stars.beans.LiveGiftBean;
import org.rj.stars.emoji.EmoViewPagerAdapter;
import org.rj.stars.utils.LiveGiftUtils;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EViewGroup(R.layout.support_live_gift_layout)
public class LiveGiftPan extends LinearLayout {

    private onSendGiftListener listener;
    private List<LiveGiftBean> gifts;
    private AbsListView.LayoutParams params;
    private Context mContext;
    /**
     * Cell size in pixels, set in init; the width is a quarter of the screen width left after
     * three dividers.
     */
    private int itemHeight, itemWidth;

    /**
     * Number of pages, the gift count divided by eight and rounded up; it also bounds the adapter
     * refresh loop in the click handler.
     */
    private int pageCount;

    /**
     * Id of the chosen gift, or -1 when none; GiftAdapter compares each cell's gift with it to
     * pick the selection icon.
     */
    private int selectedId;

    private int uid;//当前用户id

    /**
     * Combo id created by the latest sendGift; hitCombo reuses it so repeated sends share one id.
     */
    private String hitComboId = "";//连击id

    @ViewById(R.id.pager_emo)
    ViewPager pager_emo;

    @ViewById(R.id.indicator)
    CirclePageIndicator indicator;

    @ViewById(R.id.btn_send_gift)
    Button sendBtn;

    @ViewById(R.id.tv_left_coin)
    TextView userCoin;

    @ViewById(R.id.rl_buttom_bar)
    RelativeLayout buttomBar;

    @ViewById(R.id.tv_count_down)
    TextView countDown;

    @ViewById(R.id.double_hit)
    RelativeLayout doubleHitBtn;

    /**
     * One adapter per page in page order, so a new selection can redraw every page.
     */
    private List<GiftAdapter> adapters;

    /**
     * Static, so the balance is shared by all pans and can be set through setLeftCoin before any
     * pan exists.
     */
    private static long leftCoin = 0;

    private String report;

    private LiveGiftUtils liveGiftUtils;

    public LiveGiftPan(Context context) {
        super(context);
        mContext = context;
    }

    public LiveGiftPan(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setReport(String report) {
        this.report = report;
    }

    /**
     * Runs once the views are bound. Order matters: uid, cell size and the adapter list must exist
     * before initGiftView builds the pages, and the timer is created here before showHitCombo or
     * hitCombo start it. Example: a 1080px screen with 8px dividers gives cells (1080 - 24) / 4 =
     * 264px wide.
     */
    @AfterViews
    void init() {
        setOrientation(LinearLayout.VERTICAL);
        liveGiftUtils = LiveGiftUtils.getInstance(getContext());
        selectedId = -1;
        uid = SessionManager.getmInstance(getContext()).getID();
        itemHeight = getResources().getDimensionPixelSize(R.dimen.gift_pan_item_height);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.gift_pan_divider_width);
        itemWidth = (ViewUtils.getScreenWidth(mContext) - 3 * padding) / 4;
        params = new AbsListView.LayoutParams(itemWidth, itemHeight);
        adapters = new ArrayList<>();
        buttomBar.getBackground().setAlpha(200);
        // Send stays disabled until a cell holding a gift is tapped.
        sendBtn.setEnabled(false);
        getGifts();
        initGiftView();
        initTimer();
    }

    private void initGiftView() {
        if (gifts.size() == 0) {
            return;
        }
        adapters.clear();
        pager_emo = (ViewPager) findViewById(R.id.pager_emo);
        // Rounds up: 17 gifts give 2 full pages plus 1 partial page, so 3 pages.
        pageCount = gifts.size() / 8;
        if (gifts.size() % 8 > 0) {
            pageCount += 1;
        }
        List<View> views = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            views.add(getGridView(i));
        }
        pager_emo.setAdapter(new EmoViewPagerAdapter(views));
        indicator.setViewPager(pager_emo);
        indicator.getBackground().setAlpha(200);
        // A single page needs no indicator dots.
        if (pageCount <= 1) indicator.setVisibility(View.GONE);
    }

    /**
     * Opens the recharge screen first, then tells the listener; the hosting dialog closes itself
     * there.
     */
    @Click(R.id.tv_prepaid)
    void prePaid() {
        AnalyticsAgent.singleClick("54.4.2");
        mContext.startActivity(new Intent(mContext, PrepaidActivity_.class));
        if (listener != null)
            listener.onPrePaid();
    }

    /**
     * With no selection it only shows a toast. Otherwise it finds the selected gift, makes a fresh
     * combo id, passes both to the listener and may switch to combo mode; the loop stops at the
     * first matching id. Without a listener nothing is sent.
     */
    @Click(R.id.btn_send_gift)
    void sendGift() {
        if (selectedId == -1) {
            Utils.showToast(mContext, R.string.please_select_gift);
            return;
        }
        if (listener != null)
            for (LiveGiftBean gift : gifts) {
                if (gift.getId() == selectedId) {
                    hitComboId = getHitComboId();
                    listener.onSendGift(gift, hitComboId);
                    showHitCombo(gift.getId());
                    return;
                }
            }
    }

    /**
     * Ids 106, 107 and 108 never enter combo mode; any other id hides send, shows the combo button
     * and starts the countdown.
     */
    private void showHitCombo(int giftId) {
        if (giftId != 106 && giftId != 107 && giftId != 108) {
            sendBtn.setVisibility(View.INVISIBLE);
            doubleHitBtn.setVisibility(View.VISIBLE);
            timer.start();
        }
    }

    /**
     * Each tap restarts the three-second window, then resends the selected gift with the combo id
     * stored by sendGift, so every repeat carries the same id.
     */
    @Click(R.id.double_hit)
    void hitCombo() {
        if (timer != null) timer.cancel();
        timer.start();
        if (listener != null)
            for (LiveGiftBean gift : gifts) {
                if (gift.getId() == selectedId) {
                    listener.onSendGift(gift, hitComboId);
                    return;
                }
            }
    }

    /**
     * A 3000ms window ticking every 100ms; the label shows tenths of a second left, e.g. 2450ms
     * shows 24. When it ends, the send button returns.
     */
    private void initTimer() {
        timer = new CountDownTimer(3000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDown.setText(millisUntilFinished / 100 + "");
            }

            @Override
            public void onFinish() {
                doubleHitBtn.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.VISIBLE);
                AnalyticsAgent.singleClick("54.4.3");
            }
        };
    }

    private CountDownTimer timer;

    /**
     * The list is read once; page count and every adapter index into this same list.
     */
    private void getGifts() {
        gifts = LiveGiftUtils.getInstance(getContext()).getLiveGifts();
    }

    /**
     * Builds page i as a grid with its own adapter, appended to adapters in page order. Clicks
     * read the gift id from the cell tag: a null tag marks an empty filler cell and clears the
     * selection. Otherwise the id is stored, combo mode ends and all pages redraw so only the
     * chosen cell shows the select icon.
     */
    private View getGridView(int i) {
        NoScrollGridView gridview = (NoScrollGridView) View.inflate(mContext, R.layout.support_gift_page, null);
        GiftAdapter gridAdapter = new GiftAdapter(i);
        gridview.setAdapter(gridAdapter);
        adapters.add(gridAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object tag = view.getTag();
                if (tag == null) {
                    selectedId = -1;
                    sendBtn.setEnabled(false);
                } else {
                    selectedId = Integer.parseInt(tag.toString());
                    doubleHitBtn.setVisibility(View.INVISIBLE);
                    sendBtn.setVisibility(View.VISIBLE);
                    sendBtn.setEnabled(true);
                    for (int i = 0; i < pageCount; i++) {
                        adapters.get(i).notifyDataSetChanged();
                    }
                }

            }
        });
        gridview.setBackgroundColor(getResources().getColor(R.color.black));
        gridview.getBackground().setAlpha(200);
        return gridview;
    }

    /**
     * Every page reports eight cells; cells past the end of the list become fillers with hidden
     * content and a null tag.
     */
    private class GiftAdapter extends BaseAdapter {

        private int page;

        private GiftAdapter(int page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.support_live_gift_item, null);
            }
            ImageView ivGift = (ImageView) convertView.findViewById(R.id.iv_gift_thumb);
            MarqueeTextView tvGiftName = (MarqueeTextView) convertView.findViewById(R.id.tv_gift_name);
            MarqueeTextView tvPrice = (MarqueeTextView) convertView.findViewById(R.id.tv_gift_price);
            ImageView selected = (ImageView) convertView.findViewById(R.id.iv_select);
            // Maps the cell to the whole list: position 3 on page 2 gives index 3 + 2 * 8 = 19.
            int index = position;
            if (page > 0) {
                //计算数据列表索引值
                index += page * 8;
            }
            // No gift at this index, so the cell is a filler.
            if (index > gifts.size() - 1) {
                ivGift.setVisibility(View.INVISIBLE);
                tvGiftName.setVisibility(View.INVISIBLE);
                tvPrice.setVisibility(View.INVISIBLE);
                convertView.setTag(null);
            } else {
                LiveGiftBean gift = gifts.get(index);
                final int giftId = gift.getId();
                if (giftId == 107 || giftId == 108) {   //107、108的缩略图加宽
                    ViewGroup.LayoutParams layoutParams = ivGift.getLayoutParams();
                    layoutParams.width = Utils.dpToPx(getContext(), 60);
                    ivGift.setLayoutParams(layoutParams);
                }
                ivGift.setImageBitmap(liveGiftUtils.getResourceById(giftId));
                tvGiftName.setText(gift.getName());
                tvPrice.setText(mContext.getString(R.string.gift_price, subZero(gift.getPrice() + "")));
                // Every cell outside ids 106–108 shows a mark, the combo icon unless it holds the
                // selected gift.
                if (giftId != 106 && giftId != 107 && giftId != 108) {
                    selected.setVisibility(View.VISIBLE);
                } else {
                    selected.setVisibility(View.INVISIBLE);
                }
                // The click handler parses this string tag back into selectedId.
                convertView.setTag(gift.getId() + "");
                if (gift.getId() == selectedId) {
                    selected.setVisibility(View.VISIBLE);
                    selected.setImageDrawable(getResources().getDrawable(R.drawable.icon_gift_select));
                } else {
                    selected.setImageDrawable(getResources().getDrawable(R.drawable.icon_combo));
                }
            }
            // Every cell gets the shared size computed in init.
            convertView.setLayoutParams(params);
            return convertView;
        }

    }

    /**
     * Trims trailing zeros only when a dot appears after the first character: "12.50" becomes
     * "12.5" and "12.00" becomes "12." and then "12". "100" has no dot, so it keeps its zeros.
     */
    private String subZero(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉后面无用的零
            s = s.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        return s;
    }

    /**
     * Callbacks for the host; onSendGift receives the gift and the combo id it belongs to.
     */
    public interface onSendGiftListener {
        void onPrePaid();

        void onSendGift(LiveGiftBean gift, String hitComboId);
    }

    public void setSendGiftListener(onSendGiftListener listener) {
        this.listener = listener;
    }

    /**
     * Re-enables send only when a gift is chosen; the null check covers calls made before the
     * views are bound.
     */
    public void updateSendButtonState() {
        if (selectedId != -1 && sendBtn != null) {
            sendBtn.setEnabled(true);
        }
    }

    public void disableSendButton() {
        if (sendBtn != null) {
            sendBtn.setEnabled(false);
        }
    }

    /**
     * Stores the balance in the shared field, then shows it if the view exists.
     */
    public void updateUserCoin(long coin) {
        leftCoin = coin;
        if (userCoin != null) {
            userCoin.setText(leftCoin + "");
        }
    }

    /**
     * Subtracts only when the balance stays at or above zero; otherwise nothing changes, so 50
     * minus 80 leaves 50.
     */
    public void reduceCoin(long giftPrice) {
        if (leftCoin - giftPrice >= 0) {
            leftCoin = leftCoin - giftPrice;
            if (userCoin != null) {
                userCoin.setText(leftCoin + "");
            }
        }
    }

    /**
     * Changes the shared balance without touching any view; initUserCoin shows it later.
     */
    public static void setLeftCoin(long coin) {
        leftCoin = coin;
    }

    public void initUserCoin() {
        if (userCoin != null) {
            userCoin.setText(leftCoin + "");
        }
    }

    /**
     * The current time in milliseconds followed by the user id, as text: 1000 ms and uid 42 give
     * "100042".
     */
    private String getHitComboId() {
        StringBuilder builder = new StringBuilder();

        builder.append(System.currentTimeMillis()).append(uid);
        return builder.toString();
    }
}
