package org.rj.stars.beans;

public class CommentUserBean {
}
