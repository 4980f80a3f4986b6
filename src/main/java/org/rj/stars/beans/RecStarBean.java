package org.rj.stars.beans;

/**
 * 首页推荐的星模
 */
public class RecStarBean {
    private int sid;//星模的用户id
    private String nickname;
    private String avatar;
    private String career;
    private String distance;
    private int t_rank;
    private int liveState;//1:正在直播

    public int getSid() {
        return sid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCareer() {
        return career;
    }

    public String getDistance() {
        return distance;
    }

    public int getT_rank() {
        return t_rank;
    }

    public int getLiveState() {
        return liveState;
    }
}
