package org.rj.stars.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import com.avoscloud.leanchatlib.event.LiveShutupEvent;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.beans.UserBean;
import org.rj.stars.interfaces.AttentionCallback;
import org.rj.stars.services.LiveService;
import org.rj.stars.services.UserService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.MyPopup;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 直播间里的弹窗：
 * <ul>
 * <li>用户资料卡（头像、昵称、粉丝数；关注、主页，主播还可禁言该观众）；</li>
 * <li>分享直播的面板（微信、朋友圈、微博、QQ、QQ空间）。</li>
 * </ul>
 * 弹窗显示时同时显示遮罩层 vLayer。
 */
public class PopupForLive {

    private static final String TAG = "PopupForLive";
    /** 禁言事件的action */
    private static final int ACTION_SHUTUP = 10;

    private final Context context;
    private final View vLayer;
    private AttentionCallback callback;
    private PopupWindow popup;

    public PopupForLive(Context context) {
        this(context, null);
    }

    public PopupForLive(Context context, View vLayer) {
        this.context = context;
        this.vLayer = vLayer;
    }

    public void setCallback(AttentionCallback callback) {
        this.callback = callback;
    }

    /**
     * 显示用户资料卡
     *
     * @param uid      用户id
     * @param isAnchor 自己是否是本直播间的主播（主播可禁言观众）
     * @param convId   直播间对话id（禁言事件的tag）
     * @param nickname 用户昵称
     */
    public void showLiveFouceInfoMenu(final int uid, boolean isAnchor, final String convId, final String nickname) {
        final boolean isSelf = uid == SessionManager.getmInstance(context).getID();

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(16);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        card.setBackgroundDrawable(bg);

        final CircleImageView avatar = new CircleImageView(context);
        avatar.setImageResource(R.drawable.default_user_avatar);
        card.addView(avatar, new LinearLayout.LayoutParams(dp(64), dp(64)));

        final TextView tvName = newText(nickname, 16, 0xFF333333);
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvName.setPadding(0, dp(8), 0, dp(4));
        card.addView(tvName, wrap());

        final TextView tvInfo = newText("", 13, 0xFF999999);
        card.addView(tvInfo, wrap());

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, dp(12), 0, 0);
        card.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final TextView btnAttention = newButton(context.getString(R.string.focus));
        final TextView btnHomepage = newButton("主页");
        final TextView btnShutup = newButton("禁言");
        if (!isSelf) {
            buttons.addView(btnAttention, weight());
        }
        buttons.addView(btnHomepage, weight());
        if (isAnchor && !isSelf) {
            buttons.addView(btnShutup, weight());
            if (ShutupUtils.isInShutupAudiences(uid)) {
                btnShutup.setText("已禁言");
                btnShutup.setEnabled(false);
            }
        }

        btnAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAttention(uid, btnAttention);
            }
        });
        btnHomepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageNewActivity_.class);
                intent.putExtra("user_id", uid);
                context.startActivity(intent);
                dismiss();
            }
        });
        btnShutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shutup(uid, convId, nickname);
            }
        });

        final UserService service = StarApplication.mRestAdapter.create(UserService.class);
        service.getInfo(uid, new Callback<UserService.UserInfoHolder>() {
            @Override
            public void success(UserService.UserInfoHolder holder, Response response) {
                if (holder == null || holder.getUser() == null) {
                    return;
                }
                UserBean user = holder.getUser();
                tvName.setText(user.getNickname());
                String city = user.getLocal_city() == null ? "" : user.getLocal_city() + "  ";
                tvInfo.setText(city + "粉丝 " + user.getFans_count());
                StarApplication.mImageLoader.displayImage(user.getAvatar(), avatar,
                        StarApplication.avatarDisplayOptions);
                if (holder.isFriend()) {
                    btnAttention.setText(R.string.has_attention);
                    btnAttention.setEnabled(false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtil.w(TAG, "get user info failed:" + error.getMessage());
            }
        });

        popup = new PopupWindow(card, context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new GradientDrawable());
        show(Gravity.CENTER);
    }

    /**
     * 显示分享直播的面板
     */
    public void showLiveShareMenu(final UserBean anchor, final int liveId, final String subject) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int padding = dp(12);
        panel.setPadding(padding, padding, padding, padding);

        TextView title = newText(context.getString(R.string.share), 15, 0xFF333333);
        panel.addView(title, wrap());

        LinearLayout platforms = new LinearLayout(context);
        platforms.setOrientation(LinearLayout.HORIZONTAL);
        platforms.setPadding(0, padding, 0, padding);
        panel.addView(platforms, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addPlatform(platforms, "微信", R.drawable.icon_wechat, "WeChat", anchor, liveId, subject);
        addPlatform(platforms, "朋友圈", R.drawable.icon_friends, "WechatMoments", anchor, liveId, subject);
        addPlatform(platforms, "微博", R.drawable.icon_weibo, "Weibo", anchor, liveId, subject);
        addPlatform(platforms, "QQ", R.drawable.icon_qq, "QQ", anchor, liveId, subject);
        addPlatform(platforms, "QQ空间", R.drawable.icon_qqzone, "QQZone", anchor, liveId, subject);

        TextView cancel = newButton("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        panel.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        popup = new MyPopup(context, R.style.popup_for_bar_share_anim, Color.WHITE);
        popup.setContentView(panel);
        show(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private void addPlatform(LinearLayout parent, String label, int iconRes, final String platName,
                             final UserBean anchor, final int liveId, final String subject) {
        TextView item = newText(label, 12, 0xFF666666);
        item.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        item.setCompoundDrawablePadding(dp(4));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtilsPlat.showUserForLive(context, anchor, liveId, platName, subject);
                dismiss();
            }
        });
        parent.addView(item, weight());
    }

    private void addAttention(final int uid, final TextView btnAttention) {
        UserService service = StarApplication.mRestAdapter.create(UserService.class);
        service.addAttention(uid, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Utils.showToast(context, R.string.add_attention_success);
                onAttentionAdded(btnAttention);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() != null) {
                    int status = error.getResponse().getStatus();
                    if (status == 408) {
                        Utils.showToast(R.string.attention_reject);
                    } else if (status == 405) {
                        Utils.showToast(R.string.attention_max);
                    } else if (status == 406) {
                        Utils.showToast(R.string.attention_already);
                        onAttentionAdded(btnAttention);
                    } else {
                        Utils.showToast(R.string.add_attention_failed);
                    }
                } else {
                    Utils.showToast(R.string.add_attention_failed);
                }
            }
        });
    }

    private void onAttentionAdded(TextView btnAttention) {
        btnAttention.setText(R.string.has_attention);
        btnAttention.setEnabled(false);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * 主播禁言观众：通知服务器，再发出禁言事件由直播聊天界面广播禁言消息。
     */
    private void shutup(final int uid, final String convId, final String nickname) {
        LiveService service = StarApplication.mRestAdapterNew.create(LiveService.class);
        service.shutupCurAudience(uid, new ServiceResult<Object>(context) {
            @Override
            public void success(Object result) {
                EventBus.getDefault().post(new LiveShutupEvent(ACTION_SHUTUP, convId, uid, nickname));
                dismiss();
            }
        });
    }

    private void show(int gravity) {
        View parent = vLayer != null ? vLayer.getRootView() : ((Activity) context).getWindow().getDecorView();
        if (vLayer != null) {
            vLayer.setVisibility(View.VISIBLE);
        }
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (vLayer != null) {
                    vLayer.setVisibility(View.GONE);
                }
            }
        });
        popup.showAtLocation(parent, gravity, 0, 0);
    }

    private void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private TextView newText(String text, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private TextView newButton(String text) {
        TextView tv = newText(text, 15, 0xFFFF6A9A);
        tv.setPadding(0, dp(8), 0, dp(8));
        return tv;
    }

    private LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private LinearLayout.LayoutParams weight() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
