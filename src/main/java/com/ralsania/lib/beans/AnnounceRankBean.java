/*
 * Plain data holder with getters, setters and a toString for logging. It implements neither
 * Serializable nor Parcelable, so it cannot be put into an Intent extra or Bundle as is.
 */
package com.ralsania.lib.beans;

public class AnnounceRankBean {
    /**
     * arId, uId and rank are boxed Integer and rankTime is a Long, so they can be null. aId is a
     * primitive int that defaults to 0 instead.
     */
    private Integer arId;
    private Integer uId;
    private Integer rank;
    private Long rankTime;
    private int aId;
    private String nickName;
    private String uPic;
    private String uType;

    public String getuType() {
        return uType;
    }

    public void setuType(String uType) {
        this.uType = uType;
    }

    public Integer getArId() {
        return arId;
    }

    public void setArId(Integer arId) {
        this.arId = arId;
    }

    public Integer getuId() {
        return uId;
    }

    public void setuId(Integer uId) {
        this.uId = uId;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Long getRankTime() {
        return rankTime;
    }

    public void setRankTime(Long rankTime) {
        this.rankTime = rankTime;
    }

    public int getaId() {
        return aId;
    }

    public void setaId(int aId) {
        this.aId = aId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getuPic() {
        return uPic;
    }

    public void setuPic(String uPic) {
        this.uPic = uPic;
    }

    @Override
    public String toString() {
        // Concatenation prints null fields as the text null, so this does not throw on a partly
        // filled bean.
        return "AnnounceRankBean{" +
                "arId=" + arId +
                ", uId=" + uId +
                ", rank=" + rank +
                ", rankTime=" + rankTime +
                ", aId=" + aId +
                ", nickName='" + nickName + '\'' +
                ", uPic='" + uPic + '\'' +
                ", uType='" + uType + '\'' +
                '}';
    }
}
