/*
 * Shows one enrollment in a paid activity, lets the viewer pay for it in coins, and lets them
 * share the recipient or open a chat afterwards. initViews starts two independent requests:
 * getCoins fills leftCoin, and getEnrollResult loads the enrollment and activity. When the
 * enrollment arrives, hasPaid, isSelf and needCoin are set and drive initPayBtn, initTip and
 * initBottomBar in that order. payClick compares needCoin with leftCoin and then either routes to
 * recharge or calls payBill. After a successful payment, payBill restarts this screen with the
 * same enrollId so the paid state is loaded again.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.activity.AVChatActivity;
import com.avoscloud.leanchatlib.controller.ChatManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.ActivityEnroll;
import org.rj.stars.beans.BarPayResult;
import org.rj.stars.beans.EnrollResult;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.analytics.ActivityInfo;
import org.rj.stars.services.AccountService;
import org.rj.stars.services.BarService;
import org.rj.stars.services.result.ResultCode;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.ui.LoadingDialog;
import org.rj.stars.ui.MyPopup;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.ShareUtilsPlat;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_bar_status)
public class BarDetailActivity extends BaseActivity implements OnClickListener {
    @ViewById(R.id.rl_bottom_bar) View bottomBar;
    @ViewById(R.id.ll_bar_info) ScrollView barInfo;

    @ViewById(R.id.tv_bar_title) TextView tvTitle;
    @ViewById(R.id.tv_bar_organizer) TextView tvOrganizer;
    @ViewById(R.id.tv_bar_expiry_date) TextView tvExpiryDate;
    @ViewById(R.id.tv_bar_location) TextView tvLocation;
    @ViewById(R.id.tv_bar_content) TextView tvContent;
    @ViewById(R.id.tv_bar_tip) TextView tvTip;

    @ViewById(R.id.btn_contact) Button btnContact;
    @ViewById(R.id.btn_pay) Button btnPay;
    @ViewById(R.id.tv_bottom_tip) TextView bottomTip;

    @ViewById(R.id.user_avatar) UserAvatarView userAvatar;
    @ViewById(R.id.tv_username) TextView username;

    private TextView actionBarTitle;

    private BarService barService;
    private ActivityInfo activityInfo;
    private ActivityEnroll activityEnroll;
    private SimpleDateFormat mDateFormat;
    /**
     * enrollId is read from the launch intent (default 0), and uid is the logged-in user's id from
     * the session.
     */
    private int enrollId, uid;
    /**
     * Both flags stay false until the enrollment loads. isSelf means the viewer is the
     * enrollment's recipient (toUserId).
     */
    private boolean isSelf = false, hasPaid = false;
    /**
     * Balance from getCoins. It stays 0 until that callback arrives, so before then any positive
     * price takes the recharge branch in payClick.
     */
    private float leftCoin;
    /**
     * Price from the activity's gift price, compared against leftCoin in payClick.
     */
    private int needCoin;
    private LoadingDialog loadingDialog;
    private UserBean userBean;

	private MyPopup popupMenu;
	private ImageView ivWechat;
	private ImageView ivFriend;
	private ImageView ivWeibo;
	private Button btnCancel;
	/**
	 * Share-option selection: 0, 1 or any other index picks one of the three icons, and -1 means
	 * none is selected.
	 */
	private int select = 1;

    @AfterViews
    void initViews() {
    	setCurrentModuleId("50");
        barService = StarApplication.mRestAdapterNew.create(BarService.class);
        uid = SessionManager.getmInstance(this).getID();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        getCoins();

        initActionbar();
        initBarInfoView();
        getEnrollResult();
    }

    private void getEnrollResult() {
        // The loading dialog is closed on both the success and the error path. Other result codes
        // are not handled here.
        showDialog();
        enrollId = getIntent().getIntExtra("enrollId", 0);
        barService.getEnrollResult(enrollId, new ServiceResult<EnrollResult>(this) {
            @Override
            public void success(EnrollResult data) {
                activityInfo = data.getActivity();
                activityEnroll = data.getEnroll();

                // The action bar title shows the recipient's name, not the activity title.
                actionBarTitle.setText(activityEnroll.getToUserName());
                tvTitle.setText(activityInfo.getTitle());
                tvOrganizer.setText(activityInfo.getOrganizer());
                tvExpiryDate.setText(mDateFormat.format(new Date(activityInfo.getStartTimeLong())) +
                        " - " + mDateFormat.format(new Date(activityInfo.getEndTimeLong())));
                tvLocation.setText(activityInfo.getAddress());
                tvContent.setText(activityInfo.getContent());

                hasPaid = activityEnroll.getIsPay();
                // The viewer counts as "self" only when the session id equals the enrollment's
                // recipient id.
                isSelf = (SessionManager.getmInstance(BarDetailActivity.this).getID() == activityEnroll.getToUserId());
                needCoin = activityInfo.getGiftPrice();
                // Order matters: initTip may overwrite the button state that initPayBtn sets, so
                // it must run after it.
                initPayBtn(data.isEnd());
                initTip();
                initBottomBar();
                dismissDialog();
            }

            @Override
            public void error() {
                dismissDialog();
            }
        });
    }

    private void initActionbar() {
    	ActionBar actionBar = getActionBar();
 		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
 		actionBar.setCustomView(R.layout.actionbar_bar_detail);
 		View view = actionBar.getCustomView();
 		actionBarTitle = (TextView) view.findViewById(R.id.tv_title);
 		// The back icon only finishes this screen. The share icon logs a click and opens the share
 		// popup.
 		view.findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

 			@Override
 			public void onClick(View arg0) {
 				BarDetailActivity.this.finish();
 			}
 		});

 		view.findViewById(R.id.iv_share).setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View arg0) {
 				AnalyticsAgent.singleClick("50.4");
 				showMenu();
 			}
 		});

    }

    private void initBarInfoView() {
        // Width is the screen width minus 15dp on each side. The height is then set to width/23*25
        // with integer division first; for example, 1000px gives 1000/23 = 43, and 43*25 = 1075.
        int barInfoWidth = Utils.getDefaultWidth(this) - Utils.dpToPx(this, 15) * 2;
        ViewGroup.LayoutParams params = barInfo.getLayoutParams();
        params.height = barInfoWidth / 23 * 25;
        barInfo.setLayoutParams(params);
    }

    private void initPayBtn(boolean isEnd) {
        // An ended activity takes priority: the button is disabled with the expired label even if
        // it was already paid. Otherwise it is disabled when paid and enabled when unpaid.
        if (isEnd) {
            btnPay.setEnabled(false);
            btnPay.setText("已过期");
        } else {
            if (hasPaid) {
                btnPay.setEnabled(false);
                btnPay.setText("已支付");
            } else {
                btnPay.setEnabled(true);
                btnPay.setText("支付");
            }
        }
    }

    private void initTip() {
        // When the viewer is the recipient and payment is done, the disabled pay button is
        // restyled to show the enrollment's redemption code. Every other viewer gets the general
        // explanatory tip.
        if (isSelf && hasPaid) {
            btnPay.setEnabled(false);
            btnPay.setBackgroundResource(R.drawable.shape_bar_verification);
            btnPay.setText(activityEnroll.getCode());
            tvTip.setText("凭兑换码可到活动地点兑换活动套餐\n活动最终解析权归举办方所有");
        } else {
            tvTip.setText("用户为星模代付之后,该星模将获得本套餐");
        }
    }

    @Click(R.id.btn_pay)
    void payClick() {
    	AnalyticsAgent.singleClick("50.1");
    	ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("提示");
        dialog.setTitleColor(getResources().getColor(R.color.content_master_color));
        // needCoin is an int and leftCoin is a float, so the comparison is fractional. For
        // example, price 30 with balance 29.5 prompts a recharge, while price 30 with balance 30.0
        // goes to the payment confirmation.
        if (needCoin > leftCoin) {
            dialog.setMessage("您的余额不足,请先充值");
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(BarDetailActivity.this, PrepaidActivity_.class));
                }
            });
        } else {
            dialog.setMessage("确定为该星模支付" + needCoin + "星币");
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading dialog opens before the request, and every payBill callback
                    // closes it.
                    showDialog();
                    payBill();
                }
            });
        }
        dialog.show();
    }

    private void payBill() {
        barService.pay(enrollId, new ServiceResult<BarPayResult>(this) {
            @Override
            public void success(final BarPayResult data) {
            	AnalyticsAgent.singleClick("50.1.1");
                dismissDialog();
                // When the payer is not the recipient, a conversation with the recipient's IM
                // client id is fetched. It is recorded in the local rooms table with its expiry,
                // and the server-supplied message text is sent into it.
                if (!isSelf) {
                    ChatManager.getInstance().fetchConversationWithUserId(data.getToUserImClientId(), new
                            AVIMConversationCreatedCallback() {
                                public void done(final AVIMConversation conversation, AVIMException e) {

                                    if (e == null) {
                                        // Local records are written only when the conversation
                                        // fetch succeeded, and the message row is stored only
                                        // after a successful send.
                                        ChatManager.getInstance().getRoomsTable().insertRoom(conversation.getConversationId());
                                        ChatManager.getInstance().getRoomsTable().updateConversationExpireTime(conversation.getConversationId());
                                        ChatManager.getInstance().getRoomsTable().insertConversation(conversation);
                                        final AVIMTextMessage avimTextMessage = new AVIMTextMessage();
                                        avimTextMessage.setText(data.getMsg());
                                        conversation.sendMessage(avimTextMessage, new AVIMConversationCallback() {
                                            @Override
                                            public void done(AVIMException e) {
                                                if (e == null) {
                                                    ChatManager.getInstance().getRoomsTable().insertMessage(avimTextMessage);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                    );
                }

                // Relaunching the generated activity with the same enrollId and finishing this one
                // reloads the screen in its paid state. The chat callbacks above run independently
                // of this restart.
                Intent intent = new Intent(BarDetailActivity.this, BarDetailActivity_.class);
                intent.putExtra("enrollId", enrollId);
                startActivity(intent);
                finish();
            }

            @Override
            public void error() {
                dismissDialog();
            }

            @Override
            public void otherCode(int code) {
                // super.otherCode runs first, then the dialog is closed. The code then shows a
                // recharge prompt for the balance code, or a toast for each of the three other
                // listed codes; any other code gets nothing extra here.
                super.otherCode(code);
                dismissDialog();
                if (code == ResultCode.COIN_10201) {
                    ConfirmDialog dialog = new ConfirmDialog(BarDetailActivity.this);
                    dialog.setTitle("提示");
                    dialog.setTitleColor(getResources().getColor(R.color.content_master_color));
                    dialog.setMessage("您的余额不足,请先充值");
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(BarDetailActivity.this, PrepaidActivity_.class));
                        }
                    });
                    dialog.show();
                } else if (code == ResultCode.FANS_10301) {
                    Utils.showToast("关注用户数超过上限");
                } else if (code == 10601) {
                    Utils.showToast("活动已结束,谢谢关注");
                } else if (code == 10602) {
                    Utils.showToast("已被买单");
                }
            }
        });
    }

    private void initBottomBar() {
        // The bottom bar appears only after payment.
        if (!hasPaid) {
            bottomBar.setVisibility(View.GONE);
            return;
        }

        // It stays hidden when the viewer is both payer and recipient.
        if (uid == activityEnroll.getFromUserId() && activityEnroll.getFromUserId().equals(activityEnroll.getToUserId())) {
            bottomBar.setVisibility(View.GONE);
        } else if (isSelf) {
            bottomBar.setVisibility(View.VISIBLE);
            userAvatar.setPic(activityEnroll.getFromUserAvatar(), "U");
            username.setText(activityEnroll.getFromUserName());
            bottomTip.setText("已为你支付本次活动套餐");
            btnContact.setText("谢谢TA");
            btnContact.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	AnalyticsAgent.singleClick("50.3");
                    AVChatActivity.gotoChatByMenberId(BarDetailActivity.this, activityEnroll.getFromUserImClientId());
                }
            });
        } else {
            // The payer sees the recipient and can open a chat with them. A viewer who is neither
            // keeps the bar as it is.
            if (activityEnroll.getFromUserId() == uid) {
                bottomBar.setVisibility(View.VISIBLE);
                userAvatar.setPic(activityEnroll.getToUserAvatar(), "E");
                username.setText(activityEnroll.getToUserName());
                bottomTip.setText("已获得本次活动套餐");
                btnContact.setText("告诉TA");
                btnContact.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	AnalyticsAgent.singleClick("50.2");
                        AVChatActivity.gotoChatByMenberId(BarDetailActivity.this, activityEnroll.getToUserImClientId());
                    }
                });
            }
        }
    }

    private void showDialog() {
        // One LoadingDialog is created lazily and reused across calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showCreating();
        loadingDialog.show();
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void getCoins() {
        final AccountService myService = StarApplication.mRestAdapter.create(AccountService.class);
        // The result only updates leftCoin. The screen is not refreshed, so payClick uses whatever
        // value has arrived by then.
        myService.getAccountCoins(new retrofit.Callback<AccountService.CoinResult>() {
            @Override
            public void success(AccountService.CoinResult coinResult, Response response) {
                leftCoin = coinResult.coin;
            }

            @Override
            public void failure(RetrofitError error) {
                // retry once
                myService.getAccountCoins(new retrofit.Callback<AccountService.CoinResult>() {
                    @Override
                    public void success(AccountService.CoinResult coinResult, Response response) {
                        leftCoin = coinResult.coin;
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });

            }
        });
    }

	/**
	 * 显示分享弹出窗
	 */
	private void showMenu() {
		// A new popup is built on each call, and the selection resets to index 1.
		select = 1;
		View parent = getWindow().getDecorView().findViewById(android.R.id.content);
		popupMenu = new MyPopup(this, R.style.popup_for_bar_share_anim, 0);
		View view = View.inflate(this, R.layout.menu_bar_pay_share, null);

        // 列表项的点击事件
        view.findViewById(R.id.check_blacklist).setOnClickListener(this);
        ivWechat = (ImageView) view.findViewById(R.id.iv_wechat);
        ivWechat.setOnClickListener(this);
        ivFriend = (ImageView) view.findViewById(R.id.iv_friend);
        ivFriend.setOnClickListener(this);
        ivWeibo = (ImageView) view.findViewById(R.id.iv_weibo);
        ivWeibo.setOnClickListener(this);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

		popupMenu.setContentView(view);
		Rect rect = new Rect();
		parent.getGlobalVisibleRect(rect);
		popupMenu.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}


	@Override
	public void onClick(View v) {
		// Until the enrollment has loaded there is nothing to share, so any click just closes the
		// popup.
		if (activityEnroll == null) {
			popupMenu.dismiss();
			return;
		}
		switch (v.getId()) {
		case R.id.iv_wechat:
			// Each share option passes the recipient's name, avatar and id, plus a platform name
			// string, then closes the popup.
			ShareUtilsPlat.showUserInBarDetail(this, activityEnroll.getToUserName(), activityEnroll.getToUserAvatar(), activityEnroll.getToUserId(), "WeChat");
			popupMenu.dismiss();
			break;
		case R.id.iv_friend:
			ShareUtilsPlat.showUserInBarDetail(this, activityEnroll.getToUserName(), activityEnroll.getToUserAvatar(), activityEnroll.getToUserId(), "WechatMoments");
			popupMenu.dismiss();
			break;
        case R.id.iv_weibo:
        	ShareUtilsPlat.showUserInBarDetail(this, activityEnroll.getToUserName(), activityEnroll.getToUserAvatar(), activityEnroll.getToUserId(), "Weibo");
            popupMenu.dismiss();
            break;
        // Cancel and the blacklist item only close the popup.
        case R.id.btn_cancel:
			popupMenu.dismiss();
			break;
        case R.id.check_blacklist:
			popupMenu.dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * 检测勾选分享选项
	 */
	private void checkShareChoice(int index) {
		// Tapping the selected option again clears the selection (select = -1); tapping another
		// option moves the selection to it.
		if (select == index) {
			select = -1;
			setAllUnselect();
		} else {
			selectOne(index);
		}
	}

	/**
	 * 勾选其中一个
	 */
	private void selectOne(int index) {
		// Index 0 and 1 highlight the first two icons, and any other index highlights the third,
		// so exactly one icon shows its selected drawable.
		select = index;
		if (index == 0) {
			ivWechat.setImageResource(R.drawable.btn_wechat_bar_sel);
			ivFriend.setImageResource(R.drawable.btn_friends_bar);
            ivWeibo.setImageResource(R.drawable.btn_weibo_bar);
		} else if (index == 1) {
            ivWechat.setImageResource(R.drawable.btn_wechat_bar);
			ivFriend.setImageResource(R.drawable.btn_friends_bar_sel);
			ivWeibo.setImageResource(R.drawable.btn_weibo_bar);
		} else {
            ivWechat.setImageResource(R.drawable.btn_wechat_bar);
			ivFriend.setImageResource(R.drawable.btn_friends_bar);
            ivWeibo.setImageResource(R.drawable.btn_weibo_bar_sel);
        }
	}

	/**
	 * 选项全部不勾选
	 */
	private void setAllUnselect() {
		ivWechat.setImageResource(R.drawable.btn_wechat_bar);
		ivFriend.setImageResource(R.drawable.btn_friends_bar);
		ivWeibo.setImageResource(R.drawable.btn_weibo_bar);
	}


}
