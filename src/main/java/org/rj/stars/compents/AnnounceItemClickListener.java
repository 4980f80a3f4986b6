package org.rj.stars.compents;

import android.view.View;

import com.google.gson.Gson;

import org.rj.stars.StarApplication;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.utils.AnnounceEntryByAnnounceBeanUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 点击后按通告id取得通告，进入通告详情(评审中的通告进入预览页)
 */
public class AnnounceItemClickListener implements View.OnClickListener {
    private BaseActivity activity;
    private int aId;
    private String report;//统计用的模块号

    public AnnounceItemClickListener(BaseActivity activity, int aId) {
        this(activity, aId, null);
    }

    public AnnounceItemClickListener(BaseActivity activity, int aId, String report) {
        this.activity = activity;
        this.aId = aId;
        this.report = report;
    }

    @Override
    public void onClick(View v) {
        Map<String, Object> announceMap = new HashMap<String, Object>();
        announceMap.put("aId", "" + aId);
        AnnounceService service = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        service.getAnnounceByAid(new Gson().toJson(announceMap), new ServiceResult<AnnounceBean>(activity) {
            @Override
            public void success(AnnounceBean announceBean) {
                new AnnounceEntryByAnnounceBeanUtils(activity, announceBean, report).enterAnnounceByAnnounceBean();
            }
        });
    }
}
