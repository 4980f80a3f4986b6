/*
 * Records an optional analytics click, then opens an announce screen for the given bean. The
 * screen depends on the announce status. An announce in the final review status opens the review
 * detail screen with a small review bean. Any other status opens the main announce screen, which
 * gets the full bean and tab 0.
 */
package org.rj.stars.utils;

import android.content.Context;
import android.content.Intent;

import org.rj.stars.activities.Announce2Activity_;
import org.rj.stars.activities.AnnounceReviewDetail2Activity_;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.beans.AnnounceReviewBean;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class AnnounceEntryByAnnounceBeanUtils {

    private Context context;

    private String report;

    private AnnounceBean announceBean;


    public AnnounceEntryByAnnounceBeanUtils(Context context, AnnounceBean announceBean, String report) {
        this.context = context;
        this.announceBean = announceBean;
        this.report = report;
    }

    public void enterAnnounceByAnnounceBean() {

        // The analytics tag is optional; a null report skips only the click record and still opens
        // the screen.
        if (report != null) {
            AnalyticsAgent.singleClick(report);
        }

        // A null bean does nothing beyond the analytics call.
        if (announceBean != null) {

            if (announceBean.getaStatus() != Constant.ANNOUNCE_STATUS_REVIEW) {
                Intent intent = new Intent(context, Announce2Activity_.class);
                intent.putExtra(Constant.ANNOUNCE_BEAN, announceBean);
                intent.putExtra("tab",0);
                context.startActivity(intent);
            } else {
                // Only the id and repid are copied into the review bean, so the review screen
                // receives those two values from the announce.
                AnnounceReviewBean announceReviewBean = new AnnounceReviewBean();
                announceReviewBean.setaId(announceBean.getaId());
                announceReviewBean.setRepid(announceBean.getRepid());
                Intent intent = new Intent(context, AnnounceReviewDetail2Activity_.class);
                intent.putExtra(Constant.ANNOUNCE_REVIEWBEAN, announceReviewBean);
                context.startActivity(intent);
            }
        }


    }
}
