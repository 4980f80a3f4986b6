/*
 * Shows recommended stars two per row, where each element of the outer list is one row and must
 * hold at least two beans, since both index 0 and 1 are read. Each half of a row is tagged with a
 * "row_index" string, and the shared click handler parses that tag back into list indices to open
 * that star's homepage with their sid. Image heights are set equal to the computed column width so
 * both avatars are square.
 */
package org.rj.stars.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.rj.stars.R;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.beans.RecStarBean;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.Gender;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class RecStarAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<List<RecStarBean>> resStarList;
    /**
     * Shared across getView calls and reassigned on each one, so it only ever refers to the row
     * currently being bound.
     */
    private RecStarHolder mHolder;

    class RecStarHolder {
        ImageView ivFirstImg;
        TextView tvHaoFirst;
        TextView tvStarFirst;
        UserNameView tvFirstName;
        TextView tvFirstCareer;
        TextView tvFirstDistance;
        ImageView ivLiveFirst;

        ImageView ivSecondImg;
        TextView tvHaoSecond;
        TextView tvStarSecond;
        UserNameView tvSecondName;
        TextView tvSecondCareer;
        TextView tvSecondDistance;
        ImageView ivLiveSecond;
    }

    private static final int HOME_STAR_TYPE_COUNT = 2;
    private static final int HOME_STAR_TYPE_LARGE = 0;
    private static final int HOME_STAR_TYPE_SMALL = 1;


    public RecStarAdapter(Activity activity, List<List<RecStarBean>> uStarList){
        this.mActivity = activity;
        this.resStarList = uStarList;
    }

    @Override
    public int getCount() {
        return resStarList.size();
    }

    @Override
    public Object getItem(int position) {
        return resStarList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<RecStarBean> recStars = resStarList.get(position);
        if(convertView == null && recStars != null) {
            convertView = View.inflate(mActivity, R.layout.homepage_star2_item, null);

            // Screen width minus three 15 dp gaps (left, middle, right), split in two. At 1080 px
            // and 3x density this gives (1080 − 135) / 2 = 472 px, which is used for both width
            // and height.
            int width = (Utils.getDefaultWidth(mActivity) - Utils.dpToPx(mActivity, 15)*3)/2;
            int height = width;

            mHolder = new RecStarHolder();
            mHolder.ivFirstImg = (ImageView)convertView.findViewById(R.id.iv_star_first);
            ViewGroup.LayoutParams firstParams = mHolder.ivFirstImg.getLayoutParams();
            firstParams.height = height;
            mHolder.ivFirstImg.setLayoutParams(firstParams);
            mHolder.tvHaoFirst = (TextView)convertView.findViewById(R.id.tv_hao_first);
            mHolder.tvStarFirst = (TextView)convertView.findViewById(R.id.tv_star_first);
            mHolder.tvFirstName = (UserNameView)convertView.findViewById(R.id.tv_star_first_name);
            mHolder.tvFirstCareer = (TextView)convertView.findViewById(R.id.tv_star_first_career);
            mHolder.tvFirstDistance = (TextView)convertView.findViewById(R.id.tv_star_first_distance);

            // Both halves send their clicks to onClickEvent using the tag set at bind time, so one
            // listener set at inflation serves every later row the view is recycled into.
            convertView.findViewById(R.id.ll_star_first).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEvent(v.getTag());
                    AnalyticsAgent.singleClick("1.1.2");
                }
            });

            mHolder.ivLiveFirst = (ImageView)convertView.findViewById(R.id.iv_live_first);

            mHolder.ivSecondImg = (ImageView)convertView.findViewById(R.id.iv_star_second);
            ViewGroup.LayoutParams secondParams = mHolder.ivSecondImg.getLayoutParams();
            secondParams.height = height;
            mHolder.ivSecondImg.setLayoutParams(secondParams);
            mHolder.tvHaoSecond = (TextView)convertView.findViewById(R.id.tv_hao_second);
            mHolder.tvStarSecond = (TextView)convertView.findViewById(R.id.tv_star_second);
            mHolder.tvSecondName = (UserNameView)convertView.findViewById(R.id.tv_star_second_name);
            mHolder.tvSecondCareer = (TextView)convertView.findViewById(R.id.tv_star_second_career);
            mHolder.tvSecondDistance = (TextView)convertView.findViewById(R.id.tv_star_second_distance);

            convertView.findViewById(R.id.ll_star_second).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEvent(v.getTag());
                    AnalyticsAgent.singleClick("1.1.2");
                }
            });

            mHolder.ivLiveSecond = (ImageView)convertView.findViewById(R.id.iv_live_second);


            convertView.setTag(mHolder);
        } else{
            mHolder = (RecStarHolder)convertView.getTag();
        }

        // Rebuilt on every bind because the view may be recycled; row 3's left half gets "3_0".
        String tag = position+"_0";
        convertView.findViewById(R.id.ll_star_first).setTag(tag);
        RecStarBean star1 = recStars.get(0);
        ImageLoader.loadImage(mHolder.ivFirstImg, star1.getAvatar(), R.drawable.default_image);
        mHolder.tvFirstName.setNickname(mActivity, star1.getNickname(), 0, 0);
        // A rank of zero or less gives an empty label.
        mHolder.tvHaoFirst.setText(getRightHaoNo(star1.getT_rank()));
        mHolder.tvFirstCareer.setText(star1.getCareer());
        mHolder.tvFirstDistance.setText(mActivity.getString(R.string.homepage_star_distance, star1.getDistance()));
        // The live badge shows only when the live state is exactly 1. INVISIBLE keeps its space so
        // the layout does not shift.
        if(star1.getLiveState() == 1){
            mHolder.ivLiveFirst.setVisibility(View.VISIBLE);
        } else {
            mHolder.ivLiveFirst.setVisibility(View.INVISIBLE);
        }

        tag = position+"_1";
        convertView.findViewById(R.id.ll_star_second).setTag(tag);
        RecStarBean star2 = recStars.get(1);
        ImageLoader.loadImage(mHolder.ivSecondImg,star2.getAvatar(), R.drawable.default_image);
        mHolder.tvSecondName.setNickname(mActivity, star2.getNickname(), 0, 0);
        mHolder.tvHaoSecond.setText(getRightHaoNo(star2.getT_rank()));
        mHolder.tvSecondCareer.setText(star2.getCareer());
        mHolder.tvSecondDistance.setText(mActivity.getString(R.string.homepage_star_distance, star2.getDistance()));
        if(star2.getLiveState() == 1){
            mHolder.ivLiveSecond.setVisibility(View.VISIBLE);
        } else {
            mHolder.ivLiveSecond.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private void setGenderImg(String gender, ImageView imvGender){
        if(Gender.F.toString().equals(gender)){
            imvGender.setImageResource(R.drawable.icon_women);
        } else {
            imvGender.setImageResource(R.drawable.icon_man);
        }
    }

    /**
     * Tags that do not split into exactly two parts are ignored. Otherwise the parts are parsed as
     * row and column, so "3_1" opens the second star of row 3.
     */
    private void onClickEvent(Object tag) {
        if (tag != null) {
            String[] info = tag.toString().split("_");
            if (info.length == 2) {
                String position = info[0];
                String index = info[1];
                Intent intent = new Intent(mActivity, HomepageNewActivity_.class);
                intent.putExtra("user_id", resStarList.get(Integer.valueOf(position)).get(Integer.valueOf(index)).getSid());
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * Returns an empty string for a rank of zero or less; otherwise the rank wrapped in a label
     * with surrounding spaces.
     */
    public String getRightStarNo(int rank){
        if(rank <= 0){
            return "";
        } else {
            return " 星" + rank + "名 ";
        }
    }

    /**
     * Same shape as getRightStarNo, with a different label; empty for rank zero or less.
     */
    public String getRightHaoNo(int rank){
        if(rank <= 0){
            return "";
        } else {
            return " 豪" + rank + "名 ";
        }
    }

}
