/*
 * Renders an announcement chat message from the attribute map of the bound message. initView looks
 * up the views once, and bindData fills the title and time, then shows the abstract, picture and
 * "see more" text only when their strings are non-empty. A non-empty url makes the whole
 * announcement block open a web view activity with that url. Any exception during binding, such as
 * a wrong message type or a missing key, is caught and logged.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.model.AVIMAnnounceMessage;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.Map;

import org.rj.stars.R;
import org.rj.stars.activities.HomeWebViewActivity_;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class ChatItemAnnounceHolder extends CommonViewHolder {

    protected LinearLayout llAnnounce;
    protected TextView tvTitle;
    protected TextView tvTime;
    protected TextView tvAbstracts;
    protected ImageView ivPic;
    protected TextView tvSeeMoreSetail;

    public ChatItemAnnounceHolder(Context context, ViewGroup root) {
        super(context, root, R.layout.chat_item_announce_layout);
        // The views are looked up here, after the super constructor has inflated
        // chat_item_announce_layout into itemView.
        initView();
    }

    public void initView() {
        llAnnounce = (LinearLayout) itemView.findViewById(R.id.ll_announce);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_announce_title);
        tvTime = (TextView) itemView.findViewById(R.id.tv_announce_time);
        tvAbstracts = (TextView) itemView.findViewById(R.id.tv_abstracts);
        ivPic = (ImageView) itemView.findViewById(R.id.iv_announce);
        tvSeeMoreSetail = (TextView) itemView.findViewById(R.id.tv_see_more_detail);
    }

    @Override
    public void bindData(Object o) {
        try {
            final AVIMAnnounceMessage recMessage = (AVIMAnnounceMessage) o;
            Map<String, Object> attrsInfo = recMessage.getAttrs();

            // A missing key makes get return null, so toString throws; the catch below handles it
            // and binding stops at that key. Title, time, abstracts, picUrl and url must all be
            // present for the rest to bind.
            tvTitle.setText(attrsInfo.get("title").toString());

            tvTime.setText(attrsInfo.get("time").toString());

            String abstracts = attrsInfo.get("abstracts").toString();
            if (!StringUtils.isEmpty(abstracts)) {
                tvAbstracts.setVisibility(View.VISIBLE);
                tvAbstracts.setText(abstracts);
            }

            String picUrl = attrsInfo.get("picUrl").toString();
            if (!StringUtils.isEmpty(picUrl)) {
                ivPic.setVisibility(View.VISIBLE);
                // The picture spans the screen width minus 40 dp and keeps a 16:10 ratio. For
                // example, 1080 px minus 120 px (40 dp at 3x) gives 960, then 960 / 16 * 10 = 600.
                // Dividing first truncates, so a width of 970 also gives 600.
                int width = Utils.getDefaultWidth(getContext()) - Utils.dpToPx(getContext(), 40);
                int height = width / 16 * 10;
                ViewGroup.LayoutParams layoutParams = ivPic.getLayoutParams();
                layoutParams.height = height;
                ivPic.setLayoutParams(layoutParams);
                ImageLoader.loadImage(ivPic, picUrl, R.drawable.default_image);
            } else {
                ivPic.setVisibility(View.GONE);
            }

            final String url = attrsInfo.get("url").toString();
            if (!StringUtils.isEmpty(url)) {
                tvSeeMoreSetail.setVisibility(View.VISIBLE);
                llAnnounce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is reported to analytics before the web page opens.
                        AnalyticsAgent.singleClick("46.1");
                        Intent intent = new Intent(getContext(), HomeWebViewActivity_.class);
                        intent.putExtra("url", url);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                tvSeeMoreSetail.setVisibility(View.GONE);
                // Without a url the "see more" text is hidden and the block is marked
                // non-clickable.
                llAnnounce.setClickable(false);
            }

        } catch (Exception e) {
            LogUtil.e("ChatItemAnnounceHolder", "Object Change to AVIMAnnounceMessage failed: " + e.getMessage());
        }
    }

}
