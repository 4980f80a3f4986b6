package org.rj.stars.beans;

/**
 * 评论中的用户
 */
public class CommentUserBean {
    private Integer id;
    private String nickname;
    private String avatar;
    private UserType type;
    private Integer sRank;
    private Integer tRank;

    public Integer getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public UserType getType() {
        return type;
    }

    public Integer getsRank() {
        return sRank;
    }

    public Integer gettRank() {
        return tRank;
    }

    public UserBean toUserBean() {
        UserBean user = new UserBean();
        user.setId(id == null ? 0 : id);
        user.setNickname(nickname);
        user.setAvatar(avatar);
        user.setType(type);
        user.setS_rank(sRank == null ? 0 : sRank);
        user.setT_rank(tRank == null ? 0 : tRank);
        return user;
    }
}
