package org.rj.stars.beans;

import java.util.ArrayList;

/**
 * 通告预览页：通告、报名的星模、活动图片和评论
 */
public class AnnouncePreviewBean {

    public AnnounceBean announce;

    public ArrayList<AnEnrollReview> enrolls;

    public ArrayList<Pictures> pictures;

    public ArrayList<NewCommentBean> comments;

    /**
     * 活动图片，可点赞
     */
    public static class Pictures {
        private int id;
        private int aid;
        private String pic;
        private int praises;
        private boolean like;

        public int getId() {
            return id;
        }

        public int getAid() {
            return aid;
        }

        public String getPic() {
            return pic;
        }

        public int getPraises() {
            return praises;
        }

        public void setPraises(int praises) {
            this.praises = praises;
        }

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }
    }
}
