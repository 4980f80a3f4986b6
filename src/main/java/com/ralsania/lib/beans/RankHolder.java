/*
 * Ranking result that pairs a list of RankingBean entries with a single int rank, both set and
 * read through plain accessors.
 */
package com.ralsania.lib.beans;

import java.util.List;

public class RankHolder {

    private List<RankingBean> users;
    private int rank;

    public List<RankingBean> getUsers() {
        return users;
    }

    public int getRank() {
        return rank;
    }

    public void setUsers(List<RankingBean> users) {
        this.users = users;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
