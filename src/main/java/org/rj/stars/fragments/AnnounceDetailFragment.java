/*
 * Fragment that shows one announcement: company, content, time range, address, a 16:9 cover image
 * and an apply button. newInstance puts the bean in the arguments and the requested tab in a
 * static field. Once the views exist, init builds the service, reads the bean, decides whether the
 * user is a star and draws through initView. onResume and showActionMenu fetch the announcement
 * again by aId and redraw it. Non-star viewers of an announcement with isTp 0 see a masked
 * address; tapping it opens a dialog whose confirm button asks the host activity, which must
 * implement ChangeItemListener, to switch to tab 1.
 */
package org.rj.stars.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.AnnounceApplyActivity_;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_announce_details)
public class AnnounceDetailFragment extends BaseFragment {
    /**
     * Key for the bean in the arguments Bundle; applyClick writes the same literal key into the
     * Intent.
     */
    private static final String ANNOUNCEBEAN = "AnnounceBean";

    @ViewById(R.id.tv_announce_company)
    TextView tvCompany;

    @ViewById(R.id.tv_announce_content)
    TextView tvContent;

    @ViewById(R.id.tv_announce_times)
    TextView tvTimes;

    @ViewById(R.id.tv_announce_address)
    TextView tvAddress;

    @ViewById(R.id.tv_announce_apply)
    TextView tvApply;

    @ViewById(R.id.im_announce_cover)
    ImageView igCover;

    private AnnounceBean announceBean;

    /**
     * Static, so all instances share it: newInstance sets it and initView uses it up once.
     */
    private static int currTab;

    private ChangeItemListener changeItemListener;

    private boolean isStar;

    private SimpleDateFormat mDateFormat;

    private AnnounceService service;

    public static interface ChangeItemListener {
        void changeItem(int tab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDetail();
    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
        hideSoftInputView();
        refreshDetail();
        AnalyticsAgent.tabClick("7.1");
    }

    /**
     * Does nothing until init has set announceBean; it sends {"aId": id} as JSON. A null result
     * keeps the old bean, and an error only shows a toast.
     */
    private void refreshDetail() {
        if (announceBean != null) {
            Map<String, Object> announce = new HashMap<String, Object>();
            announce.put("aId", announceBean.getaId());
            service.getAnnounceByAid(new Gson().toJson(announce), new ServiceResult<AnnounceBean>(mActivity) {
                @Override
                public void success(AnnounceBean announce) {
                    if (announce != null) {
                        announceBean = announce;
                        initView();
                    }
                }

                @Override
                public void error() {
                    Utils.showToast(mActivity, "刷新通告信息失败");
                }
            });
        }
    }

    public static AnnounceDetailFragment newInstance(AnnounceBean announceBean, int currentTab) {
        currTab = currentTab;
        AnnounceDetailFragment announceDetailFragment = new AnnounceDetailFragment_();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ANNOUNCEBEAN, announceBean);
        announceDetailFragment.setArguments(bundle);
        return announceDetailFragment;
    }

    /**
     * Runs once the annotated views are bound. It needs arguments from newInstance, or
     * getArguments() returns null and this throws.
     */
    @AfterViews
    void init() {
        service = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        // Throws ClassCastException if the host activity does not implement ChangeItemListener.
        changeItemListener = (ChangeItemListener) mActivity;
        announceBean = getArguments().getParcelable(ANNOUNCEBEAN);
        SessionManager sm = SessionManager.getmInstance(mActivity);
        UserBean user = sm.getUser();
        if (user != null) {
            // Only a signed-in user of type E counts as a star; without a user, isStar is false.
            isStar = UserType.E == user.getType() ? true : false;
        } else {
            isStar = false;
        }
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
    }

    private void initView() {
        // The refresh callback can arrive after the fragment is detached; getString and
        // getResources need it attached, so a detached fragment skips the redraw.
        if (isAdded()) {
            tvCompany.setText(announceBean.getCommpanyName());
            tvContent.setText(announceBean.getaContent());
            // Start and end are epoch milliseconds, shown to the minute in the 24-hour pattern set
            // in init.
            tvTimes.setText(getString(R.string.announce_times, mDateFormat.format(new Date(announceBean.getaStarttime())), mDateFormat.format(new Date(announceBean.getaEndtime()))));
            if (!isStar && announceBean.getIsTp() == 0) {
                String address = announceBean.getaAddress();
                // The prefix is always two characters, so the colour offset stays right: "ABCDE"
                // becomes "AB****** [...]", and index 8 is the space before the bracket, so only
                // the bracketed suffix is coloured. A null address would throw here.
                if (address.length() > 2) {
                    address = address.substring(0, 2);
                } else {
                    address = "**";
                }
                SpannableString spanText = new SpannableString(address + "****** [查看全部]");
                spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.announce_text_showall_color)), 8, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvAddress.setText(spanText);

                // A new listener is set on every redraw, and the else branch clears it so a full
                // address shown after a masked one no longer opens the dialog.
                tvAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(mActivity);
                    }
                });
            } else {
                tvAddress.setText(announceBean.getaAddress());
                tvAddress.setOnClickListener(null);
            }

            // Integer division happens before the multiply: a width of 1080 gives 1080/16 = 67,
            // times 9 = 603 pixels.
            igCover.getLayoutParams().height = (Utils.getDefaultWidth(mActivity) / 16) * 9;
            ImageLoader.loadImage(igCover, announceBean.getaPic(), R.drawable.default_image);

            // The apply button shows only for a star with isBm 0; every other case hides it.
            if (!isStar || announceBean.getIsBm() != 0) {
                tvApply.setVisibility(View.GONE);
            } else {
                if (isStar && announceBean.getIsBm() == 0) {
                    tvApply.setVisibility(View.VISIBLE);
                }
            }
            // One-shot tab switch: after it fires, the shared field is reset to 0 so later
            // refreshes, and other instances, do not switch again.
            if (currTab == 1) {
                changeItemListener.changeItem(1);
                currTab = 0;
            }
        }
    }

    @Click(R.id.tv_announce_apply)
    void applyClick() {
        Intent intent = new Intent(mActivity, AnnounceApplyActivity_.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("AnnounceBean", announceBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A null context shows nothing. Any exception while building the dialog, for example a missing
     * OK button, is printed and swallowed, so the dialog simply does not appear.
     */
    private void showDialog(Context context) {
        if (context != null) {
            try {
                ConfirmDialog dialog = new ConfirmDialog(context);
                Button btn_ok = (Button) dialog.findViewById(R.id.btn_dialog_ok);
                btn_ok.setText(getResources().getString(R.string.announce_dialog_sure));

                dialog.setTitle(R.string.announce_dialog_title);
                dialog.setMessage(R.string.announce_dialog_content);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming asks the host to switch to tab 1, the same request that
                        // newInstance can trigger through currTab.
                        changeItemListener.changeItem(1);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
